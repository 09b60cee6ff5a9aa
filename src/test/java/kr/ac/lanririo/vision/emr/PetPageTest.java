package kr.ac.lanririo.vision.emr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.urivet.R;

/** Jobs 6 and 7: the pet page, its next test date, and the test-day reminder. */
@RunWith(RobolectricTestRunner.class)
public class PetPageTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.storeGuardian("김보호", "01012345678");
    }

    /** A birth date on the 1st, this many months before this month, so this many whole months old. */
    private static String bornMonthsAgo(int months) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -months);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private View page(String name) {
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (name.equals(text(f.getView(), R.id.txtUserName))) return f.getView();
        }
        throw new AssertionError(name);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void dogAndCatPagesShowAgeNeedsAndLastTest() {
        User dog = AppTestSupport.storePet("초코", "0", "푸들", "소형", bornMonthsAgo(37), "10", "0");
        PetFormTest.storeResult(dog, "2401135032");
        AppTestSupport.storePet("나비", "1", "샴", "", bornMonthsAgo(25), "4", "1");

        View dogPage = page("초코");
        assertEquals("3살 1개월", text(dogPage, R.id.txtAge));
        assertEquals("약 28세", text(dogPage, R.id.txtHumanAge));
        assertEquals("740kcal", text(dogPage, R.id.txtKCal));
        assertEquals("500ml 이상", text(dogPage, R.id.txtReqWater));
        assertEquals("10Kg", text(dogPage, R.id.txtWeight));
        assertEquals("-", text(dogPage, R.id.txtNextCheckDate));
        assertEquals("오늘", text(dogPage, R.id.txtLastCheckDate));
        assertEquals(View.GONE, dogPage.findViewById(R.id.txtNoData).getVisibility());
        assertEquals("2 3 2 3", text(dogPage, R.id.txtResult1) + " " + text(dogPage, R.id.txtResult2) + " "
                + text(dogPage, R.id.txtResult3) + " " + text(dogPage, R.id.txtResult4));

        View catPage = page("나비");
        assertEquals("2살 1개월", text(catPage, R.id.txtAge));
        assertEquals("약 24세", text(catPage, R.id.txtHumanAge));
        assertEquals("220kcal", text(catPage, R.id.txtKCal));
        assertEquals("160ml 이상", text(catPage, R.id.txtReqWater));
        assertEquals(View.VISIBLE, catPage.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, catPage.findViewById(R.id.layoutLastTestResult).getVisibility());
        assertEquals("-", text(catPage, R.id.txtLastCheckDate));
    }

    @Test
    public void dogKcalFollowsActivityThenTheSevenYearRule() {
        AppTestSupport.storePet("노견", "0", "골든리트리버", "대형", bornMonthsAgo(95), "10", "0");
        AppTestSupport.storePet("활동견", "0", "골든리트리버", "대형", bornMonthsAgo(95), "10", "1");
        AppTestSupport.storePet("어린견", "0", "골든리트리버", "대형", bornMonthsAgo(10), "10", "0");
        assertEquals("481kcal", text(page("노견"), R.id.txtKCal));
        assertEquals("약 54세", text(page("노견"), R.id.txtHumanAge));
        assertEquals("1110kcal", text(page("활동견"), R.id.txtKCal));
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("740kcal", text(page("어린견"), R.id.txtKCal));
    }

    /** Sets the day in the open picker and confirms it. */
    private static DatePickerDialog pickNextDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private View scheduleInTenDays(Calendar next) {
        AppTestSupport.storePet("초코", "0", "푸들", "소형", bornMonthsAgo(12), "5", "0");
        View dogPage = page("초코");
        dogPage.findViewById(R.id.layoutLastTestDt).performClick();
        DatePickerDialog first = pickNextDate(Calendar.getInstance());
        assertEquals(main.getString(R.string.next_date_error), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, PetFormTest.pets().get(0).getNextTestDay());
        next.add(Calendar.DAY_OF_MONTH, 10);
        pickNextDate(next);
        return dogPage;
    }

    @Test
    public void nextTestDateRefusesTodayThenIsStoredShownAndAlarmedAtNoonTheDayBefore() {
        Calendar next = Calendar.getInstance();
        View dogPage = scheduleInTenDays(next);

        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()), PetFormTest.pets().get(0).getNextTestDay());
        assertEquals(new SimpleDateFormat("M월 d일").format(next.getTime()), text(dogPage, R.id.txtNextCheckDate));
        // the test started from the page carries the chosen date, which the camera screen then keeps
        dogPage.findViewById(R.id.btnCheck).performClick();
        User sent = shadowOf(main).getNextStartedActivity().getParcelableExtra("user");
        assertEquals(PetFormTest.pets().get(0).getNextTestDay(), sent.getNextTestDay());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar noon = (Calendar) next.clone();
        noon.add(Calendar.DAY_OF_MONTH, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        assertEquals(noon.getTimeInMillis() / 1000, alarms.getNextScheduledAlarm().triggerAtTime / 1000);
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensTheLauncher() throws Exception {
        scheduleInTenDays(Calendar.getInstance());
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("notify_001", n.getChannelId());
        assertTrue(nm.getNotificationChannel("notify_001") != null);
        assertEquals("유리벳 검사 알림", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("내일은 유리벳 검사일 입니다.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()).getComponent(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent());
    }
}
