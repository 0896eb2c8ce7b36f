/*
 * Shows the QR image of one saved ticket, chosen by its position in the TicketStore list, and
 * removes that ticket after the user confirms in a dialog. The "ticketIndex" extra defaults to 0
 * when absent. That same index is passed to removeTicket later, so the list must not shift between
 * opening this screen and deleting.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.store.TicketStore;

public class TicketDetailActivity extends DetailViewActivity implements View.OnClickListener {
	private static final String REQUEST_ID_FIND_ORDER = "REQUEST_ID_FIND_ORDER";
	private static final String TAG = "FindOrderActivity";
	
	private ImageView ticketImage;
	private Button deleteButton;
	
	private int ticketIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail);

		ticketImage = (ImageView)findViewById(R.id.ticketImage);
		deleteButton = (Button)findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);
		
		this.ticketIndex = getIntent().getIntExtra("ticketIndex", 0);
		
		// The index must lie inside the list, for example 0 to 2 for three tickets, or get()
		// throws.
		Ticket ticket = TicketStore.getInstance(this).getTickets().get(this.ticketIndex);
		ticketImage.setImageBitmap(ticket.getQRImage());

		setupHeader();
		
	}
	
	@Override
	public void onClick(View v) {
		
		if ( v == this.deleteButton ) {
			
			// Holds the activity for the dialog's anonymous listener, where this would refer to
			// the listener.
			final TicketDetailActivity context = this;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(true) also lets the user dismiss the dialog with back, which removes
			// nothing.
			builder.setTitle("Are you sure?");
			builder.setMessage("Are you sure you want to remove this pass?  Make sure you have checked in first!")
			       .setCancelable(true)
			       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   //if they are sure then do it.
			        	   TicketStore.getInstance(context).removeTicket(ticketIndex, context);
			        	   // Closes only after removal, because the stored index no longer names
			        	   // this ticket.
			        	   finish();
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   //Do nothing
			           }
			       });
			
			AlertDialog alert = builder.create();
			alert.show();
			
		}
		
	}


	@Override
	public void backClicked() {
		finish();
	}

	@Override
	public String getTrackingName() {
		return "Ticket Detail";
	}




}
