/*
 * Shows the detail page for one test-strip pad, with the title, an image and a local HTML page all
 * chosen by the int "pad_number" extra. onCreate binds the views and reads the extra, which
 * defaults to 0. loadStripPage then uses the number as an index into the title array and the image
 * table, and as part of the asset file name.
 */
package kr.ac.lanririo.vision.emr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;

import kr.ac.lanririo.vision.emr.urivet.R;

public class StripDetailActivity extends AppCompatActivity {
    /**
     * Indexed directly by padNumber, so valid numbers run from 0 to 9, and index 0 holds strip_01.
     */
    private int[] stripImages = {
            R.drawable.strip_01, R.drawable.strip_02, R.drawable.strip_03, R.drawable.strip_04,
            R.drawable.strip_05, R.drawable.strip_06, R.drawable.strip_07, R.drawable.strip_08,
            R.drawable.strip_09, R.drawable.strip_10
    };

    private ImageView imageView;
    private WebView webView;
    private int padNumber;

    private void loadStripPage() {
        setTitle(getResources().getStringArray(R.array.strip)[padNumber]);
        imageView.setImageResource(stripImages[padNumber]);

        String language = getString(R.string.language);
        // With padNumber 3 and a language string of "en", %02d pads to two digits and the URL ends
        // in strip_03_en.html, giving one asset per pad and language.
        String url = String.format("file:///android_asset/strip_%02d_%s.html", padNumber, language);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strip_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = (ImageView) findViewById(R.id.imagePad);
        webView = (WebView) findViewById(R.id.webview);

        padNumber = getIntent().getIntExtra("pad_number", 0);
        loadStripPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                this.finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
