/*
 * Shows a seven-page help pager with a dots indicator, optionally as a step before the camera
 * screen. When the intent sets enable_skip, the skip button stays visible, a notice dialog opens
 * at once, and reaching the last page relabels the button. Pressing the button starts
 * PrepareCameraActivity with the same user and closes this screen. Without enable_skip the button
 * is hidden and the only way out is the up arrow.
 */
package kr.ac.lanririo.vision.emr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.List;

import kr.ac.lanririo.vision.emr.fragment.HelpFragment;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.urivet.R;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private Button skipButton;
    private User user;
    /**
     * Set from the intent in onCreate; it controls the button's visibility, the notice dialog and
     * the relabelling in onPageSelected.
     */
    private boolean enableSkip = false;

    /**
     * Pages are added with numbers 1 to 7, so pager positions 0 to 6 show help pages 1 to 7.
     */
    private void setupPager(ViewPager viewPager) {
        HelpPagerAdapter adapter = new HelpPagerAdapter(getSupportFragmentManager());
        adapter.addPage(HelpFragment.newInstance(1));
        adapter.addPage(HelpFragment.newInstance(2));
        adapter.addPage(HelpFragment.newInstance(3));
        adapter.addPage(HelpFragment.newInstance(4));
        adapter.addPage(HelpFragment.newInstance(5));
        adapter.addPage(HelpFragment.newInstance(6));
        adapter.addPage(HelpFragment.newInstance(7));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int position) {}
            @Override public void onPageSelected(int position) {
                // Index 6 is the last of the seven pages added above; adding or removing pages
                // means changing it.
                if (enableSkip) {
                    // on the last page the skip button reads "take"
                    if (position == 6) skipButton.setText(getString(R.string.take));
                    else skipButton.setText(getString(R.string.skip));
                }
            }
        });
    }

    /**
     * Holds page fragments created up front and returns the stored instance for each position; the
     * page count is the list size.
     */
    class HelpPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> pages = new ArrayList<Fragment>();

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public Fragment getItem(int pos) {
            return pages.get(pos);
        }

        @Override public int getCount() {
            return pages.size();
        }

        public void addPage(Fragment page) {
            pages.add(page);
        }
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot dismiss it. The positive
     * button just closes it, and the negative button opens WebViewActivity with a page name built
     * from the language string, for example notices_en.html when that string is en.
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.help_use_notices_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.identify), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.notices), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        String html = String.format("notices_%s.html", HelpActivity.this.getString(R.string.language));
                        Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
                        intent.putExtra("web_page", html);
                        startActivity(intent);
                    }
                });
        builder.show();
    }

    /**
     * Only the skip button is handled. It passes user on to the camera-preparation screen and
     * finishes, so back does not return here.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSkip:
                Intent intent = new Intent(this, PrepareCameraActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Retrieve intent extras
        Intent caller = getIntent();
        enableSkip = caller.getBooleanExtra("enable_skip", false);
        user = caller.getParcelableExtra("user");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        DotsIndicator dotsIndicator = (DotsIndicator) findViewById(R.id.dots_indicator);
        setupPager(viewPager);
        // The indicator is attached after setupPager has given the pager its adapter.
        dotsIndicator.setViewPager(viewPager);
        skipButton = (Button) findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);
        if (!enableSkip) skipButton.setVisibility(View.GONE); // Hide skip button
        else showNoticeDialog();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
