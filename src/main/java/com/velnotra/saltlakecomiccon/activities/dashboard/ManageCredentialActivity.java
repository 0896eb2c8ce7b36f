/*
 * Shows the device's stored credentials as title rows, rebuilding them on each resume from
 * DataStore. A row click opens ManageCredentialDetail for that credential's key. The new
 * credential button starts ScanQRActivity for a result, and a successful scan opens the same
 * detail screen with the scanned text. Both routes pass the current event ID and the QR value as
 * extras.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.listrows.text.TitleRow;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the credentials stored on this device. A row opens its detail; the new credential button
 * scans a credential's QR code and opens the detail for it, which stores it once the server knows it.
 */
public class ManageCredentialActivity extends DetailViewActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code matched in onActivityResult to recognise the scanner's result.
     */
    private static final int REQUEST_CODE_CREDENTIAL_SCAN = 9001;

    MainApplication mainApplication;
    TextView no_credentials;
    private ListView credentialListView;
    private ListRowAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracking call comes before super.onCreate and needs only the application object, not
        // the layout.
        mainApplication = (MainApplication) getApplication();
        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "manage_credential", "index", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_credential);

        no_credentials = (TextView) findViewById(R.id.no_credentials);
        credentialListView = (ListView) findViewById(R.id.credential_list);
        setupHeader("Manage Credentials");

        // Started for a result so that the scanned text comes back to onActivityResult.
        findViewById(R.id.new_credential_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ScanQRActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CREDENTIAL_SCAN);
            }
        });

        // Empty until onResume fills it, which always runs after onCreate.
        listAdapter = new ListRowAdapter(this);
        credentialListView.setAdapter(listAdapter);
        credentialListView.setOnItemClickListener(this);
    }

    /**
     * Rebuilt on every resume, because the detail screen adds or removes credentials and returns no
     * result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<ListRow> rows = new ArrayList<ListRow>();
        // Rows are built in store order, so a row's position is the same index that
        // getCredentialAtIndex uses on click.
        List<Credential> credentials = DataStore.getInstance(this).getCredentials();
        for (Credential credential : credentials) {
            rows.add(new TitleRow(credential.getName()));
        }
        // With no credentials the empty-state text is shown in place of the list.
        no_credentials.setVisibility(credentials.size() > 0 ? View.GONE : View.VISIBLE);
        listAdapter.setRows(rows);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Correct only while the store's order matches the rows built in the last onResume.
        showCredential(DataStore.getInstance(this).getCredentialAtIndex(position).getKey());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or another request code is ignored; on success the scanner's "QR" extra
        // is the credential's text.
        if (requestCode == REQUEST_CODE_CREDENTIAL_SCAN && resultCode == Activity.RESULT_OK) {
            showCredential(data.getStringExtra("QR"));
        }
    }

    private void showCredential(String credentialQR) {
        Intent intent = new Intent(this, ManageCredentialDetail.class);
        intent.putExtra("eventId", DataStore.getCurrentEventID());
        intent.putExtra("Credential_QR", credentialQR);
        startActivity(intent);
    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public String getTrackingName() {
        return "Manage Credential";
    }
}
