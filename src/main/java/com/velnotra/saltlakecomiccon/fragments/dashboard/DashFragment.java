/*
 * Callbacks a dashboard fragment receives when the selected event changes or data finishes
 * loading.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

public interface DashFragment {
    public void selectedEventChanged();
    public void dashboardActivityLoadedData();
}
