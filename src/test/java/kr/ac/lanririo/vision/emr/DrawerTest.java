package kr.ac.lanririo.vision.emr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import kr.ac.lanririo.vision.emr.urivet.R;

/** Jobs 14 to 18: the screens the drawer opens (MainActivityTest clicks the drawer itself). */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void stripGuideOpensEachPadsPictureAndPage() throws Exception {
        Activity grid = Robolectric.buildActivity(DetailActivity.class).setup().get();
        AdapterView<?> pads = grid.findViewById(R.id.gridView);
        String[] names = grid.getResources().getStringArray(R.array.strip);
        int[] pictures = {R.drawable.strip_01, R.drawable.strip_02, R.drawable.strip_03, R.drawable.strip_04,
                R.drawable.strip_05, R.drawable.strip_06, R.drawable.strip_07, R.drawable.strip_08,
                R.drawable.strip_09, R.drawable.strip_10};
        assertEquals(10, pads.getCount());
        for (int pad = 0; pad < 10; pad++) {
            shadowOf(pads).performItemClick(pad);
            Activity strip = Robolectric.buildActivity(StripDetailActivity.class,
                    shadowOf(grid).getNextStartedActivity()).setup().get();
            assertEquals(names[pad], strip.getTitle());
            ImageView picture = strip.findViewById(R.id.imagePad);
            assertEquals(pictures[pad], shadowOf(picture.getDrawable()).getCreatedFromResId());
            assertPage(strip, String.format("strip_%02d_ko.html", pad));
        }
    }

    @Test
    public void webViewShowsTheNamedPage() throws Exception {
        Intent intent = new Intent().putExtra("web_page", "faq_ko.html");
        assertPage(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get(), "faq_ko.html");
    }

    @Test
    public void customerCentreRowsCallBrowseAndMail() {
        Activity centre = Robolectric.buildActivity(CustomerCenterActivity.class).setup().get();
        assertRows(centre, new String[]{Intent.ACTION_DIAL, Intent.ACTION_VIEW, Intent.ACTION_SENDTO},
                "tel:02-000-0000", "http://www.example.com", "mailto:help@example.com");
        // with the call permission granted, the phone row calls at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf((AdapterView<?>) centre.findViewById(R.id.listSetting)).performItemClick(0);
        assertEquals(Intent.ACTION_CALL, shadowOf(centre).getNextStartedActivity().getAction());
    }

    @Test
    public void petServiceRowsOpenTheBrowser() {
        Activity services = Robolectric.buildActivity(PetServiceActivity.class).setup().get();
        assertRows(services, new String[]{Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW},
                "http://galaxypetmall.com", "https://www.publog.co.kr", "http://fromella-pet.com");
    }

    @Test
    public void versionInfoShowsNameAndVersion() {
        Activity version = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
        TextView text = version.findViewById(R.id.txtVersion);
        assertEquals("버전 1.0", text.getText().toString());
        assertEquals("유리벳", ((TextView) ((ViewGroup) text.getParent()).getChildAt(0)).getText().toString());
    }

    /** The screen's web view loaded the page from the app's assets, and the page is there. */
    private static void assertPage(Activity screen, String page) throws Exception {
        WebView web = screen.findViewById(R.id.webview);
        assertEquals("file:///android_asset/" + page, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = screen.getAssets().open(page)) {
            assertTrue(in.read() >= 0);
        }
    }

    /** Each row of the screen's list starts the given action on the given address. */
    private static void assertRows(Activity screen, String[] actions, String... addresses) {
        AdapterView<?> rows = screen.findViewById(R.id.listSetting);
        assertEquals(addresses.length, rows.getCount());
        for (int row = 0; row < addresses.length; row++) {
            shadowOf(rows).performItemClick(row);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(actions[row], intent.getAction());
            assertEquals(Uri.parse(addresses[row]), intent.getData());
        }
    }
}
