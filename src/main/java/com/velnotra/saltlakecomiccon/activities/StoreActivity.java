/*
 * Shows the reward store for the current event. On creation it displays the cached point total,
 * then starts two asynchronous Retrofit requests against the same base URL: one fills the product
 * list, the other refreshes the point balance and the completed goals. The points callback writes
 * the new balance into the application singleton and persists it through UserStore, and onResume
 * redraws the label from that same shared total. The store button opens a purchase page in the
 * browser, keyed with the same MD5 value that the points request sends.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.api.GoalsAPI;
import com.velnotra.saltlakecomiccon.listadapters.ProductAdapter;
import com.velnotra.saltlakecomiccon.model.RewardProduct;
import com.velnotra.saltlakecomiccon.store.UserStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class StoreActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String BASE_URL = "https://purchase.rewards.example";
    public static final String TAG = "StoreActivity";
    private Button backButton;
    private Button storeButton;
    TextView pointTotal;


    ListView product_table;
    ArrayList<RewardProduct> products;

    public static final int SELECT_EVENT_REQUEST_CODE = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);


        backButton = (Button)findViewById(R.id.store_back);
        storeButton = (Button)findViewById(R.id.store_button);


        pointTotal = (TextView)findViewById(R.id.total_points);

        // Shows the cached total at once so the label is never blank while the points request is
        // in flight; zero or a negative total reads "No Points".
        if (MainApplication.getInstance().point_total > 0) {
            pointTotal.setText(MainApplication.getInstance().point_total + " Points");
        } else {
            pointTotal.setText("No Points");
        }


        backButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);

        products = new ArrayList<RewardProduct>();


        //GET PRODUCT LIST
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String current_event_id = MainApplication.getInstance().current_event_id;


        GoalsAPI.GetProduct get_prod = retrofit.create(GoalsAPI.GetProduct.class);
        get_prod.getProducts(current_event_id).enqueue(new Callback<List<Map<String, Object>>>() {
            @Override
            public void onResponse(Response<List<Map<String, Object>>> response, Retrofit retrofit) {


                // A null body leaves the product list empty and no adapter is attached, so the
                // list view shows nothing.
                if (response.body() == null) {
                    return;
                }
                for (int i = 0; i < response.body().size(); ++i) {
                    Map<String,Object> prodMap = response.body().get(i);
                    // Each element of the response wraps the product fields under the "Product"
                    // key, and only that inner map is handed to RewardProduct.
                    Map<String,Object> prod = (Map<String,Object>)prodMap.get("Product");
                    RewardProduct rp = new RewardProduct(prod);

                    products.add(rp);
                }

                // The adapter is attached only after every product has been parsed, so the list is
                // filled in one step.
                product_table = (ListView) findViewById(R.id.reward_product_table);
                ArrayList<RewardProduct> prods = products;
                ProductAdapter productAdapter = new ProductAdapter(getApplicationContext(), prods);
                product_table.setAdapter(productAdapter);


            }

            @Override
            public void onFailure(Throwable t) {
                Log.i("REWARDSDEBUG", "FAILED TO DOWNLOAD PRODUCTS - " + t.getMessage());
            }
        });





        //GET POINT TOTAL
        Retrofit retrofit2 = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String uid = MainApplication.getInstance().user_id;
        String user_id = uid;
        String salt = "SECRET_KEY_PLACEHOLDER";

        // The key is the user id on both sides of the salt, hashed by the application's MD5
        // helper; for uid "42" the hashed input is "42" + salt + "42". onClick derives the same
        // key for the purchase link.
        String key = uid + salt + uid;
        key = MainApplication.getInstance().MD5(key);

        GoalsAPI.GetPoints get_points = retrofit2.create(GoalsAPI.GetPoints.class);
        get_points.getPoints(user_id, current_event_id, key).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {

                Map<String, Object> resp = response.body();
                if (resp == null) {
                    return;
                }

                // The balance arrives as a string. Integer.parseInt throws NumberFormatException
                // if it is not numeric, and then nothing below runs.
                String balance = (String) resp.get("balance");
                ArrayList<Map<String, String>> completed = (ArrayList<Map<String, String>>) resp.get("complete");

                MainApplication.getInstance().point_total = Integer.parseInt(balance);

                if (MainApplication.getInstance().point_total > 0) {
                    pointTotal.setText(MainApplication.getInstance().point_total + " Points");
                } else {
                    pointTotal.setText("No Points");
                }

                // A missing "complete" list is covered by the null check in the loop condition, so
                // no goals are added.
                for (int i = 0; completed != null && i < completed.size(); ++i) {
                    Map<String, String> goal = completed.get(i);
                    // Parsing the id and turning it back into a string normalises it, so "007" and
                    // "7" both become "7" and the contains check treats them as the same goal.
                    int id = Integer.parseInt(goal.get("id"));

                    if (!MainApplication.getInstance().completed_goals.contains(String.valueOf(id))) {
                        MainApplication.getInstance().completed_goals.add(String.valueOf(id));
                    }
                }

                // The stored user gets the same balance and the application's completed_goals list
                // itself, and is then saved through UserStore.
                UserStore.getInstance(MainApplication.getInstance().getApplicationContext()).getUser().points = Integer.parseInt(balance);
                UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;
                UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());
            }

            @Override
            public void onFailure(Throwable t) {
                Log.i("REWARDSDEBUG", "FAILED TO DOWNLOAD POINT TOTALS - " + t.getMessage());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws from the shared total each time the screen returns to the foreground, using the
        // same rule as onCreate.
        if (MainApplication.getInstance().point_total > 0) {
            pointTotal.setText(MainApplication.getInstance().point_total + " Points");
        } else {
            pointTotal.setText("No Points");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            StoreActivity.this.finish();
        }
        if (v == storeButton) {

            String uid = MainApplication.getInstance().user_id;
            String user_id = uid;
            String salt = "SECRET_KEY_PLACEHOLDER";

            String key = uid + salt + uid;
            key = MainApplication.getInstance().MD5(key);

            // For uid "42" this gives BASE_URL +
            // "/share_rewards/sample_event?key=<hash>&user_id=42", opened by whatever app handles
            // ACTION_VIEW for that URL.
            String purchaseUrl = BASE_URL + "/share_rewards/sample_event?key=" + key + "&user_id=" + user_id;

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(purchaseUrl));
            startActivity(browserIntent);

        }

    }

}
