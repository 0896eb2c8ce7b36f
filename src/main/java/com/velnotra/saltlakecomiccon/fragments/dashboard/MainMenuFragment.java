/*
 * Main dashboard screen: a grid of buttons that open the app's sections, and a strip of the user's
 * next scheduled items. It must be hosted by DashboardActivity, whose loading state decides
 * whether the buttons, an error panel with a reload button, or neither is shown. Both parts are
 * rebuilt from DataStore and EventConfiguration on every resume, and again whenever the activity
 * reports an event change or newly loaded data through the DashFragment callbacks. Buttons and
 * item views share one click handler, and several sections first check that their data exists and
 * show a toast otherwise.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ExhibitFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.FAQFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.GuestFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ScheduleFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.SocialFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.TicketFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.views.ScheduleItemBlurbView;

import java.util.List;

public class MainMenuFragment extends Fragment implements View.OnClickListener, DashFragment {

    public static final String TAG = "Dashboard";
    private View guestButton;
    private View scheduleButton;
    private View ticketsButton;
    private View exhibitorsButton;
    private View socialButton;
    private View policiesButton;
    private View mapButton;
    private TextView myScheduleText;
    private TextView emptyScheduleText;
    private LinearLayout upcomingItemsContainer;
    private Button reloadButton;
    /**
     * setupDashboard switches these two panels; at most one of them is visible.
     */
    private View dashContainer;
    private View errorContainer;

    private ImageView guestImage;
    private ImageView exhibitImage;
    private ImageView socialImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        dashContainer = view.findViewById(R.id.dashContainer);
        errorContainer = view.findViewById(R.id.errorContainer);
        guestButton = view.findViewById(R.id.button_guests);
        scheduleButton = view.findViewById(R.id.button_schedule);
        ticketsButton = view.findViewById(R.id.button_tickets);
        exhibitorsButton = view.findViewById(R.id.button_exhibitors);
        socialButton = view.findViewById(R.id.button_social);
        policiesButton = view.findViewById(R.id.button_policies);
        mapButton = view.findViewById(R.id.button_map);
        myScheduleText = (TextView) view.findViewById(R.id.myScheduleText);
        emptyScheduleText = (TextView) view.findViewById(R.id.emptyScheduleText);
        upcomingItemsContainer = (LinearLayout) view.findViewById(R.id.upcomingItemsContainer);
        reloadButton = (Button) view.findViewById(R.id.reloadButton);
        guestImage  = (ImageView) view.findViewById(R.id.guestIcon);
        exhibitImage  = (ImageView) view.findViewById(R.id.exhibitIcon);
        socialImage  = (ImageView) view.findViewById(R.id.socialIcon);

        guestButton.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);
        ticketsButton.setOnClickListener(this);
        exhibitorsButton.setOnClickListener(this);
        socialButton.setOnClickListener(this);
        policiesButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupDashboard();
        setupUpcomingItems();
    }

    private void setupDashboard() {
        // There are three states. With no data and no loading, the error panel and its reload
        // button are shown. With no data while loading, both panels are hidden. With any data, the
        // dashboard is shown. The casts require the host to be a DashboardActivity.
        if(!DataStore.getInstance(getActivity()).hasData() && !((DashboardActivity) getActivity()).isLoadingData()) {
            dashContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        } else if(!DataStore.getInstance(getActivity()).hasData() && ((DashboardActivity) getActivity()).isLoadingData()) {
            dashContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
        } else {
            dashContainer.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);

            Resources resources = getActivity().getResources();
            // Resource names end with the selected event ID, so each event can have its own art
            // and colors. For example, ID abc looks up button_background_guests_abc.
            String suffix = EventConfiguration.getInstance(getActivity()).getSelectedEventID();


            int guestDrawable = resources.getIdentifier("button_background_guests_" +suffix, "drawable", getActivity().getPackageName());
            int exhibitDrawable = resources.getIdentifier("button_background_exhibits_" +suffix, "drawable", getActivity().getPackageName());
            int socialDrawable = resources.getIdentifier("button_background_social_" +suffix, "drawable", getActivity().getPackageName());

            int scheduleColor = resources.getIdentifier("dash_button_schedule_" + suffix, "color",  getActivity().getPackageName());
            int ticketColor = resources.getIdentifier("dash_button_tickets_" + suffix, "color",  getActivity().getPackageName());
            int policyColor = resources.getIdentifier("dash_button_policies_" + suffix, "color",  getActivity().getPackageName());
            int mapColor = resources.getIdentifier("dash_button_map_" + suffix, "color",  getActivity().getPackageName());

            // getIdentifier returns 0 for a missing name, so a button keeps its layout image when
            // the event has no drawable of its own.
            if(guestDrawable > 0) {
                guestImage.setImageResource(guestDrawable);
            }
            if(exhibitDrawable > 0) {
                exhibitImage.setImageResource(exhibitDrawable);
            }
            if(socialDrawable > 0) {
                socialImage.setImageResource(socialDrawable);
            }
            scheduleButton.setBackgroundColor(resources.getColor(scheduleColor));
            ticketsButton.setBackgroundColor(resources.getColor(ticketColor));
            policiesButton.setBackgroundColor(resources.getColor(policyColor));
            mapButton.setBackgroundColor(resources.getColor(mapColor));
        }
    }

    private void setupUpcomingItems() {
        // Old item views are removed first, because this runs on every resume and callback and
        // would otherwise stack duplicates.
        upcomingItemsContainer.removeAllViews();
        // At most five upcoming items are shown; a null or empty result shows the empty-schedule
        // text instead.
        List<ScheduleItem> scheduleItems = DataStore.getInstance(getActivity()).getMyUpcomingScheduleItems(5);
        if(scheduleItems != null && scheduleItems.size() > 0) {
            emptyScheduleText.setVisibility(View.GONE);
            for(ScheduleItem scheduleItem : scheduleItems) {
                ScheduleItemBlurbView blurbView = new ScheduleItemBlurbView(getActivity());
                blurbView.useWithItem(getActivity(), scheduleItem, true);
                // Each item view reports to the same onClick, which recognises it by type and
                // reads its schedule item ID.
                blurbView.setOnClickListener(this);
                upcomingItemsContainer.addView(blurbView);
            }
        } else {
            emptyScheduleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == guestButton) {
            showGuests();
        } else if(view == scheduleButton) {
            showSchedule();
        } else if(view == ticketsButton) {
            showTickets();
        } else if(view == exhibitorsButton) {
            showExhibitors();
        } else if(view == socialButton) {
            showSocial();
        } else if(view == policiesButton) {
            showPolicies();
        } else if(view == mapButton) {
            showMap();
        } else if(view instanceof ScheduleItemBlurbView) {
            ScheduleItemBlurbView scheduleItemBlurbView = (ScheduleItemBlurbView) view;
            String scheduleItemID = scheduleItemBlurbView.getScheduleItemID();
            Intent intent = new Intent(getActivity(), ScheduleItemDetailActivity.class);
            intent.putExtra("scheduleItemID",scheduleItemID);
            startActivity(intent);
        } else if(view == reloadButton) {
            ((DashboardActivity)getActivity()).fragmentRequestedReload();
            // Runs after the reload request so the panels reflect whatever loading state the
            // activity now reports.
            setupDashboard();
        }
    }

    private void showGuests() {
        Intent intent = new Intent(getActivity(), GuestFragmentActivity.class);
        startActivity(intent);
    }
    private void showSchedule() {
        // Schedule, exhibitors and policies open only when their DataStore list is non-null and
        // non-empty; otherwise a long toast says the data is not yet available.
        if(DataStore.getInstance(getActivity()).getFullSchedule() == null || DataStore.getInstance(getActivity()).getFullSchedule().size() == 0) {
            Toast.makeText(getActivity(),"Schedule not yet available",Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getActivity(), ScheduleFragmentActivity.class);
            startActivity(intent);
        }
    }

    private void showTickets() {
        // Events that allow ticket loading open the in-app pass screen. Others open the configured
        // purchase URL with an ACTION_VIEW intent, which Android hands to a browser or another
        // handler.
        boolean allowLiveTickets = EventConfiguration.getInstance(getActivity()).getSelectedEvent().isAllowTicketLoading();
        if(allowLiveTickets) {
            Intent intent = new Intent(getActivity(), TicketFragmentActivity.class);
            startActivity(intent);
        } else {
            String url = EventConfiguration.getInstance(getActivity()).getPurchaseTicketsURL();
            Intent purchaseBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(purchaseBrowserIntent);
        }

    }

    private void showExhibitors() {
        if(DataStore.getInstance(getActivity()).getExhibits() == null || DataStore.getInstance(getActivity()).getExhibits().size() == 0) {
            Toast.makeText(getActivity(),"Exhibitor list not yet available",Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getActivity(), ExhibitFragmentActivity.class);
            startActivity(intent);
        }
    }

    private void showSocial() {
        Intent intent = new Intent(getActivity(), SocialFragmentActivity.class);
        startActivity(intent);
    }

    private void showPolicies() {
        if(DataStore.getInstance(getActivity()).getFaqList() == null || DataStore.getInstance(getActivity()).getFaqList().size() == 0) {
            Toast.makeText(getActivity(),"Policy info not yet available",Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getActivity(), FAQFragmentActivity.class);
            startActivity(intent);
        }
    }

    private void showMap() {
        // The map opens only if the selected event is flagged as having one.
        boolean hasMap = EventConfiguration.getInstance(getActivity()).getSelectedEvent().isHasMap();
        if(hasMap) {
            Intent intent = new Intent(getActivity(), ShowOnMapActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(),"Map unavailable",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void selectedEventChanged() {
        setupDashboard();
        setupUpcomingItems();
    }

    @Override
    public void dashboardActivityLoadedData() {
        setupDashboard();
        setupUpcomingItems();
    }


}
