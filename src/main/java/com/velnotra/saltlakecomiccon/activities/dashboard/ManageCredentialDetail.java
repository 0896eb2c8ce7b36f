/*
 * Shows the products attached to one credential and lets the user add or remove them through a
 * remote RFID shop service keyed by the credential's QR value. onCreate starts a lookup whose
 * response, handled in JSONLoaded, fills the credential name and colour swatch, stores the
 * credential locally if its key is new, and builds one list row per product. Adding starts
 * ScanQRActivity; its result reaches onActivityResult, which sends an add request. Tapping a row
 * asks for confirmation and sends a remove request. Each request shows a blocking progress dialog
 * that either callback hides, and a successful add or remove triggers a fresh lookup.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.listrows.text.TitleRow;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManageCredentialDetail extends DetailViewActivity implements JSONNetworkListener, AdapterView.OnItemClickListener {
    /**
     * Request code for the scan activity, checked in onActivityResult so only that activity's
     * result starts an add.
     */
    private static final int REQUEST_CODE_PRODUCT_SCAN = 9002;

    /**
     * The three request ids are matched by prefix in JSONLoaded and JSONError to pick the branch
     * that handles each response.
     */
    private static final String REQUEST_ID_QR_LOOKUP = "REQUEST_ID_QR_LOOKUP";
    private static final String REQUEST_ID_PRODUCT_ADD = "REQUEST_ID_PRODUCT_ADD";
    private static final String REQUEST_ID_PRODUCT_REMOVE = "REQUEST_ID_PRODUCT_REMOVE";

    String event_id;
    /**
     * QR value of the credential, read from the "Credential_QR" extra; it is used in the list and
     * add URLs and as the key for local removal.
     */
    String Credential_QR;
    DetailHeaderView detailHeader;
    MainApplication mainApplication;
    private ProgressDialog progressDialog;
    private static final String TAG = "ManageCredentialDetailActivity";
    TextView no_products;
    TextView productName;
    View productColor;
    EventStyle style;
    /**
     * Raw lookup response; the nested "credential" map's "Product" entry is what goes into
     * credential.
     */
    Map<String, Object> results;
    Map<String, Object> credential;
    /**
     * Product entries from the latest lookup, in the same order as the list rows, so a row
     * position indexes straight into this list; null until a map response arrives.
     */
    List<Map<String, Object>> products;
    private ListView productListView;
    private ListRowAdapter listAdapter;
    /**
     * Code returned by the last product scan; it becomes the last path segment of the add URL and
     * is kept across instance state saves.
     */
    private String lastQR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i("************", "MANAGE CREDENTIAL DETAIL ACTIVITY!!!!!!!!");
        mainApplication = (MainApplication) getApplication();
        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "manage_credential", "view", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_credential_detail);
        event_id = getIntent().getStringExtra("eventId");
        Credential_QR = getIntent().getStringExtra("Credential_QR");
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);

        detailHeader = (DetailHeaderView) findViewById(R.id.headerView);
        no_products = (TextView) findViewById(R.id.no_products);
        productName = (TextView) findViewById(R.id.credential_name);
        productColor = findViewById(R.id.credential_color);
        productListView = (ListView) findViewById(R.id.credential_product_list);
        setupHeader("Manage Credential");

        detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        Button add_product = (Button) findViewById(R.id.add_product_button);

        add_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ScanQRActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUCT_SCAN);

            }
        });
        Button removeCredential = (Button) findViewById(R.id.new_credential_button);

        removeCredential.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the credential only from the local DataStore, with no network request,
                // then closes the screen.
                DataStore.getInstance(getApplicationContext()).removeCredential(Credential_QR,getApplicationContext());

                finish();

            }
        });


        // The lookup response is handled in JSONLoaded, where setupRows writes into listAdapter,
        // so the adapter set up below has to exist before that response is processed.
        lookUpCredential();
        listAdapter = new ListRowAdapter(this);
        productListView.setAdapter(listAdapter);
        productListView.setOnItemClickListener(this);

    }
    /**
     * Builds one TitleRow per product from the nested "Product" map's "name", then shows the
     * empty-state text when products is null or has zero entries; for example two products give
     * two rows and hide no_products.
     */
    private void setupRows() {
        List<ListRow> rows = new ArrayList<ListRow>();
        if (products != null) {
            for (Map<String, Object> product : products) {
                Map<String, Object> prod = (Map<String, Object>) product.get("Product");
                Log.i("Product Details:",prod.toString());
                rows.add(new TitleRow(prod.get("name").toString()));
            }

        }
        if (products != null && products.size() > 0) {
            no_products.setVisibility(View.GONE);
        } else {
            no_products.setVisibility(View.VISIBLE);
        }



        // Replacing all rows at once means a refresh after add or remove drops rows for products
        // the server no longer lists.
        listAdapter.setRows(rows);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Confirm");

        alertDialog.setMessage("Are you sure you want to remove this product from this credential?");

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes, Remove", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showLoadingDialog();

                // The row position maps to products.get(position) because setupRows added rows in
                // list order; the entry's "OrderProduct" id names the link to remove, e.g. id 57
                // gives ".../mobile_remove_product/57/".
                Map<String, Object> orderProduct = (Map<String, Object>) products.get(position).get("OrderProduct");
                // The listener is registered before each request so the response comes back to
                // JSONLoaded or JSONError on this activity.
                JSONNetworkLoader.getInstance().registerListener(ManageCredentialDetail.this);
                String url = "https://shop.example/RFID/mobile_remove_product/" + orderProduct.get("id") + "/" ;
                JSONNetworkLoader.getInstance().executeGet(getContainerTag(), REQUEST_ID_PRODUCT_REMOVE, url);

            }
        });
        // Choosing "No, Keep It" only closes the dialog and sends nothing.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No, Keep It", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();

    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        // Stores lastQR so the last scanned code is restored by onRestoreInstanceState if the
        // activity is recreated.
        savedInstanceState.putString("LAST_QR",lastQR);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lastQR = savedInstanceState.getString("LAST_QR");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PRODUCT_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK scan reaches this point; a cancelled scan leaves lastQR
                // unchanged and sends no add request.
                lastQR = data.getStringExtra("QR");
                Log.i("LAST QR:", lastQR);
                addProduct();

            }
        }

    }

    @Override
    public void backClicked() {
        // Returns RESULT_CANCELED with an empty intent to whatever started this screen.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, PurchaseDetailActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }
    /**
     * A new non-cancelable dialog is created per request, and the field then points to the newest
     * one; hideProgressDialog dismisses it and clears the field, so callers hide first before
     * showing another.
     */
    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }
    /**
     * The null check makes repeated calls harmless, such as when a callback arrives with no dialog
     * showing.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    private void addProduct() {
        showLoadingDialog();
        JSONNetworkLoader.getInstance().registerListener(this);
        // The add URL joins the credential QR and the scanned code, e.g. QR "A1" and scan "P9"
        // give ".../mobile_add_product/A1/P9/".
        String url = "https://shop.example/RFID/mobile_add_product/" + Credential_QR +"/" + lastQR + "/";
        JSONNetworkLoader.getInstance().executeGet(getContainerTag(), REQUEST_ID_PRODUCT_ADD, url);
    }
    private void lookUpCredential() {
        // Clearing products before the request means a lookup that returns no map leaves the list
        // empty instead of showing stale rows.
        products = null;
        showLoadingDialog();
        JSONNetworkLoader.getInstance().registerListener(this);
        String url = "https://shop.example/RFID/mobile_list_products/" + Credential_QR + "/";
        JSONNetworkLoader.getInstance().executeGet(getContainerTag(), REQUEST_ID_QR_LOOKUP, url);
    }
    @Override
    public void JSONLoaded(String requestId, Object json) {

        // The dialog is hidden first, because a successful add or remove calls lookUpCredential,
        // which shows a fresh one.
        hideProgressDialog();
        if (requestId != null && requestId.startsWith(REQUEST_ID_PRODUCT_ADD)) {
            // Add and remove responses are a bare number; only a value equal to 1 (for example
            // 1.0) counts as success, and any other number shows the "Sorry" dialog.
            Double result = (Double) json;
            if (result == 1) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Success");
                alertDialog.setMessage("The product was added to your credential!");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
                // A successful add starts a new lookup so the list reflects the server's current
                // products.
                lookUpCredential();

            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Sorry");
                alertDialog.setMessage("The product could not be added.");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }

        } else if (requestId != null && requestId.startsWith(REQUEST_ID_PRODUCT_REMOVE)) {
            Double result = (Double) json;
            if (result == 1) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Success");
                alertDialog.setMessage("The product was removed from this credential.");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
                // As with add, a successful removal reloads the product list from the server.
                lookUpCredential();

            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Sorry");
                alertDialog.setMessage("The product could not be removed.");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }

        } else if (requestId != null && requestId.startsWith(REQUEST_ID_QR_LOOKUP)) {
            // A non-map lookup response clears the rows, as products is still null.
            if (json instanceof Map) {
                results = (Map<String, Object>) json;
                // The lookup map is expected to carry "credential" (with a nested "Product" map
                // holding "name"), "key", "shortkey", "color" and "products".
                Map<String, Object> credentialResult = (Map<String, Object>) results.get("credential");
                this.credential = (Map<String, Object>) credentialResult.get("Product");
                productName.setText(this.credential.get("name").toString());
                Log.i("CREDENTIAL", this.credential.toString());
                String color = (String) results.get("color");
                Credential newCredential = new Credential();
                newCredential.setName(this.credential.get("name").toString());
                newCredential.setKey(results.get("key").toString());
                newCredential.setShortname(results.get("shortkey").toString());
                // Scans every stored credential for the same key, so a credential is saved to
                // DataStore only the first time its key is seen, not on every reload.
                boolean exists = false;
                for (Credential credential : DataStore.getInstance(this).getCredentials()) {
                    if (credential.getKey().equals(newCredential.getKey())) {
                        exists = true;
                    }
                }
                if (exists == false) {
                    DataStore.getInstance(this).addCredential(newCredential,getApplicationContext());
                }
                products = (List<Map<String, Object>>) results.get("products");
                Log.i("PRODUCTS","Total Products: " + products.size());
                // Maps the colour name to the swatch: white, purple, green, red, yellow and blue
                // get matching colours, and any other name falls back to light grey; purple uses a
                // hex value as Color has no constant for it.
                if (color.equals("white")) {
                    productColor.setBackgroundColor(Color.WHITE);
                } else if (color.equals("purple")) {
                    productColor.setBackgroundColor(Color.parseColor("#800080"));
                } else if (color.equals("green")) {
                    productColor.setBackgroundColor(Color.GREEN);
                } else if (color.equals("red")) {
                    productColor.setBackgroundColor(Color.RED);
                } else if (color.equals("yellow")) {
                    productColor.setBackgroundColor(Color.YELLOW);
                } else if (color.equals("blue")) {
                    productColor.setBackgroundColor(Color.BLUE);
                } else {
                    productColor.setBackgroundColor(Color.LTGRAY);
                }
            }
            // This runs for every lookup response, including ones that are not a map, so the list
            // and empty-state text are updated either way.
            setupRows();

        }

    }

    @Override
    public void JSONError(String requestId, String error) {
        hideProgressDialog();
        // Add or remove failures show a toast such as "Sorry, the product could not be removed.
        // Please try again." and keep the screen open.
        if (requestId != null && (requestId.startsWith(REQUEST_ID_PRODUCT_ADD) || requestId.startsWith(REQUEST_ID_PRODUCT_REMOVE))) {
            Toast.makeText(getApplicationContext(), "Sorry, the product could not be " + (requestId.startsWith(REQUEST_ID_PRODUCT_ADD) ? "added" : "removed") + ". Please try again.", Toast.LENGTH_LONG).show();
            return;
        }
        // Any other failure, including a failed lookup, is reported as a credential not found, and
        // the screen closes.
        Toast.makeText(getApplicationContext(), "Sorry, this credential was not found. Please try again.", Toast.LENGTH_LONG).show();
        finish();

    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * This tag is passed as the container tag with every request made here.
     */
    @Override
    public String getContainerTag() {
        return TAG;
    }

    @Override
    public String getTrackingName() {
        return "Manage Credential Detail";
    }
}
