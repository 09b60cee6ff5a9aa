package kr.ac.lanririo.vision.emr;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.ac.lanririo.vision.emr.db.EmrDatabase;
import kr.ac.lanririo.vision.emr.model.Admin;
import kr.ac.lanririo.vision.emr.urivet.R;
import stubs.server.UrivetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: register the guardian, and edit it from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /** The device's geocoder: names the place by its coordinates. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.KOREA);
            address.setAddressLine(0, String.format(Locale.US, "%.1f,%.1f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /** Runs the app's pending AsyncTasks to their end and the main looper after them. */
    static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle(); // a clicked dialog button starts its task from here
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        for (int i = 0; i < 300 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the DialogPlus list that is showing. */
    static void pick(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static void setDeviceNumber(String number) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void guardianIsRegisteredWithDeviceNumberRegionCityAndLocation() throws Exception {
        AppTestSupport.startServer();
        UrivetServer.lastAdmin = null;
        Application app = RuntimeEnvironment.getApplication();
        setDeviceNumber("01012345678");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnSignUser).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        FirstActivity form = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();

        EditText phone = form.findViewById(R.id.editAdminPhone);
        assertEquals("01012345678", phone.getText().toString());
        assertFalse(phone.isEnabled());

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("37.5,127.0", ShadowToast.getTextOfLatestToast());

        EditText region = form.findViewById(R.id.editLocation1);
        EditText city = form.findViewById(R.id.editLocation2);
        region.requestFocus();
        pick(form, 16);
        pick(form, 1);
        assertEquals("제주특별자치도", region.getText().toString());
        assertEquals("제주시", city.getText().toString());

        ((EditText) form.findViewById(R.id.editAdminName)).setText("김보호");
        form.findViewById(R.id.btnOK).performClick();
        settle();

        Map<String, String> sent = UrivetServer.lastAdmin;
        assertEquals("김보호", sent.get("adminName"));
        assertEquals("01012345678", sent.get("adminPhone"));
        assertEquals("37.5,127.0", sent.get("info3"));
        assertEquals("ko", sent.get("language"));
        assertTrue(sent.get("regDt").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("37.5,127.0", stored().getInfo3());
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());

        // asked once: the next form does not ask again
        Dialog last = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(FirstActivity.class).setup();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void formRefusesCityBeforeRegionThenEmptyNameThenEmptyPhone() {
        // no number on the device and no location permission
        FirstActivity form = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(form.findViewById(R.id.editAdminPhone).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutPhone).getVisibility());

        form.findViewById(R.id.editLocation2).requestFocus();
        assertEquals(form.getString(R.string.admin_location_error), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnOK).performClick();
        assertEquals(form.getString(R.string.admin_name_input), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editAdminName)).setText("김보호");
        form.findViewById(R.id.btnOK).performClick();
        assertEquals(form.getString(R.string.admin_phone_input), ShadowToast.getTextOfLatestToast());
        assertNull(stored());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
    }

    @Test
    public void drawerEditsTheStoredGuardianInPlace() throws Exception {
        AppTestSupport.startServer();
        setDeviceNumber("01012345678");
        AppTestSupport.storeGuardian("김보호", "01012345678");
        AppTestSupport.storePet("초코", "0", "말티즈@소형", "소형", "2020-01-01", "3", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_edit_admin, 0);
        FirstActivity form = Robolectric.buildActivity(FirstActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals(form.getString(R.string.change_admin), form.getTitle().toString());
        assertEquals(form.getString(R.string.modify), ((Button) form.findViewById(R.id.btnOK)).getText().toString());
        EditText name = form.findViewById(R.id.editAdminName);
        assertEquals("김보호", name.getText().toString());
        assertEquals("01012345678", ((EditText) form.findViewById(R.id.editAdminPhone)).getText().toString());
        assertFalse(form.findViewById(R.id.editAdminPhone).isEnabled());

        name.setText("이보호");
        form.findViewById(R.id.btnOK).performClick();
        settle();
        assertTrue(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
        Admin admin = stored();
        assertEquals("이보호", admin.getAdminName());
        assertEquals(1, database().countAdmins());
        assertEquals("이보호", UrivetServer.lastAdmin.get("adminName"));
        assertEquals(admin.getRegDate(), UrivetServer.lastAdmin.get("regDt"));
    }

    @Test
    public void editLeavesAPhoneOtherThanTheDevicesOpen() {
        setDeviceNumber("01099998888");
        AppTestSupport.storeGuardian("김보호", "01012345678");
        FirstActivity form = Robolectric.buildActivity(FirstActivity.class,
                new Intent().putExtra("edit_mode", true)).setup().get();
        assertTrue(form.findViewById(R.id.editAdminPhone).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutPhone).getVisibility());
    }

    private static EmrDatabase database() {
        return new EmrDatabase(RuntimeEnvironment.getApplication(), "EMR", null, 1);
    }

    private static Admin stored() {
        return database().getAdmin();
    }
}
