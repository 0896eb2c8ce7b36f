/*
 * Activity with no visible work of its own: it reads a "type" extra from its launching intent,
 * parses it as a decimal integer, hands it to Goals.processGoalWithType and finishes at once.
 */
package com.velnotra.saltlakecomiccon.receivers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velnotra.saltlakecomiccon.utils.Goals;

public class CustomURL extends AppCompatActivity {
    public CustomURL() {
        super();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        intent.getAction();
        intent.getData();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String type = extras.getString("type");

            if (type != null) {
                Goals g = new Goals();
                // Integer.parseInt throws NumberFormatException for a type that is not a decimal
                // number, such as "abc".
                g.processGoalWithType(Integer.parseInt(type));
            }
        }

        this.finish();
    }

}
