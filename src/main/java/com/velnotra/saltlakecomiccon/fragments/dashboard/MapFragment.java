/*
 * Shows the event venue either as a zoomable map image or as a location panel, switching between
 * them with two text tabs, and opens directions when the location panel is tapped. onCreateView
 * inflates the layout, loads the map image, routes clicks from all three views to onClick,
 * restores the saved tab and draws it. onSaveInstanceState stores selectedTab so the chosen tab
 * survives recreation. onClick either updates selectedTab and redraws through showSelectedTab, or
 * hands off to showDirections.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kr4.kr4lib.views.TouchImageView;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.utils.Utils;

public class MapFragment extends Fragment implements View.OnClickListener {
    private TouchImageView mapView;
    private TextView mapVenueText, mapLocationText;
    private View venueLocationView;

    /**
     * Any value other than 0 shows the location panel, because showSelectedTab only tests for 0.
     */
    public int selectedTab = 0; // 0 = map, 1 = location

	public static final String TAG = "MAP_FRAGMENT";

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        mapView = (TouchImageView) rootView.findViewById(R.id.mapTouchImageView);
        mapVenueText = (TextView) rootView.findViewById(R.id.mapVenueText);
        mapLocationText = (TextView) rootView.findViewById(R.id.mapLocationText);
        venueLocationView = rootView.findViewById(R.id.venueLocationView);

        // The map image resource ID comes from EventConfiguration for the current activity.
        mapView.setImageResource(EventConfiguration.getInstance(getActivity()).getMapImageResourceID(getActivity()));

        mapVenueText.setOnClickListener(this);
        mapLocationText.setOnClickListener(this);
        venueLocationView.setOnClickListener(this);

        // The bundle is null on first creation, so the map tab (0) stays selected; on recreation
        // the stored value is read, still defaulting to 0 if the key is absent.
        if(savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("selectedTab", 0);
        }

        // Must run after the views are found and the tab is restored, since it reads both.
        showSelectedTab();

		return rootView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreateView.
        outState.putInt("selectedTab", selectedTab);
    }

    /**
     * Colours the active tab with the highlight colours and the other with the off colours, and
     * makes exactly one of the map image and the location panel visible; GONE removes the hidden
     * one from the layout so it takes no space.
     */
    private void showSelectedTab() {
        // showing the map view
        if(selectedTab == 0) {
            mapVenueText.setBackgroundColor(getResources().getColor(R.color.highlight_color));
            mapVenueText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
            mapLocationText.setBackgroundColor(getResources().getColor(R.color.highlight_off_color));
            mapLocationText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));

            mapView.setVisibility(View.VISIBLE);
            venueLocationView.setVisibility(View.GONE);
        } else {
            mapLocationText.setBackgroundColor(getResources().getColor(R.color.highlight_color));
            mapLocationText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
            mapVenueText.setBackgroundColor(getResources().getColor(R.color.highlight_off_color));
            mapVenueText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));

            mapView.setVisibility(View.GONE);
            venueLocationView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity; the only other registered view is venueLocationView, so
        // any other click opens directions.
        if(view == mapVenueText) {
            selectedTab = 0;
            showSelectedTab();
        } else if(view == mapLocationText) {
            selectedTab = 1;
            showSelectedTab();
        } else { // the directions view
            showDirections();
        }
    }

    /**
     * Opens directions to the venue in the Google Maps app, or shows an alert if it is not installed
     */
    private void showDirections() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=40.765063,-111.894016"));
        // Restricting the intent to the maps package means no other app, such as a browser, can
        // handle the link; the availability check below then chooses between launching and the
        // alert.
        intent.setPackage("com.google.android.apps.maps");

        if(Utils.intentIsAvailable(getActivity(), intent)) {
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Google Maps Are Unavailable");
            builder.setMessage("You must have google maps installed to get directions")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        // The empty listener relies on the positive button's default dismissal,
                        // which is the only way to close the dialog since it is not cancelable.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }

    }
}
