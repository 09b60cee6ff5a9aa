package kr.ac.lanririo.vision.emr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.db.EmrDatabase;
import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.ui.ResultActivity;
import kr.ac.lanririo.vision.emr.urivet.R;

/** Job 13: a pet's test history from its page, a row's result screen and a pad's chart. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void historyListsResultsNewestFirstAndChartsAPadOverTheLastSixDates() throws Exception {
        User pet = AppTestSupport.storePet("초코", "0", "말티즈@소형", "소형", "2020-03-04", "5", "1");
        String[] grades = {"0000000000", "1111111111", "2222222222", "3333333333", "1234512345",
                "0123401234", "2102102102"};
        for (int i = 0; i < grades.length; i++) {
            addResult(pet, grades[i], "2024-0" + (i + 1) + "-15 10:00:00");
        }
        ResultActivity history = openHistory(pet);
        ListView list = history.findViewById(R.id.listHistory);

        // header of pad buttons, then one row per result: number, date, null/doubt/abnormal/normal
        assertEquals(8, list.getCount());
        String newest = texts(list.getAdapter().getView(1, null, list));
        assertTrue(newest, newest.startsWith("7번째|July 15, 2024") && newest.endsWith("|5|2|3|0|"));
        String oldest = texts(list.getAdapter().getView(7, null, list));
        assertTrue(oldest, oldest.startsWith("1번째|January 15, 2024") && oldest.endsWith("|9|0|1|0|"));

        shadowOf(list).performItemClick(1);
        Intent row = shadowOf(history).getNextStartedActivity();
        assertEquals(TakePictureResultActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("2102102102", row.getStringExtra("result"));
        assertFalse(Robolectric.buildActivity(TakePictureResultActivity.class, row).setup().get().isFinishing());

        // all ten pad buttons lie on the narrow (320 dp) test screen
        ViewGroup padButtons = (ViewGroup) list.getChildAt(0);
        assertEquals(10, padButtons.getChildCount());
        for (int i = 0; i < 10; i++) {
            View button = padButtons.getChildAt(i);
            assertTrue(i + ": " + button.getRight(), button.getWidth() > 0 && button.getRight() <= list.getWidth());
        }

        // pad 2 (specific gravity): 0 is abnormal, 1 and 2 doubtful, 3 to 5 the null level
        LineChart chart = openChart(history, 2);
        assertEquals(list.getWidth(), chart.getWidth());
        ILineDataSet dots = ((LineData) ReflectionHelpers.getField(chart, "data")).getDataSets().get(0);
        int[] digits = {1, 2, 3, 3, 2, 0};
        int[] colours = {R.drawable.dot_02, R.drawable.dot_02, R.drawable.dot_01, R.drawable.dot_01,
                R.drawable.dot_02, R.drawable.dot_03};
        int[] names = {R.string.result_item03_1, R.string.result_item03_2, R.string.result_item03_3,
                R.string.result_item03_4};
        assertEquals(6, dots.getEntryCount());
        for (int i = 0; i < 6; i++) {
            Entry dot = dots.getEntryForIndex(i);
            assertEquals(digits[i], dot.getY(), 0f);
            assertEquals(colours[i], shadowOf(dot.getIcon()).getCreatedFromResId());
            assertEquals((i + 2) + "/15/24", chart.getXAxis().getFormattedLabel(dot.getX()));
            assertEquals(history.getString(names[digits[i]]), chart.getAxisLeft().getFormattedLabel(dot.getY()));
        }
        assertEquals(5f, chart.getXChartMax(), 0f);
        assertEquals(6f, chart.getYChartMax(), 0f);
    }

    /** The history is the chosen pet's only: the first page's pet has none, the other pet some. */
    @Test
    public void petWithoutResultsHasAnEmptyListAndAChartWithoutData() throws Exception {
        User pet = AppTestSupport.storePet("나비", "1", "코리안숏헤어", "", "2021-05-06", "4", "0");
        User other = AppTestSupport.storePet("초코", "0", "말티즈@소형", "소형", "2020-03-04", "5", "1");
        addResult(other, "1234512345", "2024-01-15 10:00:00");
        ResultActivity history = openHistory(pet);
        ListView list = history.findViewById(R.id.listHistory);
        assertEquals(1, list.getCount());

        LineChart chart = openChart(history, 0);
        assertNull(ReflectionHelpers.getField(chart, "data"));
    }

    /** The pet page (first page of the main screen) and its history button. */
    private static ResultActivity openHistory(User pet) throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.storeGuardian("김보호", "01012345678");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnHistory).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(pet.getId(), ((User) intent.getParcelableExtra("user")).getId());
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /** Clicks the pad's button in the list's header and opens the chart it starts. */
    private static LineChart openChart(ResultActivity history, int pad) {
        ListView list = history.findViewById(R.id.listHistory);
        ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        header.getChildAt(pad).performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();
        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class, intent).setup().get();
        assertEquals(history.getResources().getStringArray(R.array.strip)[pad], graph.getTitle());
        return graph.findViewById(R.id.chart);
    }

    /** Stores a result as TakePictureActivity does, then gives it the test date. */
    private static void addResult(User pet, String grades, String date) {
        ExamResult result = new ExamResult();
        result.setUserId(pet.getId());
        result.setResult(grades);
        BasePresenter manager = MainApp.instance.getManager();
        manager.setRecordCallback(new BasePresenter.RecordCallback() {
            public void onRecordsLoaded(ArrayList<ExamResult> records) { }
            public void onRecordLoaded(ExamResult record) { }
            public void onError(int code, String message) { }
        });
        manager.addEntry(result);
        new EmrDatabase(MainApp.instance, "EMR", null, 1).getWritableDatabase().execSQL(
                "UPDATE RESULTS SET REG_DT = ? WHERE _ID = (SELECT MAX(_ID) FROM RESULTS)", new Object[]{date});
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
