package kr.ac.lanririo.vision.emr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ListView;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.GraphActivity;
import kr.ac.lanririo.vision.emr.MainApp;
import kr.ac.lanririo.vision.emr.TakePictureResultActivity;
import kr.ac.lanririo.vision.emr.adapter.RecordAdapter;
import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.urivet.R;

/**
 * A pet's test history, newest first. A row opens its result; the header holds one button per pad
 * of R.array.strip, each opening that pad's chart.
 */
public class ResultActivity extends AppCompatActivity implements BasePresenter.RecordCallback,
        AdapterView.OnItemClickListener {

    private User user;
    private ListView listView;
    private RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        user = getIntent().getParcelableExtra("user");
        if (user == null) {
            finish();
            return;
        }
        setTitle(user.getName());

        listView = (ListView) findViewById(R.id.listHistory);
        listView.addHeaderView(createPadButtons(), null, false);
        listView.setOnItemClickListener(this);

        // every result of the pet (count 0), newest first
        BasePresenter manager = MainApp.instance.getManager();
        manager.setRecordCallback(this);
        manager.searchRecords(user.getId(), 0, null, null);
    }

    /**
     * One button per pad; a button opens the pad's chart with "item" = the pad index.
     */
    private View createPadButtons() {
        String[] pads = getResources().getStringArray(R.array.strip);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(5);
        for (int i = 0; i < pads.length; i++) {
            final int pad = i;
            final String title = pads[i];
            Button button = new Button(this);
            button.setText(title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ResultActivity.this, GraphActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("item", pad);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });
            // equal-width columns, so that all ten fit on a narrow screen
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            grid.addView(button, params);
        }
        return grid;
    }

    @Override
    public void onRecordsLoaded(ArrayList<ExamResult> records) {
        adapter = new RecordAdapter(records, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRecordLoaded(ExamResult record) {
    }

    @Override
    public void onError(int code, String message) {
        Log.d("ResultActivity", String.valueOf(message));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // rows come after the header
        int row = position - listView.getHeaderViewsCount();
        if (adapter == null || row < 0 || row >= adapter.getCount()) return;

        Intent intent = new Intent(this, TakePictureResultActivity.class);
        intent.putExtra("result", adapter.getRecord(row).getResult());
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
