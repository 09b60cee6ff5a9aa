package kr.ac.lanririo.vision.emr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.ac.lanririo.vision.emr.ui.LoadingActivity;
import stubs.server.UrivetServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (build/start.sh): starts the server stand-in on this machine with emr.server
 * pointing at it, starts the app from its launcher activity, follows the screens the app opens by
 * itself (a permission request is answered as granted), prints each one and saves the last one as
 * target/start-screen.png. Not a test: a plain `mvn test` does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = UrivetServer.start(0);
        System.setProperty("emr.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
            Activity activity = null;
            for (int screen = 0; intent != null && screen < 10; screen++) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                settle();
                print(activity);
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null) {
                    System.out.println("  permission request: granted");
                    app.grantPermissions(request.requestedPermissions);
                    // PERMISSION_GRANTED is 0
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                            new int[request.requestedPermissions.length]);
                    settle();
                }
                // the screen started last is the one on top
                intent = app.getNextStartedActivity();
                app.clearNextStartedActivities();
            }
            screenshot(activity, new File("target", "start-screen.png"));
        } finally {
            server.stop(0);
        }
    }

    /** Lets the app's handlers, timers and background tasks run, as a user waiting would. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen " + activity.getClass().getName() + " \"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("  texts: " + texts(activity.getWindow().getDecorView(), new ArrayList<String>()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<String>()));
        }
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot of " + activity.getClass().getSimpleName() + ": " + file.getPath());
    }
}
