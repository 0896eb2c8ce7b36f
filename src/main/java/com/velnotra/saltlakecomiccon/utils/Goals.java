/*
 * Awards event goals to the signed-in user and keeps point totals in step with a points server.
 * processPromoCode and processGoalWithType each pick one uncompleted goal from the DataStore list
 * and show a ConfettiActivity message. Each then adds the goal ID and points to the
 * application-wide completed_goals and point_total, saves them through UserStore, and posts the
 * award to the server without waiting for a reply. getPointsAndCompleted goes the other way: it
 * replaces the local total and merges in completed IDs from the server. All three share that
 * MainApplication state, and every request carries the user ID, the current event ID and a hash
 * built from the user ID.
 */
package com.velnotra.saltlakecomiccon.utils;

import android.content.Intent;
import android.util.Log;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.activities.ConfettiActivity;
import com.velnotra.saltlakecomiccon.api.GoalsAPI;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.UserStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class Goals {

    /**
     * Base address for every request this class makes; each method builds its own Retrofit client
     * on it.
     */
    private static final String BASE_URL = "http://points-api.example";

    public Goals() {

    }

    /**
     * Returns true only when a user is present and the code matches, ignoring case, the value of
     * an uncompleted type 9 goal. The server update is only queued, so true does not mean the
     * server accepted it.
     */
    public Boolean processPromoCode(String code) {

        if (MainApplication.getInstance().user == null) {
            return false;
        }

        // The first pass only asks whether any type 9 goal is still open, so a code is rejected
        // early once all of them are done.
        Boolean run = false;

        Log.i("APPDEBUG", "COMPLETED GOALS: " + MainApplication.getInstance().completed_goals.toString());

        ArrayList<Goal> goals = DataStore.getInstance(MainApplication.getInstance()).getGoals();

        // Type 9 goals are completed by entering a promo code
        for (int i = 0; i < goals.size(); i++) {

            Goal goal = goals.get(i);

            if ((goal.type == 9) && !MainApplication.getInstance().completed_goals.contains(String.valueOf(goal.id))) {
                run = true;
            }
        }

        if (run == false) {
            return false;
        }

        Boolean succes = false;
        int points = 0;
        int goalID = 0;
        String goal_name = "";

        // There is no break here: if several open type 9 goals share the code, the last one in
        // list order is the one awarded.
        for (int i = 0; i < goals.size(); i++) {

            Goal goal = goals.get(i);

            if ((goal.type == 9) && !MainApplication.getInstance().completed_goals.contains(String.valueOf(goal.id))) {
                if (goal.value.toLowerCase().equals(code.toLowerCase())) {
                    succes = true;
                    goalID = goal.id;
                    goal_name = goal.name;
                    points = goal.points;
                }
            }
        }

        if (succes) {

            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            Intent intent = new Intent(MainApplication.getInstance(), ConfettiActivity.class);
            intent.putExtra("message", "Goal Complete!"
                    + "\n"
                    + goal_name
                    + "\nYou earned " + points + " points!");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getInstance().getApplicationContext().startActivity(intent);
            // The local record changes before the server call, so the award stands on the device
            // even if the request fails.
            MainApplication.getInstance().completed_goals.add(String.valueOf(goalID));
            MainApplication.getInstance().point_total += points;

            // The user object gets the same list reference and the same total, then saveUser
            // writes it out.
            UserStore.getInstance(MainApplication.getInstance()).getUser().points = MainApplication.getInstance().point_total;
            UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;

            UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());



            //Update the Server
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            String userID = MainApplication.getInstance().user_id;
            String eventID = MainApplication.getInstance().current_event_id;

            // The hash is an MD5 of the user ID on both sides of a fixed string, and it is sent
            // along with the request.
            String hash = MainApplication.getInstance().MD5(userID + "YOUR_SECRET_KEY" + userID);

            GoalsAPI.AddPoints update = retrofit.create(GoalsAPI.AddPoints.class);

            Call<String> call = update.addPoints(userID, eventID, hash, String.valueOf(points), String.valueOf(goalID));

            // A failure is only logged; the local award is not rolled back and the request is not
            // retried.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                    String data = response.body();


                }

                @Override
                public void onFailure(Throwable t) {

                    Log.i("APPDEBUG", "FAILED TO ADD POINTS - " + t.getMessage());

                }
            });

            return true;
        }

        return false;
    }

    /**
     * Awards the first listed goal of the given type that is not yet completed and whose
     * saved-item count, if it has one, is met. Does nothing when there is no user or when no goal
     * qualifies.
     */
    public void processGoalWithType(int type) {

        if (MainApplication.getInstance().user == null) {
            return;
        }

        Boolean run = false;

        ArrayList<Goal> goals = DataStore.getInstance(MainApplication.getInstance()).getGoals();

        int points = 0;
        String goalName = "";
        int goalID = 0;
        Boolean error = false;

        for (int i = 0; i < goals.size(); i++) {

            Goal goal = goals.get(i);

            if (goal.type == type) {
                if (!MainApplication.getInstance().completed_goals.contains(String.valueOf(goal.id))) {
                    // Each goal is checked on its own saved-item count.
                    error = false;

                    if (MainApplication.getInstance().completed_goals == null) {
                        MainApplication.getInstance().completed_goals = new ArrayList<>();
                    }

                    // For a type 4 goal with meta 3 and a schedule of two days holding one item
                    // each, savedItems gives 2, which is under 3. That goal is skipped and the
                    // loop moves on to the next one.
                    int meta = goal.meta;

                    // A positive meta is the number of saved items needed to complete the goal
                    if (meta > 0) {

                        // A null list skips its check, so the goal then counts as met. Types other
                        // than 4, 11 and 12 ignore meta.
                        if ((type == 4) && (DataStore.getInstance(MainApplication.getInstance()).getMySchedule() != null) && (savedItems(DataStore.getInstance(MainApplication.getInstance()).getMySchedule()) < meta)) {
                            run = false;
                            error = true;
                        }

                        if ((type == 11) && (DataStore.getInstance(MainApplication.getInstance()).getMyGuests() != null) && (DataStore.getInstance(MainApplication.getInstance()).getMyGuests().size() < meta)) {
                            run = false;
                            error = true;
                        }

                        if ((type == 12) && (DataStore.getInstance(MainApplication.getInstance()).getMyExhibits() != null) && (DataStore.getInstance(MainApplication.getInstance()).getMyExhibits().size() < meta)) {
                            run = false;
                            error = true;
                        }
                    }


                    if (error == false) {
                        run = true;
                        goalID = goal.id;
                        goalName = goal.name;
                        points = goal.points;
                        // The first goal met is the one given, so a later goal short of its count
                        // cannot undo it.
                        break;
                    }
                }
            }
        }

        if (run == false) {
            return;
        }

        Boolean doIt = false;

        String message = "";

        // Only types 2, 3, 4, 6, 7, 8, 11 and 12 lead to an award. For 0, 1, 5 and any other type,
        // including 9, the chosen goal is left uncompleted and nothing is sent.
        switch (type) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                doIt = true;
                message = goalName;
                break;
            case 3:
                doIt = true;
                message = goalName;
                break;
            case 4:
                doIt = true;
                message = goalName;
                break;
            case 5:
                break;
            case 6:
                doIt = true;
                message = goalName;
                break;
            case 7:
                doIt = true;
                message = goalName;
                break;
            case 8:
                doIt = true;
                message = goalName;
                break;


            case 11:
                doIt = true;
                message = goalName;
                break;

            case 12:
                doIt = true;
                message = goalName;
                break;

            default:
                break;
        }

        if (doIt) {

            Intent intent = new Intent(MainApplication.getInstance(), ConfettiActivity.class);
            intent.putExtra("message", "Goal Complete!"
                    + "\n"
                    + message
                    + "\nYou earned " + points + " points!");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getInstance().getApplicationContext().startActivity(intent);


            // Same local update and save as in processPromoCode, done before the server call.
            MainApplication.getInstance().completed_goals.add(String.valueOf(goalID));
            MainApplication.getInstance().point_total += points;

            UserStore.getInstance(MainApplication.getInstance()).getUser().points = MainApplication.getInstance().point_total;
            UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;

            UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());



            //Update the Server
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            String userID = MainApplication.getInstance().user_id;
            String eventID = MainApplication.getInstance().current_event_id;

            String hash = MainApplication.getInstance().MD5(userID + "YOUR_SECRET_KEY" + userID);

            GoalsAPI.AddPoints update = retrofit.create(GoalsAPI.AddPoints.class);

            Call<String> call = update.addPoints(userID, eventID, hash, String.valueOf(points), String.valueOf(goalID));

            // As with promo codes, a failed request is only logged.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                    String data = response.body();


                }

                @Override
                public void onFailure(Throwable t) {

                    Log.i("APPDEBUG", "FAILED TO ADD POINTS - " + t.getMessage());

                }
            });

        }
    }

    /**
     * Counts saved schedule items across all days; for example, days holding 2 and 3 items give 5.
     */
    private static int savedItems(List<ScheduleDay> days) {
        int count = 0;
        for (ScheduleDay day : days) {
            count += day.getItems().size();
        }
        return count;
    }

    /**
     * Starts an asynchronous fetch and returns the fixed text right away. The server totals only
     * reach MainApplication and UserStore when the callback runs later.
     */
    public String getPointsAndCompleted() {

        ArrayList<Integer> completeIDs = new ArrayList<Integer>();

        //Fetch points from the server
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String userID = MainApplication.getInstance().user_id;
        String eventID = MainApplication.getInstance().current_event_id;

        String hash = MainApplication.getInstance().MD5(userID + "YOUR_SECRET_KEY" + userID);

        GoalsAPI.GetPoints getPoints = retrofit.create(GoalsAPI.GetPoints.class);

        Call<Map<String, Object>> call = getPoints.getPoints(userID, eventID, hash);

        call.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {

                Map<String, Object> data = response.body();

                // An error status has no body: the totals stay as they are, as on a failure.
                if (data == null) {
                    return;
                }

                // balance arrives as a string, and complete as a list of maps whose id is a
                // string, so both are parsed to ints; a non-numeric value makes parseInt throw.
                String points = (String) data.get("balance");

                ArrayList<Map<String, String>> goals = (ArrayList<Map<String, String>>) data.get("complete");

                // The server balance replaces the local total rather than being added to it.
                MainApplication.getInstance().point_total = Integer.parseInt(points);

                for (int i = 0; i < goals.size(); i++) {
                    Map<String, String> item = goals.get(i);
                    int goalID = Integer.parseInt(item.get("id"));

                    // IDs are merged without duplicates, and local IDs the server lacks are kept.
                    if (!MainApplication.getInstance().completed_goals.contains(String.valueOf(goalID))) {
                        MainApplication.getInstance().completed_goals.add(String.valueOf(goalID));
                    }
                }



                UserStore.getInstance(MainApplication.getInstance().getApplicationContext()).getUser().points = Integer.parseInt(points);
                UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;

                UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());

            }

            @Override
            public void onFailure(Throwable t) {

                Log.i("APPDEBUG", "FAILED TO DOWNLOAD POINT TOTALS - " + t.getMessage());

            }
        });

        return "No Points";
    }
}
