/*
 * Turns a result string of at least ten digits, passed in as the "result" intent extra, into a
 * list of text cards, and lets the user share a screenshot of that list. onCreate runs a fixed
 * sequence: fillTable loads the text for each row and level, and parseResults maps each digit to a
 * severity level from 0 to 3. Then addResults, addAdvice and addConclusion append cards to the
 * shared items list, in that order, before ReportAdapter renders them. The levels array is the
 * state that links these steps, so parsing must finish before any add method runs, and fillTable
 * must run before addResults. The share menu writes the window to a JPEG on external storage and
 * sends it through a FileProvider URI.
 */
package kr.ac.lanririo.vision.emr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.urivet.R;

public class GeneralResultActivity extends AppCompatActivity {
    /**
     * One card in the list; a null or empty title makes the row show only the report text.
     */
    public class ReportItem {
        public ReportItem(String title, String report) {
            this.title = title;
            this.report = report;
        }
        String title;
        String report;
    }
    /**
     * Renders ReportItem rows from the list it was given, which is the activity's own items list,
     * with a ViewHolder cached in each row's tag.
     */
    public class ReportAdapter extends ArrayAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<ReportItem> items = new ArrayList<ReportItem>();
        public ReportAdapter(Context context, ArrayList<ReportItem> items) {
            super(context, R.layout.layout_report_item , items);
            this.context = context;
            // Replaces the empty initial list, so count, lookup and clear all work on the same
            // list the superclass received.
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public ReportItem getItemAt(int position) {
            return items.get(position);
        }
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
        @Override
        public boolean isEnabled(int index) {
            return true;
        }

        /**
         * Empties the activity's items list as well, since the adapter holds that same list rather
         * than a copy.
         */
        @Override
        public void clear() {
            items.clear();
        }
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return  getItemAt(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ReportItem item = items.get(position);
            // A null convertView means there is no recycled row, so one is inflated and its holder
            // attached; a recycled row already carries its holder in the tag.
            if (convertView == null)
                convertView = createView(position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // Visibility is set in both branches because a recycled row may still have its title
            // hidden from a previous untitled card.
            if (item.title == null || item.title.length() == 0) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(item.title);
            }
            holder.reportView.setText(item.report);
            return convertView;
        }
        private View createView(int position) {
            final ViewHolder holder = new ViewHolder();
            final View view = inflater.inflate(R.layout.layout_report_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.txtTitle);
            holder.reportView = (TextView) view.findViewById(R.id.txtReport);
            view.setTag(holder);
            return view;
        }
        class ViewHolder {
            TextView titleView;
            TextView reportView;
        }
    }
    private ArrayList<ReportItem> items = new ArrayList<ReportItem>();
    private ListView listView;
    private ReportAdapter adapter;
    /**
     * Indexed as [row][level]. Row order matches labels and levels, and the level must be 0 to 3
     * to stay inside the four columns.
     */
    private String [][] table = new String[10][4];
    /**
     * Severity per row, 0 to 3. Any digit that parseResults does not list leaves the entry at its
     * default of 0.
     */
    private int [] levels = new int[10];
    private String [] labels = new String[10];
    private String resultData;

