/*
 * Shows a grid of strip items built from the R.array.strip names, each paired by index with a
 * local icon, and opens StripDetailActivity for the tapped cell with its position. The up arrow in
 * the action bar closes the screen.
 */
package kr.ac.lanririo.vision.emr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.adapter.GridAdapter;
import kr.ac.lanririo.vision.emr.model.ListItem;
import kr.ac.lanririo.vision.emr.urivet.R;

public class DetailActivity extends AppCompatActivity {

    private GridAdapter stripAdapter;
    /**
     * Icons are paired with R.array.strip by index, so this array needs at least as many entries
     * as that string array; ten entries cover up to ten names.
     */
    private int[] stripIcons = new int[]{
            R.drawable.icon_strip_01
            , R.drawable.icon_strip_02
            , R.drawable.icon_strip_03
            , R.drawable.icon_strip_04
            , R.drawable.icon_strip_05
            , R.drawable.icon_strip_06
            , R.drawable.icon_strip_07
            , R.drawable.icon_strip_08
            , R.drawable.icon_strip_09
            , R.drawable.icon_strip_10
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_strip_grid);
        GridView gridView = findViewById(R.id.gridView);
        ArrayList<ListItem> list = new ArrayList<>();
        String[] listString = getResources().getStringArray(R.array.strip);

        // With more than ten names, stripIcons[i] throws ArrayIndexOutOfBoundsException; with
        // fewer, the extra icons go unused.
        for (int i = 0; i < listString.length; i++) list.add(new ListItem(stripIcons[i], listString[i]));

        stripAdapter = new GridAdapter(this, list);
        gridView.setAdapter(stripAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DetailActivity.this, StripDetailActivity.class);
                // The extra is the zero-based grid position, which equals the index into
                // R.array.strip; tapping the third cell sends 2.
                intent.putExtra("pad_number", position);
                startActivity(intent);
            }
        });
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
