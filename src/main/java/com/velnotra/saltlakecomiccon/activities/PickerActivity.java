/*
 * Shows a list of strings, lets the user choose one, and returns it to the caller as an activity
 * result. Callers build the launch intent with getIntent and pass a Serializable tag that comes
 * back with the result, so they can tell which picker answered. onCreate reads the extras, fills a
 * ListRowAdapter with one PickerTextRow per value and scrolls to the preselected value. A tap
 * returns RESULT_OK with SELECTED_VALUE, while the back key and the cancel button return
 * RESULT_CANCELED. Event colours are applied only when the launching intent carries a PICKER_TYPE
 * extra.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.listrows.text.PickerTextRow;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PickerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Extra keys; TAG and SELECTED_VALUE are read on launch and also written into the returned
	 * result.
	 */
	public static final String TAG = "TAG";
	public static final String TITLE = "TITLE";
    public static final String CANCEL_TEXT = "CANCEL_TEXT";
	public static final String VALUES = "VALUES";
    public static final String SELECTED_VALUE = "SELECTED_VALUE";
	public static final String PICKER_TYPE = "PICKER_TYPE";

	private ListView pickerListView;
	private TextView pickerTitle;
	private ArrayList<String> values;
	private String title;
	private ListRowAdapter listAdapter;
	private String selectedValue;
	private TextView cancelButton;
    private String pickerType;
    private String cancelText;
    private Serializable tag;

    // Build the launch intent
    public static Intent getIntent(Context context, Serializable tag, String title, ArrayList<String> values, String selectedValue) {
        // The short overload fixes the cancel button text to "Cancel".
        return PickerActivity.getIntent(context, tag, title, "Cancel", values, selectedValue);
    }

    public static Intent getIntent(Context context, Serializable tag, String title, String cancelText, ArrayList<String> values, String selectedValue) {
		Intent intent = new Intent(context, PickerActivity.class);
		intent.putExtra(TAG, tag);
        intent.putExtra(TITLE, title);
        intent.putExtra(CANCEL_TEXT, cancelText);
        // A null list is allowed; setupListRows then shows no rows.
        intent.putStringArrayListExtra(VALUES, values);
        intent.putExtra(SELECTED_VALUE, selectedValue);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        title = getIntent().getStringExtra(TITLE);
        cancelText = getIntent().getStringExtra(CANCEL_TEXT);
        values = getIntent().getStringArrayListExtra(VALUES);
        selectedValue = getIntent().getStringExtra(SELECTED_VALUE);
        tag = getIntent().getSerializableExtra(TAG);

        pickerTitle = (TextView) findViewById(R.id.pickerTitle);
        pickerListView = (ListView) findViewById(R.id.pickerListView);
        cancelButton = (TextView) findViewById(R.id.cancelButton);


	    listAdapter = new ListRowAdapter(this);
	    pickerListView.setAdapter(listAdapter);
	    pickerListView.setOnItemClickListener(this);
		cancelButton.setOnClickListener(this);


		cancelButton.setText(cancelText);
        pickerTitle.setText(title);

	    // Neither getIntent overload sets PICKER_TYPE, so a caller that wants event colours must
	    // add it to the intent itself.
	    pickerType = getIntent().getStringExtra(PICKER_TYPE);
        setupListRows();

        if (pickerType != null)
            setupPickerType();
	}

    // Picker type is not always set
    private void setupPickerType() {
        // Get the colors
        String currentEventID = DataStore.getCurrentEventID();
        // Looks up the style of the event that DataStore reports as current; the background and
        // the cancel button both take their colour from it.
        EventStyle eventStyle = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(currentEventID);

        // Set colors
        findViewById(R.id.pickerRoot).setBackgroundColor(eventStyle.backgroundColor);

        cancelButton.setBackgroundColor(eventStyle.primaryColor);
    }

	private void setupListRows() {
        List<ListRow> cellData = new ArrayList<ListRow>();

		// Scroll to the currently selected cell
		int scrollPosition = 0;
		if (values != null) {
			// indexOf returns the first match, so with duplicate values the earliest one is
			// scrolled to. A selected value that is not in the list leaves the position at 0.
			// Example: values A, B, C with C selected gives 2.
			if (values.contains(selectedValue))
				scrollPosition = values.indexOf(selectedValue);
			for (String value : values) {
				cellData.add(new PickerTextRow(value));
			}
		}

		// Posted so it runs once the rows are set and the list is laid out, with its real height.
		final int position = scrollPosition;
		// Position 0 is already at the top, so no scroll is posted for it.
		if (scrollPosition != 0)
			pickerListView.post(new Runnable() {
				@Override
				public void run() {
					// The offset places the chosen row about halfway down the list, and a duration
					// of 0 jumps there without animating.
					pickerListView.smoothScrollToPositionFromTop(position, pickerListView.getHeight() / 2, 0);
				}
			});
        listAdapter.setRows(cellData);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap when there are no values is treated as a cancel.
        if (values != null && values.size() > 0) {

            // Return the selected value
            selectedValue = values.get(position);
            // Reuses the launch intent, so the result also carries the title, the values and the
            // other original extras.
            Intent resultData = getIntent();
            resultData.putExtra(SELECTED_VALUE, selectedValue);
            resultData.putExtra(TAG, tag);
            setResult(RESULT_OK, resultData);
            finish();
        }
        else {
            cancel();
        }
	}

	private void cancel() {
		// Return the tag with a cancelled result
        Intent resultData = getIntent();
        resultData.putExtra(TAG, tag);
		setResult(RESULT_CANCELED, resultData);
		finish();
	}

	// Handle cancel button clicks
	@Override
	public void onClick(View view) {
	    // Unlike cancel(), this does not re-add the tag, but the launch intent returned here
	    // already holds it.
	    Intent resultData = getIntent();
	    setResult(RESULT_CANCELED, resultData);
	    finish();
	}

	// Handle hardware back button
	@Override
	public void onBackPressed() {
		cancel();
	}
}