    /**
     * Appends one untitled summary card based on which levels occur among the ten rows. Whether
     * level 0 occurs only matters when no other level does.
     */
    private void addConclusion() {
        boolean is0, is1, is2or3;
        is0 = is1 = is2or3 = false;
        for (int i = 0; i < levels.length; ++i) {
            if (levels[i] == 0)
                is0 = true;
            else if (levels[i] == 1)
                is1 = true;
            else if (levels[i] == 2 || levels[i] == 3)
                is2or3 = true;
        }
        String text = null;
        // Example: nine rows at 0 and one at 2 sets is0 and is2or3, which skips this branch and
        // the next and selects c_03. All ten at 0 select c_01.
        if (is0 && !is1 && !is2or3) {
            text = getString(R.string.c_01);
        } else if ((!is0 && is1 && !is2or3) || (is0 && is1 && !is2or3)) {
            text = getString(R.string.c_02);
        } else if ((!is0 && !is1 && is2or3) || (is0 && !is1 && is2or3)) {
            text = getString(R.string.c_03);
        } else if ((!is0 && is1 && is2or3) || (is0 && is1 && is2or3)) {
            text = getString(R.string.c_04);
        }
        if (text != null) {
            ReportItem item = new ReportItem("", text);
            items.add(item);
        }
    }
    /**
     * Adds a titled card for each row whose text at its level is non-empty. For example, levels[2]
     * = 1 gives table[2][1] = p_03, so a card is added, while levels[0] = 1 gives an empty string,
     * so none is added.
     */
    private void addResults() {
        ReportItem item;
        for (int i = 0; i < levels.length; ++i) {
            if (table[i][levels[i]].length() > 0) {
                item = new ReportItem(labels[i], table[i][levels[i]]);
                items.add(item);
            }
        }
    }
    /**
     * Checks four fixed combinations of row levels. The first match starts with join_word_1, and
     * each later match goes on a new line with join_word_2. All matches share one untitled card.
     */
    private void addAdvice() {
        String join1 = getString(R.string.join_word_1);
        String join2 = getString(R.string.join_word_2);
        String advice = null;
        // Row indices follow labels: 3 and 1 are the bilirubin and urobilinogen labels. Both must
        // be at level 2 or higher.
        if (levels[3] >= 2 && levels[1] >= 2) {
            advice = join1 + getString(R.string.s_01);
        }
        if (levels[5] >= 1 && levels[6] >= 2 && levels[7] >= 1 && levels[9] >= 2) {
            if (advice == null) {
                advice = join1 + getString(R.string.s_04);
            }else{
                advice += "\n" + join2 + getString(R.string.s_04);
            }
        }
        if (levels[0] >= 2 && levels[8] >= 2 && levels[9] >= 2) {
            if (advice == null) {
                advice = join1 + getString(R.string.s_06);
            }else{
                advice += "\n" + join2 + getString(R.string.s_06);
            }
        }
        if (levels[5] >= 1 && levels[6] >= 2 && levels[4] >= 2) {
            if (advice == null) {
                advice = join1 + getString(R.string.s_07);
            }else{
                advice += "\n" + join2 + getString(R.string.s_07);
            }
        }
        if (advice != null) {
            ReportItem item = new ReportItem("", advice);
            items.add(item);
        }
    }
    /**
     * Reads the first ten characters of resultData as single digits, one per row, and turns each
     * raw digit into a level using that row's own mapping.
     */
    private void parseResults() {
        labels[0] = getString(R.string.nitrite);
        labels[1] = getString(R.string.urobilinogen);
        labels[2] = getString(R.string.specific_gravity);
        labels[3] = getString(R.string.bilirubin);
        labels[4] = getString(R.string.ketone_body);
        labels[5] = getString(R.string.glucose);
        labels[6] = getString(R.string.protein);
        labels[7] = getString(R.string.pH);
        labels[8] = getString(R.string.leukocyte);
        labels[9] = getString(R.string.occult_blood);
        int [] result = new int[10];
        // Needs at least ten characters, all decimal digits. A shorter string throws
        // ArrayIndexOutOfBoundsException, and a non-digit character throws NumberFormatException
        // from Integer.valueOf.
        char[] code = resultData.toCharArray();
        for (int i = 0; i < 10; ++i) {
            result[i] = Integer.valueOf(String.valueOf(code[i]));
        }
        // Each row has its own set of digits. A digit outside the listed values assigns nothing,
        // so the level stays 0; for example, result[0] = 5 leaves levels[0] at 0.
        if (result[0] == 0){
            levels[0] = 0;
        }
        if (result[0] == 1){
            levels[0] = 1;
        }
        if (result[0] == 2){
            levels[0] = 3;
        }
        if (result[1] == 0){
            levels[1] = 0;
        }
        if (result[1] == 1){
            levels[1] = 0;
        }
        // Digits 0 and 1 both map to level 0 here, so each higher level sits one step below its
        // digit (3 gives 2).
        if (result[1] == 2){
            levels[1] = 1;
        }
        if (result[1] == 3){
            levels[1] = 2;
        }
        if (result[1] == 4){
            levels[1] = 3;
        }
        // This row is inverted: digit 0 gives the highest level 3, and digits 3 to 5 give level 0.
        if (result[2] == 0){
            levels[2] = 3;
        }
        if (result[2] == 1){
            levels[2] = 1;
        }
        if (result[2] == 2){
            levels[2] = 1;
        }
        if (result[2] == 3){
            levels[2] = 0;
        }
        if (result[2] == 4){
            levels[2] = 0;
        }
        if (result[2] == 5){
            levels[2] = 0;
        }
        if (result[3] == 0){
            levels[3] = 0;
        }
        if (result[3] == 1){
            levels[3] = 0;
        }
        if (result[3] == 2){
            levels[3] = 2;
        }
        if (result[3] == 3){
            levels[3] = 3;
        }
        if (result[4] == 0){
            levels[4] = 0;
        }
        if (result[4] == 1){
            levels[4] = 1;
        }
        if (result[4] == 2){
            levels[4] = 2;
        }
        if (result[4] == 3){
            levels[4] = 3;
        }
        // Digits 1 to 3 all fall into level 1, 4 gives 2, and 5 gives 3.
        if (result[5] == 0){
            levels[5] = 0;
        }
        if (result[5] == 1){
            levels[5] = 1;
        }
        if (result[5] == 2){
            levels[5] = 1;
        }
        if (result[5] == 3){
            levels[5] = 1;
        }
        if (result[5] == 4){
            levels[5] = 2;
        }
        if (result[5] == 5){
            levels[5] = 3;
        }
        if (result[6] == 0){
            levels[6] = 0;
        }
        if (result[6] == 1){
            levels[6] = 0;
        }
        if (result[6] == 2){
            levels[6] = 0;
        }
        if (result[6] == 3){
            levels[6] = 1;
        }
        if (result[6] == 4){
            levels[6] = 2;
        }
        if (result[6] == 5){
            levels[6] = 3;
        }
        if (result[7] == 0){
            levels[7] = 0;
        }
        if (result[7] == 1){
            levels[7] = 0;
        }
        if (result[7] == 2){
            levels[7] = 0;
        }
        if (result[7] == 3){
            levels[7] = 1;
        }
        // Digit 4 jumps straight to level 3; no digit in this row gives level 2.
        if (result[7] == 4){
            levels[7] = 3;
        }
        if (result[8] == 0){
            levels[8] = 0;
        }
        if (result[8] == 1){
            levels[8] = 0;
        }
        if (result[8] == 2){
            levels[8] = 2;
        }
        if (result[8] == 3){
            levels[8] = 3;
        }
        if (result[9] == 0){
            levels[9] = 0;
        }
        if (result[9] == 1){
            levels[9] = 1;
        }
        if (result[9] == 2){
            levels[9] = 1;
        }
        if (result[9] == 3){
            levels[9] = 2;
        }
        if (result[9] == 4){
            levels[9] = 3;
        }
    }
    /**
     * Level 0 is empty in every row, and levels 2 and 3 always share the same string, so a row
     * produces text only when its level is raised.
     */
    private void fillTable() {
        table[0][0] = "";       table[0][1] = "";
        table[0][2] = getString(R.string.p_01); table[0][3] = getString(R.string.p_01);

        table[1][0] = "";       table[1][1] = "";
        table[1][2] = getString(R.string.p_02); table[1][3] = getString(R.string.p_02);

        // Rows 2, 5 and 7 also have text at level 1; every other row stays silent until level 2.
        table[2][0] = "";       table[2][1] = getString(R.string.p_03);
        table[2][2] = getString(R.string.p_03); table[2][3] = getString(R.string.p_03);

        table[3][0] = "";       table[3][1] = "";
        table[3][2] = getString(R.string.p_04); table[3][3] = getString(R.string.p_04);

        table[4][0] = "";       table[4][1] = "";
        table[4][2] = getString(R.string.p_05); table[4][3] = getString(R.string.p_05);

        table[5][0] = "";       table[5][1] = getString(R.string.p_06);
        table[5][2] = getString(R.string.p_06); table[5][3] = getString(R.string.p_06);

        table[6][0] = "";       table[6][1] = "";
        table[6][2] = getString(R.string.p_07); table[6][3] = getString(R.string.p_07);

        table[7][0] = "";       table[7][1] = getString(R.string.p_08);
        table[7][2] = getString(R.string.p_08); table[7][3] = getString(R.string.p_08);

        table[8][0] = "";       table[8][1] = "";
        table[8][2] = getString(R.string.p_09); table[8][3] = getString(R.string.p_09);

        table[9][0] = "";       table[9][1] = "";
        table[9][2] = getString(R.string.p_10); table[9][3] = getString(R.string.p_10);
    }

