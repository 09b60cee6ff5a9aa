/*
 * Shows a fixed list of three outside pet services and opens the chosen one in whichever app
 * handles ACTION_VIEW for its web address. loadServices builds rows from icon, title and address
 * and hands them to ItemListAdapter. onItemClick maps the tapped position back to an address by
 * index, so the row order in loadServices and the cases of the switch must stay aligned.
 */
package kr.ac.lanririo.vision.emr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.adapter.ItemListAdapter;
import kr.ac.lanririo.vision.emr.model.ListItem;
import kr.ac.lanririo.vision.emr.urivet.R;

public class PetServiceActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ItemListAdapter adapter;

    private void loadServices() {
        ArrayList<ListItem> listItems = new ArrayList<>();

        listItems.add(new ListItem(R.drawable.dot_01, "\uac24\ub7ed\uc2dc\ud3ab(\uc628\ub77c\uc778\ubab0)",
                "http://galaxypetmall.com"));
        listItems.add(new ListItem(R.drawable.dot_01, "\ud37c\ube14\ub85c\uadf8(\uc561\uc790\u318d\uc0ac\uc9c4\ucca9)",
                "https://www.publog.co.kr"));
        listItems.add(new ListItem(R.drawable.dot_01, "\ud504\ub86c\uc5d8\ub77c(\uc0ac\uc9c4)", "http://fromella-pet.com"));

        // Make item list adapter
        adapter = new ItemListAdapter(this, listItems);
        // The adapter is built once per onCreate; the list is not changed afterwards.
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_service);

        // Shows the up arrow, which onOptionsItemSelected handles by finishing this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listSetting);
        listView.setOnItemClickListener(this);

        // Load services
        loadServices();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        String website;

        // Positions other than 0 to 2 do nothing. The addresses are written out again here rather
        // than read from the tapped row, so any change to an address has to be made in both
        // places.
        switch (position) {
            case 0:     // Galaxypet
                intent = new Intent(Intent.ACTION_VIEW);
                website = "http://galaxypetmall.com";
                intent.setData(Uri.parse(website));
                startActivity(intent);
                break;

            case 1:     // Publog
                intent = new Intent(Intent.ACTION_VIEW);
                website = "https://www.publog.co.kr";
                intent.setData(Uri.parse(website));
                startActivity(intent);
                break;

            case 2:     // Fromella
                intent = new Intent(Intent.ACTION_VIEW);
                website = "http://fromella-pet.com";
                intent.setData(Uri.parse(website));
                startActivity(intent);
                break;
        }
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
