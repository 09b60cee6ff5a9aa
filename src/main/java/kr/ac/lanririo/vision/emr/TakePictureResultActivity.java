/*
 * Shows the per-pad results of a test strip read from a digit string passed in the launching
 * intent. onCreate turns the first ten characters into ResultIndicator rows and lists them in a
 * ListView with a header and footer. A spinner picks a mode that limits which pads are listed, and
 * updateCounts refreshes the four level tallies for whichever list is showing. Tapping a row opens
 * StripDetailActivity, the summary button opens GeneralResultActivity with the same string, and
 * the share menu item captures the list as an image for a share chooser. Two SMS broadcast
 * receivers report send and delivery outcomes as toasts and are unregistered on destroy when the
 * sms_alarm preference is on.
 */
package kr.ac.lanririo.vision.emr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.geo.location.ScreenshotCapture;

import java.io.File;
import java.util.ArrayList;

import kr.ac.lanririo.vision.emr.adapter.ResultAdapter;
import kr.ac.lanririo.vision.emr.model.ResultIndicator;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.preferences.PreferenceStore;
import kr.ac.lanririo.vision.emr.urivet.R;

public class TakePictureResultActivity extends AppCompatActivity {

    /**
     * Mirrors the spinner position last chosen, and is reset to 0 when the spinner reports nothing
     * selected.
     */
    private int selectedMode = 0;
    /**
     * Raw digit string from the "result" extra; it is also forwarded unchanged to
     * GeneralResultActivity.
     */
    private String result;
    /**
     * Read from the "user" extra; here it only decides whether warning labels are joined, and it
     * may be null.
     */
    private User user;
    private ListView listView;

    private TextView normalText;
    private TextView bewareText;
    private TextView warningText;
    private TextView dangerText;
    private LinearLayout normalLayout;
    private LinearLayout bewareLayout;
    private LinearLayout warningLayout;
    private LinearLayout dangerLayout;

    /**
     * Kept as fields so shareScreenshot can detach the header and footer before capturing and
     * attach them again afterwards.
     */
    private View headerView;
    private View footerView;

    private PreferenceStore preferences;

    ArrayList<String> stringList = new ArrayList<String>();

    /**
     * Tallies levels 0 to 3 over the given list only, so after filtering the counts describe just
     * the pads on screen. A level outside 0..3 is counted nowhere. For levels [0,1,1,3] the texts
     * read normal 1, beware 2, warning 0 and danger 1. The warning layout is hidden and the other
     * three are shown.
     */
    private void updateCounts(ArrayList<ResultIndicator> items){
        int normalCount = 0;
        int bewareCount = 0;
        int warningCount = 0;
        int dangerCount = 0;
        for(ResultIndicator ri : items) {
            if (ri.getLevel() == 0) {
                ++normalCount;
            }
            if (ri.getLevel() == 1) {
                ++bewareCount;
            }
            if (ri.getLevel() == 2) {
                ++warningCount;
            }
            if (ri.getLevel() == 3) {
                ++dangerCount;
            }
        }
        // Each label is the localized level name, a space and the count, in the current locale's
        // number format.
        String str = String.format("%s %d", getString(R.string.normal), normalCount);
        normalText.setText( str );
        str = String.format("%s %d", getString(R.string.beware), bewareCount);
        bewareText.setText( str );
        str = String.format("%s %d",getString(R.string.warning), warningCount);
        warningText.setText( str );
        str = String.format("%s %d",getString(R.string.danger), dangerCount);
        dangerText.setText( str );

        // A level row is visible only when its count is positive, so an empty list hides all four
        // rows.
        if(normalCount > 0){
            normalLayout.setVisibility(View.VISIBLE);
        }else normalLayout.setVisibility(View.GONE);

        if(bewareCount > 0){
            bewareLayout.setVisibility(View.VISIBLE);
        }else bewareLayout.setVisibility(View.GONE);

        if(warningCount > 0){
            warningLayout.setVisibility(View.VISIBLE);
        }else warningLayout.setVisibility(View.GONE);

        if(dangerCount > 0){
            dangerLayout.setVisibility(View.VISIBLE);
        }else dangerLayout.setVisibility(View.GONE);

    }

