/*
 * Lists the user's to-do entries held by DataStore and lets the user add one through a slide-in
 * form. Each change goes through DataStore's addOrRemoveItemInToDo followed by saveToDo, and
 * setupRows then rebuilds the whole list from the store. Because of that rebuild, a row's position
 * matches the entry's index in the store's list, and onItemClick relies on this. The show and hide
 * animations share two fields, so only one runs at a time and starting one cancels the other.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.listrows.text.TitleRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.ToDo;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ToDoActivity extends DetailViewActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView noteListView;
	private View noteForm;

	private View noteDetail;


	private View addNoteOpen;
	private View addNoteClose;

	private View saveNote;
	private View discardNote;
	private View deleteNote;

	private EditText noteText;
	private ImageView noteImage;
	private View takePhoto;

	private TextView noToDoItems;
	private Bitmap noteBitmap;

	private ImageView noteDetailImage;
	private TextView noteDetailText;

	private ListRowAdapter listAdapter;

	/**
	 * Each animation field is non-null only while that animation runs, and both methods use it as
	 * a busy flag.
	 */
	private Animation showAnimation;
	private Animation hideAnimation;

	/**
	 * -1 means no note is selected; the hide animation resets it to -1 when it ends.
	 */
	private int selectedNoteIndex;

	String event_id;

	DetailHeaderView detailHeader;

	EventStyle style;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.i("************","TODO ACTIVITY!!!!!!!!");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_to_do);

		// The key "eventId" must match the extra set by intent() below.
		event_id = getIntent().getStringExtra("eventId");
		style = EventStyleStore.getInstance(this).getEventStyleById(event_id);

        detailHeader = (DetailHeaderView) findViewById(R.id.headerView);
		noToDoItems = (TextView)findViewById(R.id.noToDoItems);
		setupHeader("To Do");

		detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		noteListView = (ListView) findViewById(R.id.noteList);
		noteForm = findViewById(R.id.noteForm);

		addNoteOpen = findViewById(R.id.addNoteOpen);
		addNoteClose = findViewById(R.id.addNoteClose);

		noteText = (EditText) findViewById(R.id.noteText);
		noteImage = (ImageView) findViewById(R.id.noteImage);

		takePhoto = findViewById(R.id.takePhoto);

		saveNote = findViewById(R.id.saveNote);
		discardNote = findViewById(R.id.discardNote);
		
		addNoteOpen.setOnClickListener(this);
		addNoteClose.setOnClickListener(this);
		saveNote.setOnClickListener(this);
		discardNote.setOnClickListener(this);

		// The photo button stays hidden, and the form starts collapsed until addNoteOpen is
		// tapped.
		takePhoto.setVisibility(View.GONE);

		noteForm.setVisibility(View.GONE);

		listAdapter = new ListRowAdapter(this);
		noteListView.setAdapter(listAdapter);
		noteListView.setOnItemClickListener(this);

		setupRows();
	}

	private void setupRows() {
		List<ListRow> rows = new ArrayList<>();

		List<ToDo> toDOs = DataStore.getInstance(this).getMyToDo();

		// A null list from the store yields no rows rather than failing.
		if (toDOs != null){
			for (ToDo todo : toDOs) {
				rows.add(new TitleRow(todo.getText()
				));

			}
		}

		// The empty-state label appears when the store list is null or has no entries, and is
		// hidden otherwise.
		if (DataStore.getInstance(this).getMyToDo() == null || DataStore.getInstance(this).getMyToDo().size() < 1){
			noToDoItems.setVisibility(View.VISIBLE);
			}
		else
			noToDoItems.setVisibility(View.GONE);

		listAdapter.setRows(rows);
	}
	/**
	 * Ignores the call while a show is already running or the view is already visible, and cancels
	 * any running hide so the two never overlap.
	 */
	private void animateShowView(final View v) {
		if (showAnimation != null)
			return;
		if (v.getVisibility() == View.VISIBLE)
			return;

		if (hideAnimation != null) {
			hideAnimation.cancel();
			hideAnimation = null;
		}

		// The view is made visible before the slide-in starts so the animation is actually drawn.
		v.setVisibility(View.VISIBLE);
		showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				showAnimation = null;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}

		});
		v.startAnimation(showAnimation);
	}

	/**
	 * The keyboard is hidden first, even when the early returns below stop the animation from
	 * starting.
	 */
	private void animateHideView(final View view) {

		hideKeyboard();
		
		if (hideAnimation != null)
			return;
		if (view.getVisibility() == View.GONE)
			return;
		if (showAnimation != null) {
			showAnimation.cancel();
			showAnimation = null;
		}

		hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The view is set to GONE only when the slide-out ends, so it stays on screen
				// while it animates.
				view.setVisibility(View.GONE);
				hideAnimation = null;
				selectedNoteIndex = -1;
			}
		});
		view.startAnimation(hideAnimation);
	}

	@Override
	public void onClick(View v) {
		if (v == addNoteOpen) {
			animateShowView(noteForm);
		} else if (v == addNoteClose) {
			animateHideView(noteForm);
		} else if(v == saveNote){
			// The text is read before the form is cleared below, otherwise an empty note would be
			// saved.
			String text = noteText.getText().toString();
			animateHideView(noteForm);

			ToDo todo = new ToDo();
	        todo.setEventID(event_id);
			todo.setText(text);
			// nextInt(79901) returns 0..79900, so ids fall in 100..80000.
			todo.setId(new Random().nextInt(79901) + 100);

				DataStore.getInstance(this).addOrRemoveItemInToDo(todo,this);
			noteBitmap = null;
			noteText.setText("");
			noteImage.setImageBitmap(null);


			// The rows are rebuilt from the store after the add so the new entry shows at once,
			// and then the list is persisted.
			setupRows();
			DataStore.getInstance(this).saveToDo(this);

		} else if (v == discardNote) {

			noteBitmap = null;
			noteImage.setImageBitmap(null);
			noteText.setText("");
			animateHideView(noteForm);
		} else if (v == deleteNote && selectedNoteIndex != -1) {
			animateHideView(noteDetail);
			selectedNoteIndex = -1;
			setupRows();
		} else if (v == noteDetail && noteDetailImage.getVisibility() == View.VISIBLE) {
			DataStore.getInstance(this).addOrRemoveItemInToDo(DataStore
					.getInstance(this).getMyToDo().get(selectedNoteIndex), this);
			DataStore.getInstance(this).saveToDo(this);
			setupRows();

		}


	}


	@Override
	public void backClicked() {
		finish();
	}

	public static Intent intent(Context context, String eventId) {
		Intent i = new Intent(context, ToDoActivity.class);
		i.putExtra("eventId", eventId);
		return i;
	}

    @Override
    public void onBackPressed() {
        // With the form open, back closes the form instead of leaving the screen.
        if (noteForm.getVisibility() == View.VISIBLE) {
            animateHideView(noteForm);
        } else {
            finish();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes the store list directly, which holds because setupRows adds exactly
		// one row per entry in the same order.
		ToDo note = DataStore.getInstance(this).getMyToDo().get(position);
		DataStore.getInstance(this).addOrRemoveItemInToDo(note, this);
		DataStore.getInstance(this).saveToDo(this);
		setupRows();
	}

	@Override
    public String getTrackingName() { return "To Do"; }

	private void hideKeyboard(){
		// Uses noteText's window token, so it closes the keyboard opened for the note field.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
	}

	// Consume the menu key and key code 176 so they do nothing here
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SETTINGS))
			return true;
		return super.onKeyDown(keyCode, event);
	}

}
