/*
 * Shows the DataStore's goals in a list through AppRewardAdapter, with a back button that finishes
 * the activity.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.listadapters.AppRewardAdapter;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;

public class HowToActivity extends AppCompatActivity implements View.OnClickListener {

    private Button backButton;
    TextView pointTotal;
    ListView way_list;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to);


        backButton = (Button)findViewById(R.id.how_to_back);
        backButton.setOnClickListener(this);

        way_list = (ListView)findViewById(R.id.point_ways_table);

        // Goals are read once in onCreate, so the list does not refresh while the screen stays
        // open.
        ArrayList<Goal> listTable = DataStore.getInstance(this).getGoals();
        AppRewardAdapter adapter = new AppRewardAdapter(this, listTable);
        way_list.setAdapter(adapter);


    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if (v == backButton) {
            finish();
        }
    }
}
