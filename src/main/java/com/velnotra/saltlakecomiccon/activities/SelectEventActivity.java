/*
 * Shows the events passed in the launch intent and returns the id of the one the user taps.
 * intent() stores the list as a Serializable extra, and onCreate hands it to an EventInfoAdapter.
 * onItemClick reads the same extra again to find the tapped entry and returns its event_id under
 * SELECTED_EVENT_ID with RESULT_OK.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.listadapters.EventInfoAdapter;
import com.velnotra.saltlakecomiccon.model.EventInfo;

import java.util.ArrayList;

public class SelectEventActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static final String SELECTED_EVENT_ID = "SELECTED_EVENT_ID";
    public ListView eventList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event);
        eventList = (ListView) findViewById(R.id.listView);

        EventInfoAdapter adapter = new EventInfoAdapter(this, (ArrayList<EventInfo>) getIntent().getSerializableExtra("eventList"));
        eventList.setAdapter(adapter);

        eventList.setOnItemClickListener(this);


        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setting a result, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }

    public static Intent intent(Context context, ArrayList<EventInfo> eventList) {
        Intent intent = new Intent(context, SelectEventActivity.class);
        intent.putExtra("eventList", eventList);
        return intent;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads back the same list the adapter shows, so row i maps to element i.
        EventInfo info = ((ArrayList<EventInfo>) getIntent().getSerializableExtra("eventList")).get(i);
        String event_id = info.event_id;
        Intent intent = new Intent();
        intent.putExtra(SELECTED_EVENT_ID, event_id);
        setResult(RESULT_OK, intent);
        finish();
    }
}
