/*
 * Shows the passes held in TicketStore as a list and adds new ones by asking a server for a pass
 * image, either from a scanned QR code or from an email plus order number. The scan and find
 * screens are started for a result, then onActivityResult builds a verification URL and hands it
 * to the shared BitmapNetworkLoader. The answer comes back through bitmapLoaded or bitmapError.
 * The fragment registers as the loader's listener in onResume and onActivityResult and unregisters
 * in onPause, and a request ID still reported at resume brings back the matching progress dialog.
 * Each successful load stores a new Ticket unless an identical bitmap is already held, then
 * rebuilds the rows.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.kr4.simplenetworking.BitmapNetworkLoader;
import com.kr4.simplenetworking.listener.BitmapNetworkListener;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.FindOrderActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.activities.detail.TicketDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.IconRow;
import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.TicketStore;

import java.util.ArrayList;
import java.util.List;

public class TicketFragment extends Fragment implements View.OnClickListener, BitmapNetworkListener, AdapterView.OnItemClickListener  {
    private static final String TAG = "TicketFragment";
    private ListView ticketListView;
    private View scanQRContainer;
    private View findOrderContainer;
    List<ListRow> ticketRows;
    private View purchaseTicketsButton;
    private View noTicketsText;
    /**
     * Holds the QR code whose verification is in flight; it is set in verifyQRCode and cleared
     * when that request succeeds or when any request fails.
     */
    private String currentAuthCode = null;
    /**
     * One dialog instance is reused for every wait state, so at most one progress dialog from this
     * fragment is on screen at a time.
     */
    private ProgressDialog progressDialog;

    /**
     * Request IDs passed to the loader with each lookup; bitmapLoaded and the resume path compare
     * against them to tell a QR check from an order lookup.
     */
    private static final String REQUEST_ID_AUTHORIZE_CODE = "REQUEST_ID_AUTHORIZE_CODE";
    private static final String REQUEST_ID_AUTHORIZE_ORDER = "REQUEST_ID_AUTHORIZE_ORDER";

    /**
     * Request codes used with startActivityForResult; onActivityResult dispatches on them.
     */
    private static final int ACTIVITY_REQUEST_CODE_SCAN = 9001;
    private static final int ACTIVITY_REQUEST_CODE_FIND = 9002;

    private ListRowAdapter ticketListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket, container, false);
        // Without any camera the scan option is hidden further down, leaving only the order
        // lookup.
        boolean cameraAvailable = Camera.getNumberOfCameras() > 0;
        scanQRContainer = view.findViewById(R.id.scanQRContainer);
        findOrderContainer = view.findViewById(R.id.findOrderContainer);
        ticketListView = (ListView) view.findViewById(R.id.ticketListView);
        noTicketsText = view.findViewById(R.id.noTicketsText);
        purchaseTicketsButton = view.findViewById(R.id.purchaseTicketsButton);

        scanQRContainer.setOnClickListener(this);
        findOrderContainer.setOnClickListener(this);
        purchaseTicketsButton.setOnClickListener(this);

        ticketListAdapter = new ListRowAdapter(getActivity());
        ticketListView.setAdapter(ticketListAdapter);

        ticketListView.setOnItemClickListener(this);


        if(!cameraAvailable) {
            scanQRContainer.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Rebuilds the rows from TicketStore in store order and titles them Pass 1, Pass 2 and so on,
     * so a row's list position equals the ticket's index, which onItemClick passes on. An empty
     * store swaps the list for the no-tickets text.
     */
    private void setupTicketRows() {
        List<Ticket> tickets = TicketStore.getInstance(getActivity()).getTickets();
        ticketRows = new ArrayList<>();
        for(int i =0;i < tickets.size(); i++) {
            Ticket t = tickets.get(i);
            Bitmap icon = t.getQRImage();
            IconRow row = new IconRow();
            row.setIconBitmap(icon);
            row.setTitle("Pass " + (i+1) );
            ticketRows.add(row);
        }
        ticketListAdapter.setRows(ticketRows);

        if(ticketRows.size() == 0) {
            ticketListView.setVisibility(View.GONE);
            noTicketsText.setVisibility(View.VISIBLE);
        } else {
            ticketListView.setVisibility(View.VISIBLE);
            noTicketsText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in onCreateView; clicks from any
        // other view do nothing here.
        if(view == scanQRContainer) {
            startActivityForResult(new Intent(getActivity(), ScanQRActivity.class), ACTIVITY_REQUEST_CODE_SCAN);
        } else if(view == findOrderContainer) {
            startActivityForResult(new Intent(getActivity(), FindOrderActivity.class), ACTIVITY_REQUEST_CODE_FIND);
        } else if(view == purchaseTicketsButton) {
            startActivity(PurchaseDetailActivity.intent(getActivity(), DataStore.getCurrentEventID()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops loader callbacks while the fragment is not in the foreground and closes any
        // progress dialog; onResume shows the dialog again if the request is still running.
        BitmapNetworkLoader.getInstance().unregisterListener(this);
        hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt on every resume, so passes changed elsewhere show up when the user
        // returns.
        setupTicketRows();
        // A non-null return is treated as the ID of a lookup still running, so the matching
        // progress dialog is shown again after a pause.
        String requestID  = BitmapNetworkLoader.getInstance().registerListener(this);
        if(requestID != null) {
            showProgressDialogForRequestID(requestID);
        }
    }

    private void showProgressDialogForRequestID(String requestID) {
        // Any ID other than the QR one, including the order ID, gets the order lookup text.
        if(requestID.equals(REQUEST_ID_AUTHORIZE_CODE)) {
            showProgressDialog("Authorizing QR Code", "Please wait...");
        } else {
            showProgressDialog("Looking up order", "Please wait...");
        }
    }

    private void showProgressDialog(String title, String message) {
        // An existing dialog is dismissed and reconfigured rather than replaced. It is not
        // cancelable, so it closes only through hideProgressDialog, which runs on pause and in
        // both loader callbacks.
        if(progressDialog != null) {
            progressDialog.dismiss();
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, and onPause unregistered the listener, so
        // registering here puts it back before the lookup below is started.
        BitmapNetworkLoader.getInstance().registerListener(this);
        if(requestCode == ACTIVITY_REQUEST_CODE_SCAN) {
            if(resultCode == Activity.RESULT_OK) {
                // A result from the scanner carries the code under the QR extra; results other
                // than RESULT_OK start no request.
                String authCode = data.getStringExtra("QR");
                verifyQRCode(authCode);
            }
        }
        else if(requestCode == ACTIVITY_REQUEST_CODE_FIND) {
            if(resultCode == Activity.RESULT_OK) {
                String email = data.getStringExtra("emailAddress");
                String orderNumber = data.getStringExtra("orderNumber");
                verifyOrder(email,orderNumber);
            }
        }

    }

    private void verifyQRCode(String authCode) {
        currentAuthCode = authCode;
        showProgressDialogForRequestID(REQUEST_ID_AUTHORIZE_CODE);
        // The code is encoded as a single path segment after the configured base. For example,
        // base B and code x/y give B/x%2Fy.
        String authURL = String.format("%s/%s",EventConfiguration.getInstance(getActivity()).getQRVerificationURL(),Uri.encode(authCode));

        // The response is fetched as an image, and the returned bitmap itself becomes the stored
        // pass.
        BitmapNetworkLoader.getInstance().retrieveImage(getContainerTag(), REQUEST_ID_AUTHORIZE_CODE, authURL);
    }

    private void verifyOrder(String email, String orderNumber) {
        showProgressDialogForRequestID(REQUEST_ID_AUTHORIZE_ORDER);
        // Email and order number become two encoded path segments after the base URL, in that order.
        String verifyURL = String.format("%s/%s/%s",EventConfiguration.getInstance(getActivity()).getOrderVerificationURL(), Uri.encode(email),Uri.encode(orderNumber));
        BitmapNetworkLoader.getInstance().retrieveImage(getContainerTag(), REQUEST_ID_AUTHORIZE_ORDER, verifyURL);
    }

    /**
     * Shows a non-cancelable message whose only button just closes it.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void bitmapLoaded(String requestID, Bitmap bitmap) {
        // The progress dialog is closed before either outcome alert is shown.
        hideProgressDialog();
        if(requestID.equals(REQUEST_ID_AUTHORIZE_CODE)) {
            currentAuthCode = null;
        }
        // Duplicates are detected by the returned bitmap, whichever route loaded it, so loading
        // the same pass twice shows a warning and stores nothing.
        if(TicketStore.getInstance(getActivity()).containsTicket(bitmap)) {
            showAlertDialog("Not so fast","You already added that pass to your device, please try again with a different ticket");
        } else {
            Ticket ticket = new Ticket(bitmap);
            TicketStore.getInstance(getActivity()).addTicket(ticket,getActivity());
            // The list is rebuilt at once so the new pass appears without waiting for a resume.
            setupTicketRows();
            showAlertDialog("Congratulations!","Your pass has been added, you are good to go!");
        }
    }

    @Override
    public void bitmapError(String requestID, String responseCode) {
        // Every failure, QR or order, ends the same way: the pending code is cleared and one
        // not-found message is shown, and responseCode is not examined.
        currentAuthCode = null;
        hideProgressDialog();
        showAlertDialog("Sorry","Sorry.  That order was not found in the system.  Please check your confirmation email and try again.");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is the ticket index, because setupTicketRows builds rows in store
        // order.
        Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
        intent.putExtra("ticketIndex",position);
        startActivityForResult(intent,ACTIVITY_REQUEST_CODE_SCAN);
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }
}
