/*
 * Shows a three-row contact list (phone, homepage, email) and turns a tap on a row into an Android
 * intent for dialing, browsing or mailing. onCreate binds the ListView, then populateList fills
 * it, and onItemClick relies on the row order set in populateList, so the two must change
 * together. The action bar's up arrow closes the screen.
 */
package kr.ac.lanririo.vision.emr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.adapter.ItemListAdapter;
import kr.ac.lanririo.vision.emr.model.ListItem;
import kr.ac.lanririo.vision.emr.urivet.R;

public class CustomerCenterActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ItemListAdapter adapter;

    /**
     * Row order here defines the positions onItemClick switches on: 0 phone, 1 homepage, 2 email;
     * the same string resources feed both the displayed text and the intents.
     */
    private void populateList() {
        ArrayList<ListItem> list = new ArrayList<>();
        list.add(new ListItem(R.drawable.ic_phone
                , getString(R.string.customer_phone)
                , getString(R.string.cs_phone_number)));
        list.add(new ListItem(R.drawable.ic_home
                , getString(R.string.customer_homepage)
                , getString(R.string.cs_homepage)));
        list.add(new ListItem(R.drawable.ic_email
                , getString(R.string.customer_email)
                , getString(R.string.cs_email)));
        adapter = new ItemListAdapter(this, list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_center);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be assigned before populateList runs, because populateList calls setAdapter on it.
        listView = findViewById(R.id.listSetting);
        listView.setOnItemClickListener(this);
        populateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        switch (position) {
            case 0:
                // ACTION_CALL dials at once and needs the CALL_PHONE permission, otherwise
                // startActivity throws SecurityException; without it the dialer opens with the number.
                intent = new Intent(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                        Uri.parse("tel:" + getString(R.string.cs_phone_number)));
                break;
            case 1:
                intent = new Intent(Intent.ACTION_VIEW);
                // The homepage string needs a scheme such as http so a browser can resolve it; if
                // no app handles the intent, startActivity throws ActivityNotFoundException.
                intent.setData(Uri.parse(getString(R.string.cs_homepage)));
                break;
            case 2:
                Uri uri = Uri.parse("mailto:" + getString(R.string.cs_email));
                // SENDTO with a mailto URI limits the choice to email apps and fills in the
                // recipient.
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
                return;
            // Any position beyond the three rows starts nothing.
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
