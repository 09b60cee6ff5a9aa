/*
 * Charts the history of one test item for a user as a scrolling line chart of status dots.
 * onCreate reads the user, item index and title from the intent and asks the shared presenter for
 * the user's records. The reply arrives in onRecordsLoaded, which sorts the records, keeps at most
 * six, then runs buildChartEntries, assignDotIcons, extractLabels, loadItemTexts and setupChart in
 * that order. Each step fills fields the next one reads: chartEntries holds one date/status pair
 * per record, labels holds the x-axis dates and itemTexts the y-axis status names. The gesture and
 * selection callbacks only log, apart from clearing highlights when a gesture ends.
 */
package kr.ac.lanririo.vision.emr;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.HistoryItem;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.urivet.R;

/**
 * Registers itself as the chart's gesture and value-selection listener and as the presenter's
 * record callback, so both the chart library and the presenter call back into this instance.
 */
public class GraphActivity extends AppCompatActivity implements OnChartGestureListener, OnChartValueSelectedListener,
        BasePresenter.RecordCallback {
    private LineChart chart;
    private String title;
    private LinearLayout chartLayout;
    private float[] coords = new float[2];
    /**
     * Zero-based position of the character read from each record's result string. It also picks
     * the icon table in assignDotIcons and the label set in loadItemTexts, and defaults to 0 when
     * the intent has no "item" extra.
     */
    private int item;
    /**
     * X-axis date labels, one per chartEntries element and in the same order, so the point at x =
     * i is labelled labels[i].
     */
    private String[] labels;
    /**
     * Y-axis names for status values 0 to 5; the formatter labels a y value of n with
     * itemTexts[n], and slots an item does not use hold empty strings.
     */
    private String[] itemTexts = new String[6];
    /**
     * Records to chart, sorted by date text and cut to the newest six in onRecordsLoaded.
     */
    private ArrayList<ExamResult> entries = new ArrayList<>();
    /**
     * One HistoryItem per record, in record order; buildChartEntries appends to this list rather
     * than replacing it.
     */
    private ArrayList<HistoryItem> chartEntries = new ArrayList<>();
    private User user;

    /**
     * Sizes and styles the chart, then hands it the data, so labels, itemTexts and chartEntries
     * must already be filled. With no records it returns before touching the chart, and the chart
     * keeps its empty state.
     */
    private void setupChart() {
        int entrylen = entries.size();
        if (entrylen == 0) { // there's nothing to show
            return;
        }
        // Each point gets an eighth of the screen width: a 1080-pixel display and 10 records give
        // 1080 / 8 = 135, times 10 = 1350 pixels, wider than the screen, and the wrap-content
        // parent lets the chart extend past it. The integer division runs before the multiply, so
        // any remainder of width / 8 is dropped.
        if (entrylen > 7) { // widen the chart so that it scrolls
            int width = getWindowManager().getDefaultDisplay().getWidth();
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            chartLayout.setLayoutParams(ll);
            LinearLayout.LayoutParams lc = new LinearLayout.LayoutParams(width / 8 * entrylen,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            chart.setLayoutParams(lc);
        }
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false); // no grid background
        chart.getDescription().setEnabled(false); // no description text
        chart.setDragEnabled(true); // enable dragging
        chart.setScaleEnabled(false); // disable scaling
        chart.setPinchZoom(false); // no pinch zoom
        // X axis properties
        XAxis xAxis = chart.getXAxis();
        // Granularity keeps the x axis from labelling fractional positions between the integer
        // point indexes, which have no entry in labels.
        xAxis.setGranularityEnabled(true);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels)); // date labels
        xAxis.setLabelRotationAngle(-45); // rotate labels by 45 degrees
        xAxis.setLabelCount(chartEntries.size() - 1);
        // Y axis properties
        YAxis yAxis = chart.getAxisLeft();
        yAxis.removeAllLimitLines();
        // The fixed range 0 to 6 covers every status that has a name in itemTexts (0 to 5)
        // whatever the data contains, so a given status sits at the same height for every item.
        yAxis.setAxisMaximum(6.0f);
        yAxis.setAxisMinimum(0.0f);
        yAxis.enableGridDashedLine(10.0f, 10.0f, 0.0f);
        yAxis.setDrawZeroLine(true);
        yAxis.setDrawLimitLinesBehindData(true);
        yAxis.setValueFormatter(new IndexAxisValueFormatter(itemTexts)); // text labels
        // One label per itemTexts slot, six in all.
        yAxis.setLabelCount(itemTexts.length);
        // Hide right Y axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        // Hide legend
        chart.getLegend().setEnabled(false);
        // Data is set only after the axes are configured; animateX then reveals the points left to
        // right over one second.
        setChartData();
        chart.animateX(1000); // animate drawing in 1000 milliseconds
    }

    /**
     * The load is asynchronous. The callback is registered before the search so the reply reaches
     * onRecordsLoaded on this activity. user must be non-null, and onCreate reads it from the
     * intent before calling this.
     */
    private void loadResults() {
        BasePresenter manager = MainApp.instance.getManager();
        manager.setRecordCallback(this);
        manager.searchRecords(user.getId(), 0, null, null);
    }

    /**
     * Turns each record into a date/status pair for the chosen item. The result string holds one
     * character per item, and the one at index item becomes a number by subtracting '0': for
     * result "2031" and item 2 the character is '3', so status is 51 - 48 = 3. A non-digit gives a
     * value outside 0 to 9, which no table in assignDotIcons matches.
     */
    private void buildChartEntries() {
        HistoryItem entry;
        int status;
        char result;
        for (ExamResult record : entries) {
            // get requested item from result-string
            result = record.getResult().toCharArray()[item];
            status = result - '0'; // convert digit character to number
            entry = new HistoryItem();
            entry.setDate(record.getDate());
            entry.setStatus(status);
            chartEntries.add(entry);
        }
    }

    /**
     * Chooses a dot drawable for each entry from its item and status, using a separate
     * status-to-dot table per item. Several statuses can share a dot, and item 2 runs in reverse:
     * status 0 gets dot_03 while 3 to 5 get dot_01. A continue in any default branch skips
     * setIcon, so an unmatched item or status leaves that entry's icon as it was. The icon set
     * here is the one setChartData attaches to each point.
     */
    private void assignDotIcons() {
        int status;
        Drawable icon;
        for (HistoryItem entry : chartEntries) {
            status = entry.getStatus();
            icon = null;
            // entries with an unknown item or status get no icon
            switch (item) {
                case 0:
                    switch (status) {
                        case 0:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_01);
                            break;
                        case 1:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_02);
                            break;
                        case 2:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_03);
                            break;
                        default:
                            // This continue applies to the enclosing for loop, not the switch, so
                            // it moves straight to the next entry.
                            continue;
                    }
                    break;
                case 1:
                    switch (status) {
                        case 0:
                        case 1:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_01);
                            break;
                        case 2:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_02);
                            break;
                        case 3:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_03);
                            break;
                        case 4:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_04);
                            break;
                        default:
                            continue;
                    }
                    break;
                case 2:
                    switch (status) {
                        case 0:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_03);
                            break;
                        case 1:
                        case 2:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_02);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_01);
                            break;
                        default:
                            continue;
                    }
                    break;
                case 3:
                    switch (status) {
                        case 0:
                        case 1:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_01);
                            break;
                        case 2:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_03);
                            break;
                        case 3:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_04);
                            break;
                        default:
                            continue;
                    }
                    break;
                case 4:
                    switch (status) {
                        case 0:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_01);
                            break;
                        case 1:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_02);
                            break;
                        case 2:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_03);
                            break;
                        case 3:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_04);
                            break;
                        default:
                            continue;
                    }
                    break;
                case 5:
                    switch (status) {
                        case 0:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_01);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_02);
                            break;
                        case 4:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_03);
                            break;
                        case 5:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_04);
                            break;
                        default:
                            continue;
                    }
                    break;
                case 6:
                    switch (status) {
                        case 0:
                        case 1:
                        case 2:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_01);
                            break;
                        case 3:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_02);
                            break;
                        case 4:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_03);
                            break;
                        case 5:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_04);
                            break;
                        default:
                            continue;
                    }
                    break;
                case 7:
                    switch (status) {
                        case 0:
                        case 1:
                        case 2:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_01);
                            break;
                        case 3:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_02);
                            break;
                        case 4:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_03);
                            break;
                        default:
                            continue;
                    }
                    break;
                case 8:
                    switch (status) {
                        case 0:
                        case 1:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_01);
                            break;
                        case 2:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_03);
                            break;
                        case 3:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_04);
                            break;
                        default:
                            continue;
                    }
                    break;
                case 9:
                    switch (status) {
                        case 0:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_01);
                            break;
                        case 1:
                        case 2:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_02);
                            break;
                        case 3:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_03);
                            break;
                        case 4:
                            icon = ContextCompat.getDrawable(this, R.drawable.dot_04);
                            break;
                        default:
                            continue;
                    }
                    break;
                // Items above 9 skip every entry.
                default:
                    continue;
            }
            entry.setIcon(icon);
        }
    }

    /**
     * Copies each entry's formatted date into labels at the same index, so labels.length equals
     * chartEntries.size() and matches the x values that setChartData assigns.
     */
    private void extractLabels() {
        labels = new String[chartEntries.size()];
        HistoryItem entry;
        for (int i = 0; i < chartEntries.size(); i++) {
            entry = chartEntries.get(i);
            labels[i] = entry.getFormattedDate();
        }
    }

    /**
     * Fills all six itemTexts slots with the status names for the current item; slot n names
     * status n. Items with fewer statuses pad the remaining slots with empty strings, so those y
     * levels show no text. For any item outside 0 to 9 the array is left unchanged.
     */
    private void loadItemTexts() {
        switch (item) {
            case 0:
                itemTexts[0] = getString(R.string.result_item01_1);
                itemTexts[1] = getString(R.string.result_item01_2);
                itemTexts[2] = getString(R.string.result_item01_3);
                itemTexts[3] = "";
                itemTexts[4] = "";
                itemTexts[5] = "";
                break;
            case 1:
                itemTexts[0] = getString(R.string.result_item02_1);
                itemTexts[1] = getString(R.string.result_item02_2);
                itemTexts[2] = getString(R.string.result_item02_3);
                itemTexts[3] = getString(R.string.result_item02_4);
                itemTexts[4] = getString(R.string.result_item02_5);
                itemTexts[5] = "";
                break;
            case 2:
                itemTexts[0] = getString(R.string.result_item03_1);
                itemTexts[1] = getString(R.string.result_item03_2);
                itemTexts[2] = getString(R.string.result_item03_3);
                itemTexts[3] = getString(R.string.result_item03_4);
                itemTexts[4] = getString(R.string.result_item03_5);
                itemTexts[5] = getString(R.string.result_item03_6);
                break;
            case 3:
                itemTexts[0] = getString(R.string.result_item04_1);
                itemTexts[1] = getString(R.string.result_item04_2);
                itemTexts[2] = getString(R.string.result_item04_3);
                itemTexts[3] = getString(R.string.result_item04_4);
                itemTexts[4] = "";
                itemTexts[5] = "";
                break;
            case 4:
                itemTexts[0] = getString(R.string.result_item05_1);
                itemTexts[1] = getString(R.string.result_item05_2);
                itemTexts[2] = getString(R.string.result_item05_3);
                itemTexts[3] = getString(R.string.result_item05_4);
                itemTexts[4] = "";
                itemTexts[5] = "";
                break;
            case 5:
                itemTexts[0] = getString(R.string.result_item06_1);
                itemTexts[1] = getString(R.string.result_item06_2);
                itemTexts[2] = getString(R.string.result_item06_3);
                itemTexts[3] = getString(R.string.result_item06_4);
                itemTexts[4] = getString(R.string.result_item06_5);
                itemTexts[5] = getString(R.string.result_item06_6);
                break;
            case 6:
                itemTexts[0] = getString(R.string.result_item07_1);
                itemTexts[1] = getString(R.string.result_item07_2);
                itemTexts[2] = getString(R.string.result_item07_3);
                itemTexts[3] = getString(R.string.result_item07_4);
                itemTexts[4] = getString(R.string.result_item07_5);
                itemTexts[5] = getString(R.string.result_item07_6);
                break;
            case 7:
                itemTexts[0] = getString(R.string.result_item08_1);
                itemTexts[1] = getString(R.string.result_item08_2);
                itemTexts[2] = getString(R.string.result_item08_3);
                itemTexts[3] = getString(R.string.result_item08_4);
                itemTexts[4] = getString(R.string.result_item08_5);
                itemTexts[5] = "";
                break;
            case 8:
                itemTexts[0] = getString(R.string.result_item09_1);
                itemTexts[1] = getString(R.string.result_item09_2);
                itemTexts[2] = getString(R.string.result_item09_3);
                itemTexts[3] = getString(R.string.result_item09_4);
                itemTexts[4] = "";
                itemTexts[5] = "";
                break;
            case 9:
                itemTexts[0] = getString(R.string.result_item10_1);
                itemTexts[1] = getString(R.string.result_item10_2);
                itemTexts[2] = getString(R.string.result_item10_3);
                itemTexts[3] = getString(R.string.result_item10_4);
                itemTexts[4] = getString(R.string.result_item10_5);
                itemTexts[5] = "";
                break;
            default:
                break;
        }
    }

    /**
     * Builds one line series in which point i sits at x = i and y = the entry's status and carries
     * the entry's icon. For three entries with statuses 2, 0 and 1 the points are (0,2), (1,0) and
     * (2,1). x is the list index, not a date, which is why the axis looks up labels by that same
     * index.
     */
    private void setChartData() {
        HistoryItem entry;
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < chartEntries.size(); i++) {
            entry = chartEntries.get(i);
            Entry value =
                    new Entry(i, entry.getStatus(), entry.getIcon());
            yVals.add(value);
        }
        // create a dataset and give it a label
        LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
        // Each point draws its icon, numeric values are hidden, and the area under the line is
        // filled red at alpha 65 of 255.
        set1.setDrawIcons(true);
        set1.setFillAlpha(65);
        set1.setFillColor(Color.RED);
        set1.setColor(Color.BLACK);
        set1.setCircleColor(Color.BLACK);
        set1.setLineWidth(3f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawFilled(true);
        set1.setFormLineWidth(1f);
        set1.setFormSize(15f);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(dataSets);
        chart.setData(data);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);
        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            chart.highlightValues((Highlight[]) null);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Logs the selected point and the chart's visible and data ranges; nothing else reacts to a
     * selection.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOWHIGH",
                "low: " + chart.getLowestVisibleX() + ", high: "
                        + chart.getHighestVisibleX());
        Log.i("MIN MAX",
                "xmin: " + chart.getXChartMin() + ", xmax: "
                        + chart.getXChartMax() + ", ymin: "
                        + chart.getYChartMin() + ", ymax: "
                        + chart.getYChartMax());
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartFling(MotionEvent me, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    /**
     * Reads the intent extras before starting the load, since loadResults uses user and the later
     * build steps use item. Nothing is drawn until onRecordsLoaded runs.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Get intent extras
        Intent caller = getIntent();
        user = caller.getParcelableExtra("user");
        // Without an "item" extra, the first character of each result string is charted.
        item = caller.getIntExtra("item", 0);
        title = caller.getStringExtra("title");
        setTitle(title);
        chart = (LineChart) findViewById(R.id.chart);
        chartLayout = (LinearLayout) findViewById(R.id.layoutChart);
        loadResults();
    }

    /**
     * The action-bar up arrow closes this screen rather than navigating to a parent activity.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Single-record loads are ignored; only the list callback drives the chart.
     */
    @Override public void onRecordLoaded(ExamResult record) {}

    /**
     * Sorts the records ascending by date text, keeps at most the last six, then runs the build
     * steps. Order matters: buildChartEntries fills chartEntries, which assignDotIcons and
     * extractLabels read, and setupChart needs labels and itemTexts already built.
     */
    @Override public void onRecordsLoaded(ArrayList<ExamResult> records) {
        Collections.sort(records, new EntryComparator());
        // The condition compares two equal literals, so more than six records are always cut to
        // the last six in sorted order, the newest.
        if ("URIVET".equals("URIVET") && records.size() > 6) {
            // show only the newest 6 records in URIVET
            ArrayList<ExamResult> newRecords = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                // Takes the last six positions: with nine records i runs 0 to 5 and picks indexes
                // 3 to 8.
                newRecords.add(records.get(records.size() - 6 + i));
            }
            entries = newRecords;
        } else {
            entries = records;
        }
        buildChartEntries();
        assignDotIcons();
        extractLabels();
        loadItemTexts();
        setupChart();
    }

    /**
     * Load errors are ignored, so the chart stays empty.
     */
    @Override public void onError(int status, String message) {}
    /**
     * Raw Comparator that casts both arguments to ExamResult; it is used only on the records list
     * in onRecordsLoaded.
     */
    class EntryComparator implements Comparator {

        @Override public int compare(Object o1, Object o2) {
            return compareEntries((ExamResult)o1, (ExamResult)o2);
        }

        /**
         * Compares the date text as plain strings, character by character. The result is
         * chronological only when the text puts larger units first in fixed-width fields.
         */
        public int compareEntries(ExamResult s1, ExamResult s2) {
            return s1.getDateText().compareTo(s2.getDateText());
        }
    }
}