    // Joins the names of the dangerous results into a comma-separated string
    private void joinWarningLabels(ArrayList<ResultIndicator> resultIndicators){
        String labels = null;

        // A pad qualifies at level 3 whatever its test type, but at level 2 only when its test
        // type is 0, 2 or 7. Labels keep the list's order. For example, qualifying pads labelled A
        // then B give "A,B", and no qualifying pad leaves labels null.
        for(ResultIndicator ri : resultIndicators){
            if( ri.getLevel() == 3 ||
                (ri.getTestType() == 0 && ri.getLevel() == 2) ||
                (ri.getTestType() == 2 && ri.getLevel() == 2) ||
                (ri.getTestType() == 7 && ri.getLevel() == 2)
                ){
                if(labels == null){
                    labels = ri.getLabel();
                }else{
                    labels += "," + ri.getLabel();
                }
            }
        }

    }

    /**
     * Reports the delivery result of an SMS; result codes other than RESULT_OK and RESULT_CANCELED
     * show nothing.
     */
    BroadcastReceiver delivered = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(getApplicationContext(), "SMS Delivered"
                                    , Toast.LENGTH_SHORT).show();
                            break;
                        case Activity.RESULT_CANCELED:
                            Toast.makeText(getApplicationContext(), "SMS Delivered Fail"
                                    , Toast.LENGTH_SHORT).show();
                            break;

                    }
                }

            };

    /**
     * Maps the SmsManager send result codes to localized toasts; any code not listed here is
     * ignored silently.
     */
    BroadcastReceiver sent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(getApplicationContext(), getString(R.string.send_sms_complete)
                            , Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Toast.makeText(getApplicationContext(), getString(R.string.error_generic_failure)
                            , Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Toast.makeText(getApplicationContext(), getString(R.string.error_no_service)
                            , Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Toast.makeText(getApplicationContext(), getString(R.string.error_null_pdu)
                            , Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Toast.makeText(getApplicationContext(), getString(R.string.error_radio_off)
                            , Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void shareFile(File filePath) {
        Uri uri = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(TakePictureResultActivity.this, "kr.ac.lanririo.vision.emr" + ".fileprovider", filePath);
        } else {
            uri = Uri.fromFile(filePath);
        }

        if (uri != null) {
            // A failure to start the chooser is shown to the user as a long toast with the
            // exception message, not rethrown.
            try{
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share"));
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void shareScreenshot() {
        try {
            // The header and footer are detached first so the captured image holds only the result
            // rows.
            listView.removeHeaderView(headerView);
            listView.removeFooterView(footerView);
            File file = ScreenshotCapture.captureScreenshot(listView, listView.findViewById(R.id.LayoutItemView), 10, "temp");
            if (file != null) {
                //focus sound
                TakePictureActivity takePictureActivity = new TakePictureActivity();
                takePictureActivity.playFocusSound(this);
                shareFile(file);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_share), Toast.LENGTH_LONG).show();
            }

            // The header and footer are attached again after capturing, whether or not a file was
            // produced.
            listView.addHeaderView(headerView);
            listView.addFooterView(footerView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takepicture_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Preference
        preferences = new PreferenceStore(this);

        Intent i = getIntent();
        result = i.getStringExtra("result");
        // Without a result string there is nothing to show, so the activity closes before any view
        // or listener is set up.
        if(result == null){
            finish();
            return;
        }

        user = i.getParcelableExtra("user");

        listView = (ListView) findViewById(R.id.takepic_result_elv);
        // Inflated with no parent, so the views are kept and can be attached to the list as header
        // and footer.
        headerView = getLayoutInflater().inflate(R.layout.layout_result_header, null, false);
        footerView = getLayoutInflater().inflate(R.layout.layout_result_footer, null, false);

        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        normalLayout = (LinearLayout)findViewById(R.id.result_item1);
        bewareLayout = (LinearLayout)findViewById(R.id.result_item2);
        warningLayout = (LinearLayout)findViewById(R.id.result_item3);
        dangerLayout = (LinearLayout)findViewById(R.id.result_item4);

        Button closeButton = (Button) findViewById(R.id.takepic_result_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnSummary = (Button)findViewById(R.id.btnSummary);
        btnSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TakePictureResultActivity.this, GeneralResultActivity.class );
                intent.putExtra("result", result);
                startActivity(intent);
            }
        });

        Spinner spinner = (Spinner) findViewById(R.id.activity_result_selectversion);

        // The entries of R.array.mode_emr are ordered to match the cases of the spinner's switch
        // below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.mode_emr, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        // 리스트 생성
        ArrayList<ResultIndicator> items = new ArrayList<>();
        // result must hold at least 10 characters, one per pad, or digits[pad] throws. Each character
        // minus '0' is that pad's level, so "0102300000" gives pad 1 level 1, pad 3 level 2, pad 4
        // level 3 and the other seven pads level 0.
        char[] digits = result.toCharArray();
        for(int pad = 0; pad < 10; pad++) {

            // Subtracting '0' turns a digit character into its numeric level, so '3' becomes 3.
            byte digit = (byte)(digits[pad] - '0');

            items.add(new ResultIndicator(pad, digit, this));
        }

        // Labels are joined only when the sms_alarm preference is true and a user came with the
        // intent.
        if("URIVET".equals("URIVET")
                && preferences.getBoolean("sms_alarm", false)){
            if(user != null){
                joinWarningLabels(items);
            }
        }

        // These text views must be found before the spinner can fire and before updateCounts runs,
        // because both write to them.
        normalText = (TextView) findViewById(R.id.textNormal);
        bewareText = (TextView) findViewById(R.id.textBeware);
        warningText = (TextView) findViewById(R.id.textWarning);
        dangerText = (TextView)findViewById(R.id.textDanger);

        // Spinner normally delivers an initial selection when it is laid out, so mode 0 usually
        // replaces the adapter set below with a list of all ten pads. Each selection builds a
        // fresh subset of the same ResultIndicator objects, recounts the levels and swaps in a new
        // adapter. A position with no case, above 7, gives an empty list, so all counts are zero
        // and every level row is hidden.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedMode = position;
                ArrayList<ResultIndicator> filteredList = new ArrayList<>();

                switch(selectedMode){
                    // Mode 0 lists every pad in order; the other modes list fixed subsets of pad
                    // indices.
                    case 0:
                        for(int i = 0; i < 10; ++i){
                            filteredList.add(items.get(i));
                        }
                        break;
                    case 1:
                        filteredList.add(items.get(1));
                        filteredList.add(items.get(3));
                        break;
                    case 2:
                        filteredList.add(items.get(4));
                        filteredList.add(items.get(5));
                        filteredList.add(items.get(6));
                        break;
                    case 3:
                        filteredList.add(items.get(2));
                        filteredList.add(items.get(5));
                        filteredList.add(items.get(6));
                        filteredList.add(items.get(7));
                        filteredList.add(items.get(9));
                        break;
                    case 4:
                        filteredList.add(items.get(0));
                        filteredList.add(items.get(8));
                        filteredList.add(items.get(9));
                        break;
                    case 5:
                        filteredList.add(items.get(0));
                        filteredList.add(items.get(4));
                        filteredList.add(items.get(5));
                        filteredList.add(items.get(6));
                        filteredList.add(items.get(7));
                        filteredList.add(items.get(9));
                        break;
                    case 6:
                        filteredList.add(items.get(4));
                        break;
                    case 7:
                        filteredList.add(items.get(0));
                        filteredList.add(items.get(5));
                        filteredList.add(items.get(6));
                        filteredList.add(items.get(7));
                        filteredList.add(items.get(8));
                        filteredList.add(items.get(9));
                        break;
                }
                updateCounts(filteredList);
                ResultAdapter adapter = new ResultAdapter(TakePictureResultActivity.this, filteredList);
                listView.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedMode = 0;
            }
        });

        // Counts and rows for all ten pads are shown right away, before any spinner selection
        // arrives.
        updateCounts(items);

        ResultAdapter resultAdapter = new ResultAdapter(this, items);
        listView.setAdapter(resultAdapter);
        // The listener reads the list's current adapter on each click, so positions follow
        // whichever filtered list the spinner last set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // getAdapter() returns the list's wrapping adapter, so position counts the header row too.
            // Header and footer rows give a null item, which the check below skips.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ListAdapter adapter = listView.getAdapter();
                ResultIndicator item = (ResultIndicator) adapter.getItem(position);

                if(item != null){
                    Intent intent = new Intent(TakePictureResultActivity.this, StripDetailActivity.class);
                    // The detail screen gets a fixed params value of 1 and the clicked indicator's
                    // test type as its pad number.
                    intent.putExtra("params", 1);
                    intent.putExtra("pad_number", item.getTestType());
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_share, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered only when the same sms_alarm condition used in onCreate holds
        // at destroy time.
        super.onDestroy();

        if("URIVET".equals("URIVET")
                && preferences.getBoolean("sms_alarm", false)){
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Each call is guarded on its own so a failure on one does not skip the
            // other.
            try{
                unregisterReceiver(delivered);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try{
                unregisterReceiver(sent);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The Up button closes this screen and does not navigate to a parent activity.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        switch(id) {
            // The share item triggers a screenshot of the result list; any other item goes to the
            // default handling.
            case R.id.nav_share:
                shareScreenshot();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
