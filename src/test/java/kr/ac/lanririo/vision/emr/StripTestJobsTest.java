package kr.ac.lanririo.vision.emr;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kr.ac.lanririo.vision.emr.adapter.ResultAdapter;
import kr.ac.lanririo.vision.emr.db.EmrDatabase;
import kr.ac.lanririo.vision.emr.model.ResultIndicator;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.preferences.PreferenceStore;
import kr.ac.lanririo.vision.emr.urivet.R;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 to 12: help, countdown, photo and upload, result screen, summary report. */
@RunWith(RobolectricTestRunner.class)
public class StripTestJobsTest {
    private Application app;
    private User pet;

    /** The device's stand-ins: a light sensor, a back camera, media info for the focus tone. */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Activity.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // FileProvider keeps the storage root of the first test that used it; each test has its own
        ((Map<?, ?>) field(new FileProvider(), "sCache")).clear();
    }

    /** The main screen on a stored guardian and pet (with a next test date if given), server running. */
    private MainActivity petPage(String kind, String nextTestDay) throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.storeGuardian("김보호", "01012345678");
        pet = AppTestSupport.storePet("초코", kind, "말티즈@소형", "소형", "2020-03-01", "4", "1");
        if (nextTestDay != null) {
            pet.setNextTestDay(nextTestDay);
            MainApp.instance.getManager().updateNextTestDay(pet, nextTestDay);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The activity that the given one started last, built with the intent it was started with. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A screen opened with the pet and, when given, a result, as the screen before it opens it. */
    private <T extends Activity> T start(Class<T> type, String result) {
        Intent intent = new Intent(app, type).putExtra("user", pet).putExtra("result", result);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets timers and background tasks run until the condition holds (at most 10 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A private field: the camera the screen opened, the ring's text and colour (no getters). */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    // job 8

    @Test
    public void helpFromThePetPageLeadsThroughSevenPagesToTheCountdownAndFromTheDrawerOnlyShowsThem() throws Exception {
        MainActivity main = petPage("0", null);
        main.findViewById(R.id.btnCheck).performClick();
        HelpActivity help = next(main, HelpActivity.class);
        click(ShadowDialog.getLatestDialog(), BUTTON_NEGATIVE);
        Intent notices = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals("notices_ko.html", notices.getStringExtra("web_page"));

        ViewPager pager = help.findViewById(R.id.viewpager);
        assertEquals(7, ((ViewGroup) help.findViewById(R.id.dots_indicator)).getChildCount());
        assertEquals(help.getString(R.string.skip), text(help, R.id.btnSkip));
        pager.setCurrentItem(6);
        idle();
        assertEquals(help.getString(R.string.take), text(help, R.id.btnSkip));
        View page7 = ((HelpActivity.HelpPagerAdapter) pager.getAdapter()).getItem(6).getView();
        assertEquals(help.getString(R.string.help_use_main_text_page7), text(page7, R.id.txtDescription1));
        help.findViewById(R.id.btnSkip).performClick();
        Intent prepare = shadowOf(help).getNextStartedActivity();
        assertEquals(PrepareCameraActivity.class.getName(), prepare.getComponent().getClassName());
        assertEquals(pet.getId(), ((User) prepare.getParcelableExtra("user")).getId());
        assertTrue(help.isFinishing());

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_how_to_use));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, next(main, HelpActivity.class).findViewById(R.id.btnSkip).getVisibility());
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }

    // job 9

    private PrepareCameraActivity countdown(int lastTip) {
        pet = AppTestSupport.storePet("초코", "0", "말티즈@소형", "소형", "2020-03-01", "4", "1");
        new PreferenceStore(app).putInt("last_help_tip", lastTip);
        return start(PrepareCameraActivity.class, null);
    }

    private static String tip(PrepareCameraActivity prepare) {
        return ((TextView) ((TextSwitcher) prepare.findViewById(R.id.textSwitcher)).getCurrentView()).getText() + "";
    }

    /** Sends a light reading and returns the ring's colour after it. */
    private static int light(PrepareCameraActivity prepare, float lux) {
        SensorManager sensors = (SensorManager) prepare.getSystemService(Activity.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_LIGHT)).setValues(new float[] {lux}).build());
        return field(prepare.findViewById(R.id.donutProgress), "finishedStrokeColor");
    }

    @Test
    public void countdownCountsRotatesTipsMetersLightAndSkipsToTheCamera() throws Exception {
        PrepareCameraActivity prepare = countdown(3);
        View ring = prepare.findViewById(R.id.donutProgress);
        String[] tips = prepare.getResources().getStringArray(R.array.health_tip);
        await(() -> tips[3].equals(tip(prepare)));
        assertEquals(4, new PreferenceStore(prepare).getInt("last_help_tip", 0));
        await(() -> "58s".equals(field(ring, "text")));
        assertEquals(2f, (float) field(ring, "progress"), 0f);

        assertEquals(prepare.getResources().getColor(R.color.colorPrimaryDark), light(prepare, 300f));
        assertEquals("300.0 lux", text(prepare, R.id.txtLight));
        assertEquals(Color.RED, light(prepare, 10f));

        prepare.findViewById(R.id.btnSkip).performClick();
        click(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        await(() -> shadowOf(prepare).peekNextStartedActivity() != null);
        TakePictureActivity take = next(prepare, TakePictureActivity.class);
        assertEquals(pet.getId(), ((User) take.getIntent().getParcelableExtra("user")).getId());
        assertTrue(prepare.isFinishing());
        assertNull(field(prepare, "tipTimer")); // the tips stop where this visit stopped
    }

    @Test
    public void countdownBackAsksAndCancelsTipsWrapAndLightBoundsAreNormal() throws Exception {
        PrepareCameraActivity prepare = countdown(5);
        String[] tips = prepare.getResources().getStringArray(R.array.health_tip);
        await(() -> tips[0].equals(tip(prepare)));
        int normal = prepare.getResources().getColor(R.color.colorPrimaryDark);
        assertEquals(Color.RED, light(prepare, 49.9f));
        assertEquals(normal, light(prepare, 50f));
        assertEquals(normal, light(prepare, 600f));
        assertEquals(Color.RED, light(prepare, 600.1f));

        prepare.onBackPressed();
        click(ShadowDialog.getLatestDialog(), BUTTON_NEGATIVE);
        assertFalse(prepare.isFinishing());
        prepare.onBackPressed();
        click(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        assertTrue(prepare.isFinishing());
        View ring = prepare.findViewById(R.id.donutProgress);
        Object shown = field(ring, "text");
        Thread.sleep(1000); // a tick
        idle();
        assertEquals(shown, field(ring, "text"));
    }

    // job 10

    /** The camera screen as the countdown opens it, with its surface made. */
    private TakePictureActivity camera() {
        TakePictureActivity take = start(TakePictureActivity.class, null);
        SurfaceView surface = take.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return take;
    }

    /** Picks a 60 x 200 strip photo, black below its white top bands of 20 rows, as the photo picker answers. */
    private void pick(TakePictureActivity take, int whiteBands) throws Exception {
        int[] pixels = new int[60 * 200];
        Arrays.fill(pixels, Color.BLACK);
        Arrays.fill(pixels, 0, whiteBands * 20 * 60, Color.WHITE);
        File photo = new File(app.getFilesDir(), "strip.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, 60, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        take.findViewById(R.id.btnPhoto).performClick();
        Intent picker = shadowOf(take).getNextStartedActivity();
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath())));
        shadowOf(take).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    private String uploaded(TakePictureActivity take) throws Exception {
        await(() -> shadowOf(take).peekNextStartedActivity() != null);
        return next(take, TakePictureResultActivity.class).getIntent().getStringExtra("result");
    }

    private EmrDatabase database() {
        return new EmrDatabase(app, "EMR", null, 1);
    }

    @Test
    public void pickedPhotoIsGradedStoredScheduledAndShown() throws Exception {
        MainActivity main = petPage("1", null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtNoData).getVisibility());
        TakePictureActivity take = camera();
        pick(take, 0);
        // the stand-in grades a black strip at each pad's top grade; a cat's leukocyte digit follows nitrite
        assertEquals("2453355424", uploaded(take));
        assertEquals("2453355424", database().getResults(pet.getId(), 1, null, null).get(0).getResult());
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(month.getTime()), database().getPatient(pet.getId()).getNextTestDay());
        assertEquals(new SimpleDateFormat("M월 d일").format(month.getTime()), text(main, R.id.txtNextCheckDate));
        assertEquals(View.GONE, main.findViewById(R.id.txtNoData).getVisibility());
        assertEquals("1036", text(main, R.id.txtResult1) + text(main, R.id.txtResult2)
                + text(main, R.id.txtResult3) + text(main, R.id.txtResult4));
        assertTrue(take.isFinishing());
    }

    @Test
    public void leukocyteRuleIsForCatsAndAStoredNextTestDayStays() throws Exception {
        petPage("0", "2030-01-02");
        TakePictureActivity dog = camera();
        pick(dog, 1);
        assertEquals("0453355434", uploaded(dog));
        assertEquals("2030-01-02", database().getPatient(pet.getId()).getNextTestDay());

        pet = AppTestSupport.storePet("나비", "1", "코리안숏헤어", "", "2021-05-01", "3", "0");
        TakePictureActivity cat = camera();
        pick(cat, 1);
        assertEquals("0453355404", uploaded(cat));
    }

    @Test
    public void cameraPhotoTheServerCannotReadAsksForAnotherAndASilentServerBringsTheConnectionError() throws Exception {
        petPage("0", null);
        HttpServer unreadable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unreadable.createContext("/upload.jsp", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('9'); // the server's answer for a photo it can't read
            exchange.close();
        });
        unreadable.start();
        System.setProperty("emr.server", "http://127.0.0.1:" + unreadable.getAddress().getPort());
        TakePictureActivity take = camera();
        try {
            take.findViewById(R.id.btnCapture).performClick();
            Camera camera = field(take, "camera");
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
            await(() -> take.findViewById(R.id.btnOk) != null); // the preview
            take.findViewById(R.id.btnOk).performClick();
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            Dialog again = ShadowDialog.getLatestDialog();
            assertEquals(take.getString(R.string.take_picture_message), text(again.getWindow().getDecorView(), android.R.id.message));
            click(again, BUTTON_POSITIVE);

            unreadable.stop(0);
            pick(take, 0);
            await(() -> take.getString(R.string.take_conn_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppTestSupport.startServer();
        }
        assertNull(shadowOf(take).getNextStartedActivity());
        assertTrue(database().getResults(pet.getId(), 1, null, null).isEmpty());
    }

    // job 11

    private TakePictureResultActivity resultScreen(String result) {
        pet = AppTestSupport.storePet("초코", "0", "말티즈@소형", "소형", "2020-03-01", "4", "1");
        return start(TakePictureResultActivity.class, result);
    }

    private static ResultAdapter pads(TakePictureResultActivity screen) {
        ListView list = screen.findViewById(R.id.takepic_result_elv);
        return (ResultAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The count of each level, or "-" where its box is hidden. */
    private static String counts(TakePictureResultActivity screen) {
        String counts = "";
        for (int id : new int[] {R.id.textNormal, R.id.textBeware, R.id.textWarning, R.id.textDanger}) {
            View box = (View) screen.findViewById(id).getParent();
            counts += box.getVisibility() != View.VISIBLE ? "-" : text(screen, id).split(" ")[1];
        }
        return counts;
    }

    /** Shares, then checks the chooser offers a written screenshot through the FileProvider. */
    private static void share(Activity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.nav_share));
        idle();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("kr.ac.lanririo.vision.emr.fileprovider", uri.getAuthority());
        assertTrue(new File(Environment.getExternalStorageDirectory(), uri.getPath()).length() > 0);
    }

    @Test
    public void resultScreenShowsPadsBoxesCountsDetailAndShares() throws Exception {
        TakePictureResultActivity screen = resultScreen("0203104204");
        int[] levels = {0, 1, 2, 3, 1, 0, 2, 0, 0, 3};
        int[] boxes = {R.id.elv_item_1, R.id.elv_item_2, R.id.elv_item_3, R.id.elv_item_4, R.id.elv_item_5, R.id.elv_item_6};
        int[] shades = {R.drawable.result_box_s_01, R.drawable.result_box_s_02, R.drawable.result_box_s_03, R.drawable.result_box_s_04};
        ListView list = screen.findViewById(R.id.takepic_result_elv);
        assertEquals(10, pads(screen).getCount());
        for (int pad = 0; pad < 10; pad++) {
            View row = pads(screen).getView(pad, null, list);
            for (int box = 0; box < 6; box++) {
                int shade = box == "0203104204".charAt(pad) - '0' ? shades[levels[pad]] : R.drawable.result_box_s_00;
                assertEquals(shade, shadowOf(row.findViewById(boxes[box]).getBackground()).getCreatedFromResId());
            }
        }
        assertEquals("4222", counts(screen));

        list.performItemClick(null, 4, 0); // below the header: the fourth pad
        StripDetailActivity detail = next(screen, StripDetailActivity.class);
        assertEquals(screen.getResources().getStringArray(R.array.strip)[3], detail.getTitle().toString());

        share(screen);
        assertEquals(1, list.getHeaderViewsCount());
    }

    @Test
    public void eachSpinnerModeShowsItsPadsAndCounts() {
        TakePictureResultActivity screen = resultScreen("0203104204");
        String[] pads = {"0123456789", "13", "456", "25679", "089", "045679", "4", "056789"};
        String[] counts = {"4222", "-1-1", "111-", "2-21", "2--1", "3111", "-1--", "4-11"};
        Spinner spinner = screen.findViewById(R.id.activity_result_selectversion);
        for (int mode = 7; mode >= 0; mode--) {
            spinner.setSelection(mode);
            idle();
            String shown = "";
            for (int i = 0; i < pads(screen).getCount(); i++) {
                shown += ((ResultIndicator) pads(screen).getItem(i)).getTestType();
            }
            assertEquals(pads[mode], shown);
            assertEquals(counts[mode], counts(screen));
        }
    }

    // job 12

    /** The report's rows as "title|text" lines. */
    private static String report(GeneralResultActivity summary) {
        ListView list = summary.findViewById(R.id.listResult);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GeneralResultActivity.ReportItem item = (GeneralResultActivity.ReportItem) list.getAdapter().getItem(i);
            rows += item.title + "|" + item.report + "\n";
        }
        return rows;
    }

    private static String row(Activity a, int title, int text) {
        return (title == 0 ? "" : a.getString(title)) + "|" + a.getString(text) + "\n";
    }

    @Test
    public void summaryReportsFindingsAdviceAndConclusionAndShares() throws Exception {
        TakePictureResultActivity screen = resultScreen("0403104204");
        screen.findViewById(R.id.btnSummary).performClick();
        GeneralResultActivity summary = next(screen, GeneralResultActivity.class);
        assertEquals(row(summary, R.string.urobilinogen, R.string.p_02) + row(summary, R.string.specific_gravity, R.string.p_03)
                + row(summary, R.string.bilirubin, R.string.p_04) + row(summary, R.string.protein, R.string.p_07)
                + row(summary, R.string.occult_blood, R.string.p_10)
                + "|" + summary.getString(R.string.join_word_1) + summary.getString(R.string.s_01) + "\n"
                + row(summary, 0, R.string.c_04), report(summary));
        share(summary);
    }

    @Test
    public void conclusionFollowsTheLevelsAndAdviceJoinsEveryMatchingRule() {
        GeneralResultActivity normal = start(GeneralResultActivity.class, "0030000000");
        assertEquals(row(normal, 0, R.string.c_01), report(normal));
        GeneralResultActivity beware = start(GeneralResultActivity.class, "0010100000");
        assertEquals(row(beware, R.string.specific_gravity, R.string.p_03) + row(beware, 0, R.string.c_02), report(beware));
        GeneralResultActivity worst = start(GeneralResultActivity.class, "2453355434");
        String advice = "|" + worst.getString(R.string.join_word_1) + worst.getString(R.string.s_01);
        for (int rule : new int[] {R.string.s_04, R.string.s_06, R.string.s_07}) {
            advice += "\n" + worst.getString(R.string.join_word_2) + worst.getString(rule);
        }
        assertTrue(report(worst).endsWith(advice + "\n" + row(worst, 0, R.string.c_03)));
    }
}
