/*
 * Settings screen that lists every configured event as a tappable blurb and offers a toggle for
 * push notifications. onCreateView builds one blurb per event and routes clicks from the blurbs
 * and changes to the toggle back to this fragment, and onResume then sets the toggle from the
 * stored setting. Turning push off while any saved schedule item has a reminder asks for
 * confirmation first. Tapping a blurb selects that event only when it has a data URL; otherwise a
 * notice is shown.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.views.EventInfoBlurb;

import java.util.List;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private LinearLayout eventInformationContainer;
    private ToggleButton pushToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Clicks on the root view also reach onClick, but the instanceof check there ignores
        // anything that is not a blurb.
        view.setOnClickListener(this);

        eventInformationContainer = (LinearLayout) view.findViewById(R.id.eventInformationContainer);
        pushToggle = (ToggleButton) view.findViewById(R.id.pushToggle);

        List<EventInformation> allEvents = EventConfiguration.getInstance(getActivity()).getEventList();
        // A null or empty event list leaves the container empty and the screen shows only the
        // toggle.
        if (allEvents != null && allEvents.size() > 0) {
            for (EventInformation event : allEvents) {
                EventInfoBlurb eventInfoBlurb = new EventInfoBlurb(getActivity());
                eventInfoBlurb.useWithEvent(getActivity(), event);
                eventInfoBlurb.setOnClickListener(this);
                eventInformationContainer.addView(eventInfoBlurb);
            }
        }

        // The listener is attached before onResume sets the stored state, so that later setChecked
        // call also passes through onCheckedChanged whenever it changes the toggle.
        pushToggle.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the stored value differs from the toggle, this fires onCheckedChanged, which writes
        // the value back or, when switching to off with alerts saved, shows the warning.
        pushToggle.setChecked(EventConfiguration.getInstance(getActivity()).isPushEnabled());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only switching off with at least one alert saved opens the dialog; the toggle already
        // shows off while it is open and nothing is stored until a choice is made.
        if (!isChecked && hasAlerts()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Warning")
                    .setMessage("This will disable your scheduled item notifications!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The toggle is already unchecked, so only the stored setting needs
                            // changing.
                            EventConfiguration.getInstance(getActivity()).setPushEnabled(getActivity(), false);
                        }
                    })
                    .setNegativeButton("No, Keep Alerts", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This fires onCheckedChanged again with true, which stores push as
                            // enabled.
                            pushToggle.setChecked(true);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Back or a tap outside keeps the alerts too, so the toggle matches the
                            // stored setting.
                            pushToggle.setChecked(true);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            // Switching on, or off with no alerts, is stored at once.
            EventConfiguration.getInstance(getActivity()).setPushEnabled(getActivity(), isChecked);
        }
    }

    /**
     * Returns true at the first item in any saved day whose reminder is above zero minutes; null
     * or empty lists count as none. For days [[0, 0], [15]] it returns true on the third item.
     */
    private boolean hasAlerts() {
        List<ScheduleDay> scheduleDays = DataStore.getInstance(getActivity()).getMySchedule();
        if (scheduleDays != null && scheduleDays.size() > 0) {
            for (ScheduleDay scheduleDay : scheduleDays) {
                List<ScheduleItem> scheduleItems = scheduleDay.getItems();
                if (scheduleItems != null && scheduleItems.size() > 0) {
                    for (ScheduleItem scheduleItem : scheduleItems) {
                        if (scheduleItem.getMinutesToNotify() > 0) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof EventInfoBlurb) {
            String eventID = ((EventInfoBlurb) v).getEventID();

            // A missing data URL is treated as an inactive event and the selection is left
            // unchanged.
            if (EventConfiguration.getInstance(getActivity()).getEventByEventID(eventID).getDataURL() != null) {
                // The host must be a DashboardActivity for the cast on the next line, which tells
                // it to reload for the new event.
                EventConfiguration.getInstance(getActivity()).setSelectedEventID(eventID);
                ((DashboardActivity)getActivity()).selectedEventChanged();
            } else {
                showInactiveEventNotice();
            }
        }
    }

    private void showInactiveEventNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sorry");
        // Not cancelable, so only OK closes it; its empty handler relies on the dialog dismissing
        // itself on a button press.
        builder.setMessage("That event is not currently active").setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
