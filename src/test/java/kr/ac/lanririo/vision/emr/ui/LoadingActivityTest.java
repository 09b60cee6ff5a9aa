package kr.ac.lanririo.vision.emr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import kr.ac.lanririo.vision.emr.AppTestSupport;
import kr.ac.lanririo.vision.emr.FirstActivity;
import kr.ac.lanririo.vision.emr.MainActivity;
import kr.ac.lanririo.vision.emr.PermissionActivity;
import kr.ac.lanririo.vision.emr.StartActivity;
import kr.ac.lanririo.vision.emr.urivet.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /** The screen the activity started, checked and left finishing. */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent;
    }

    @Test
    public void firstRunAsksPermissionsThenStartScreenOpensTheGuardianForm() {
        Intent intent = next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), PermissionActivity.class);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);

        intent = next(permission, LoadingActivity.class);
        intent = next(Robolectric.buildActivity(LoadingActivity.class, intent).setup().get(), StartActivity.class);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        start.findViewById(R.id.btnSignUser).performClick();
        next(start, FirstActivity.class);

        // a guardian stored: the launcher opens the main screen, without asking again
        AppTestSupport.storeGuardian("김보호", "01012345678");
        next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), MainActivity.class);
    }
}
