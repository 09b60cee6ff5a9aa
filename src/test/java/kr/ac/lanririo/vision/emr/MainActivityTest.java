package kr.ac.lanririo.vision.emr;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.ac.lanririo.vision.emr.urivet.R;

import static kr.ac.lanririo.vision.emr.FirstActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.storeGuardian("김보호", "01012345678");
    }

    private static MainActivity open() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    private static void storePets() {
        AppTestSupport.storePet("초코", "0", "말티즈@소형", "소형", "2020-01-01", "3", "1");
        AppTestSupport.storePet("나비", "1", "코리안 숏헤어", "", "2021-05-05", "4", "0");
    }

    private static String networkMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void petsGetOnePageEachAndTheWelcomeCheckShowsNoDialog() throws Exception {
        storePets();
        MainActivity main = open();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.container)).getAdapter().getCount());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noPetForcesTheAddPetScreen() throws Exception {
        Intent intent = shadowOf(open()).getNextStartedActivity();
        assertEquals(UserAddActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("force", false));
    }

    @Test
    public void anotherAnswerOrNoNetworkShowsTheNetworkDialog() throws Exception {
        storePets();
        String expected = RuntimeEnvironment.getApplication().getString(R.string.network_message);
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("emr.server", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            open();
            assertEquals(expected, networkMessage());
        } finally {
            AppTestSupport.startServer();
        }

        ShadowDialog.reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(expected, networkMessage());
    }

    @Test
    public void welcomeAnswerWithoutItsEndShowsTheDialogButNotOnAClosedScreen() throws Exception {
        storePets();
        CountDownLatch[] answer = {new CountDownLatch(0)};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/welcome.jsp", exchange -> {
            try {
                answer[0].await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = "<p>안내: Urivet10에 오신 것을 환영</p>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("emr.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            open();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_message), networkMessage());

            // the screen closes while the check is still waiting for its answer
            ShadowDialog.reset();
            answer[0] = new CountDownLatch(1);
            ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class).setup();
            closing.pause().stop().destroy();
            answer[0].countDown();
            settle();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.stop(0);
            AppTestSupport.startServer();
        }
    }

    @Test
    public void drawerAndMenuOpenTheirScreens() throws Exception {
        storePets();
        MainActivity main = open();
        NavigationView nav = main.findViewById(R.id.nav_view);
        Object[][] items = {
                {R.id.nav_edit_admin, FirstActivity.class, null},
                {R.id.nav_add_user, UserAddActivity.class, null},
                {R.id.nav_how_to_use, HelpActivity.class, null},
                {R.id.nav_urine_strip, DetailActivity.class, null},
                {R.id.nav_notices, WebViewActivity.class, "notices_ko.html"},
                {R.id.nav_urinalysis, WebViewActivity.class, "urinalysis_ko.html"},
                {R.id.nav_faq, WebViewActivity.class, "faq_ko.html"},
                {R.id.nav_customer_center, CustomerCenterActivity.class, null},
                {R.id.nav_pet_service, PetServiceActivity.class, null},
                {R.id.nav_version_info, VersionInfoActivity.class, null}};
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
            assertEquals(item[2], intent.getStringExtra("web_page"));
        }

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_user));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserAddActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("force", true));
    }
}
