/*
 * Collects an email address and an order number and returns them as RESULT_OK extras to the
 * activity that started it, then closes. The back button closes without a result. It extends
 * DetailViewActivity, which reads the event style in onCreate, and calls setupHeader with a fixed
 * title after inflating its own layout so that the header view can be found.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velnotra.saltlakecomiccon.R;

/**
 * This activity allows a user to enter an email and order number that can be used to lookup
 * the order.
 */
public class FindOrderActivity extends DetailViewActivity implements View.OnClickListener {

    private EditText emailEditText;
    private EditText orderNumberEditText;
    private Button findOrderButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set after super.onCreate, and setupHeader below must come after it.
        setContentView(R.layout.activity_find_order);

        this.emailEditText = (EditText)findViewById(R.id.emailAddressEditText);
        this.orderNumberEditText = (EditText)findViewById(R.id.orderNumberEditText);
        this.findOrderButton = (Button)findViewById(R.id.findOrderButton);
        this.findOrderButton.setOnClickListener(this);

        setupHeader("Lookup Order");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Every click runs findOrder; the find button is the only view registered with this
        // listener.
        findOrder();
    }

    private void findOrder() {
        String emailAddress =  this.emailEditText.getText().toString();
        String orderNumber = this.orderNumberEditText.getText().toString();
        // Both texts are returned exactly as typed, even when empty; the caller has to read the
        // "emailAddress" and "orderNumber" keys.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("emailAddress", emailAddress);
        resultIntent.putExtra("orderNumber", orderNumber);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void backClicked() {
        // No result is set here, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public String getTrackingName() {
        // Constant screen name required by DetailViewActivity.
        return "LookupOrder";
    }

}