    /**
     * Renders the view through its drawing cache and writes a full-quality JPEG with a timestamped
     * name under the external storage temp directory. Returns the file, or null if any step fails.
     */
    public File captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
         /*get dir to save image*/
        final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp";
        String file = "screenshot_" + System.currentTimeMillis() + ".jpeg";
        File fileDir = new File(dir);
        // The result of mkdirs is not checked. If the directory cannot be made, opening the stream
        // fails and the method returns null.
        if (!fileDir.exists())
            fileDir.mkdirs();
        File output = new File(dir + "/" + file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(output);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream and turns the drawing cache off whether or not the write
            // succeeded. A failure to close returns null even after a successful write.
            try {
                if (fos != null)
                    fos.close();
                view.setDrawingCacheEnabled(false);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return output;
    }
    /**
     * Does nothing for a null file, so a failed capture ends quietly.
     */
    public void shareFile(File file) {
        if (file == null) {
            return;
        }
        // The authority must match a FileProvider declared in the manifest, and the file's path
        // must fall within that provider's configured paths; otherwise getUriForFile throws
        // instead of returning.
        Uri uri = FileProvider.getUriForFile(this, "kr.ac.lanririo.vision.emr" + ".fileprovider", file);
        if (uri == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The chooser offers apps that accept images, and the receiver reads the stream
            // through the content URI, not the raw file path.
            intent.setType("image/jpg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Plays a sound through a throwaway TakePictureActivity instance, captures the whole decor
     * view including the action bar, and shares the result.
     */
    public void shareScreenshot() {
        TakePictureActivity takePictureActivity = new TakePictureActivity();
        takePictureActivity.playFocusSound(GeneralResultActivity.this);
        View view = getWindow().getDecorView();
        File file = captureView(view);
        shareFile(file);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without the extra nothing is parsed and the activity closes at once.
        resultData = getIntent().getStringExtra("result");
        if (resultData == null) {
            finish();
        } else {
            listView = (ListView) findViewById(R.id.listResult);
            // The order of these calls matters: the table and levels must exist before the add
            // calls read them, and the add order fixes the list order of results, then advice,
            // then conclusion.
            fillTable();
            parseResults();
            addResults();
            addAdvice();
            addConclusion();
            adapter = new ReportAdapter(this, items);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share shares a screenshot; Home closes this screen.
        int id = item.getItemId();

        if (id == R.id.nav_share) {
            shareScreenshot();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
