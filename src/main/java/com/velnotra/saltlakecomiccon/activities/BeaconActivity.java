/*
 * Base activity that nests each subclass's layout inside a shared beacon frame and can play a
 * short pop sound on request. setContentView(int) inflates the frame, hides its notice panel, puts
 * the subclass layout into the frame's container and gives the whole tree to the platform. The
 * notice panel is hidden again on every pause. The MediaPlayer that playBeep creates lazily is
 * kept for reuse and released in onDestroy.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.graphics.Region;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.BeaconItem;

import java.util.List;

public abstract class BeaconActivity extends AppCompatActivity {

    public static final String TAG = "ParadeBeaconActivity";

    private RelativeLayout rootView;
    private View beaconNoticeView;
    private TextView beaconTitle;
    private TextView beaconSubtitle;
    private boolean ranging;

    private List<Region> beaconRegions;


    private BeaconItem currentBeacon;

    private MediaPlayer popPlayer;

    public BeaconActivity() {
    }

    /**
     * Injects activity layout into the beacon layout
     *
     * @param layoutResID - Integer value of the content layout resource.
     */
    public void setContentView(int layoutResID) {
        // The beacon frame becomes the real content view and the layout passed in is nested inside
        // it, so subclasses keep calling setContentView(int) in the usual way.
        rootView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_beacon, null);
        beaconNoticeView = rootView.findViewById(R.id.beaconNoticeView);
        beaconTitle = (TextView) beaconNoticeView.findViewById(R.id.beaconNoticeTitle);
        beaconSubtitle = (TextView) beaconNoticeView.findViewById(R.id.beaconNoticeSubtitle);

        // The notice panel starts hidden each time a layout is set.
        beaconNoticeView.setVisibility(View.GONE);

        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = vi.inflate(layoutResID, null);

        FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.beaconViewContainer);
        frame.addView(inflatedView);

        // Setting a click listener makes the panel clickable, so taps on it are consumed and do
        // not reach the views underneath.
        beaconNoticeView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        super.setContentView(rootView);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BEACON", "BEACON DELEGATION CREATED");
    }


    @Override
    protected void onPause() {

        super.onPause();
        // Requires that setContentView(int) has already run, because beaconNoticeView is assigned
        // only there.
        beaconNoticeView.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player here frees its media resources, and nulling it lets a later
        // playBeep call create a new one.
        if (popPlayer != null) {
            popPlayer.release();
            popPlayer = null;
        }
    }




    /**
     * Play the pop sound effect.
     */
    public void playBeep() {
        try {
            // The player is created once and then reused; if it is still playing it is stopped
            // first, and seekTo(0) rewinds it so each call starts from the beginning.
            if (popPlayer == null) {
                popPlayer = MediaPlayer.create(this, R.raw.pop_sound);
            } else if (popPlayer.isPlaying()) {
                popPlayer.stop();
            }


            popPlayer.seekTo(0);
            popPlayer.start();
        } catch (Exception e) {
            // Any failure releases and clears the player, so the next call starts again with a
            // fresh MediaPlayer.
            if (popPlayer != null) {
                popPlayer.release();
                popPlayer = null;
            }
            Log.e(TAG, "Error playing success sound: "+e.getMessage());
        }
    }


}
