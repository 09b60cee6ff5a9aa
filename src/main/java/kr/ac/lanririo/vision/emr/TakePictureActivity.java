/*
 * Runs a full-screen camera screen for one user: it opens the first rear-facing camera on the
 * preview surface, shows ambient light from the light sensor, and lets the user focus and capture
 * a photo or pick one from the gallery. A capture is written to app storage and then shown in a
 * bottom dialog; confirming it, or picking a gallery photo, starts UploadTask. UploadTask rotates,
 * downscales and re-saves the image, then posts it with the admin's and user's details. It reads
 * the reply code and shows an error and restarts the preview, or saves a record, broadcasts it and
 * opens the result screen. The fields camera, savedPath, capturing, autoCaptureTimer, user and
 * admin are shared across the sensor, surface, timer and upload callbacks.
 */
package kr.ac.lanririo.vision.emr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.geo.location.HttpUploader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.ac.lanririo.vision.emr.model.Admin;
import kr.ac.lanririo.vision.emr.model.ExamResult;
import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.preferences.ImageUtil;
import kr.ac.lanririo.vision.emr.presenter.BasePresenter;
import kr.ac.lanririo.vision.emr.urivet.R;

import me.iwf.photopicker.PhotoPicker;

/**
 * One activity serves as the light-sensor listener, the preview surface callback and the click
 * listener for the gallery button.
 */
public class TakePictureActivity extends AppCompatActivity implements SensorEventListener, SurfaceHolder.Callback, View.OnClickListener {
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private TextView lightText, userNameText;

    private Button photoButton;

    private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageButton captureButton;
    private boolean capturing = false;

    private String savedPath;
    private User user;
    private Admin admin;

    /**
     * Bound to the main thread's looper, so work posted here from camera callbacks runs on the UI
     * thread where dialogs may be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case 1:
                    focusAndCapture(false);
                    break;
                // Sent by pictureCallback once the JPEG has been written, so savedPath already
                // holds the new file when the preview dialog reads it.
                case 2:
                    showPreview(savedPath);
                    break;
            }
        }
    };

    /**
     * Select the best-fit image resolution for the preview
     *
     * @param previewSizes:
     *            camera supported image size list
     * @param targetWidth
     *            , targetHeight: View's destination size
     * @return: best-fit preview size
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> previewSizes, int targetWidth, int targetHeight) {
        // Sizes whose width/height ratio is within 0.05 of the target count as the same shape;
        // among those the one whose height is closest to targetHeight wins. For a 1920x1080 target
        // (ratio 1.777), 640x480 (1.333) is skipped, 1280x720 has a height gap of 360, and
        // 1920x1080 has a gap of 0 and is chosen.
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double)targetWidth / targetHeight;

        if (previewSizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : previewSizes) {
            double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Second pass over every size, by height distance alone, used when no size had the
            // right shape; it returns null only when the list is empty.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : previewSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Select the best-fit image resolution for saving
     *
     * @param pictureSizes:
     *            camera supported image size list
     * @param displayWidth
     *            : View's destination size
     * @param displayHeight
     *            : View's destination size
     * @return: best-fit picture size
     */
    private Camera.Size choosePictureSize(List<Camera.Size> pictureSizes, int displayWidth, int displayHeight) {
        // The target ratio here is the chosen preview's ratio, so the saved photo has the same
        // shape as what the user sees on screen.
        final double ASPECT_TOLERANCE = 0.05;
        double displayRatio = (double)displayWidth / displayHeight;

        if (pictureSizes == null)
            return null;

        int maxHeight = 0;
        Camera.Size s = null;
        for (Camera.Size size : pictureSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - displayRatio) > ASPECT_TOLERANCE) continue;

            // Keeps the tallest matching size, so the largest same-shaped resolution wins; it
            // returns null if no supported size is within the tolerance.
            if (size.height > maxHeight) {
                maxHeight = size.height;
                s = size;
            }
        }

        return s;
    }

    private void showPreview(String path) {
        // The dialog is not cancelable, so the user must pick OK or Cancel; each button dismisses
        // it before acting.
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_preview_picture))
                .setGravity(Gravity.BOTTOM)
                .setMargin(20, 20, 20, 20)
                .setCancelable(false)
                .create();

        View view = dialog.getHolderView();
        Button btnOk = (Button)view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Uploads the file named by the field savedPath, not the path argument, which are
                // the same when called from the handler.
                new UploadTask().execute(new String[] { savedPath });
            }
        });
        Button btnCancel = (Button)view.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The preview stops when a picture is taken, so it must be restarted before the
                // user can shoot again.
                restartPreview();
            }
        });

        ImageView imgView = (ImageView)view.findViewById(R.id.imagePreview);

        File imageFile = new File(path);
        if (imageFile.exists()) {
            // Orientation is read from the file on disk and applied to the decoded bitmap, so a
            // photo taken in portrait is shown upright.
            int orientation = ImageUtil.getOrientation(path);
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            // A sample size of 2 decodes at half width and half height (a quarter of the pixels),
            // which is enough for an on-screen preview.
            bfOptions.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bfOptions);

            bitmap = ImageUtil.rotate(bitmap, orientation);

            imgView.setImageBitmap(bitmap);
        }

        dialog.show();
    }

    /**
     * @param autoCapture
     *
     * focus and capture if needed.
     */
    private void focusAndCapture(final boolean autoCapture) {

        // focus before capture
        try {
            // Focus is asked for on every tap and capture; the result arrives later in the
            // callback, which is where the capture decision is made.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        // if focused, play sound effect
                        playFocusSound(TakePictureActivity.this);

                        // Start autocapture timer if it's needed
                        if (autoCapture) {
                            startAutoCapture();
                        }
                    } else {
                        // On a failed focus it cancels and calls itself again, so it keeps
                        // retrying until the camera reports success; there is no retry limit.
                        camera.cancelAutoFocus();

                        // Re-initiate auto-focus process
                        focusAndCapture(autoCapture);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int counter = 0;

    private boolean captureLocked = false;

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Runs when the camera delivers JPEG bytes; it writes them under the app's internal
            // files directory in the EMR folder, creating the folder if needed.
            String path = getFilesDir().getPath() + "/EMR";

            FileOutputStream outStream = null;
            File directory = new File(path);
            if (!directory.isDirectory())
                directory.mkdirs();

            if (!directory.exists())
                directory.mkdirs();


            try {
                // Files are named by local time to the second, for example 20xx..._HHmmss.jpg, so
                // two captures within the same second map to the same name.
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String strDateNow = sdfNow.format(new Date(System.currentTimeMillis()));

                savedPath = path + "/" + strDateNow + ".jpg";

                outStream = new FileOutputStream(savedPath);
                outStream.write(data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outStream != null) outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The message is sent even if writing failed, so showPreview checks that the file
            // exists before decoding it.
            handler.obtainMessage(2).sendToTarget();
        }
    };

    private Timer autoCaptureTimer;
    private TimerTask autoCaptureTask;

    private void startAutoCapture() {
        // Set true before the delay starts so the capture button acts as a cancel for the next
        // second; the shutter callback clears it again.
        capturing = true;

        // Cancels any timer left from an earlier focus, so only one pending capture exists at a
        // time.
        if (autoCaptureTimer != null) {
            autoCaptureTimer.cancel();
            autoCaptureTimer = null;
        }

        autoCaptureTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread one second after focusing. The bytes go to
                // pictureCallback, and the raw callback is null because only the JPEG is used.
                camera.takePicture(
                    new Camera.ShutterCallback() {
                        @Override
                        public void onShutter() {
                            capturing = false;
                        }
                }, null, pictureCallback);

                autoCaptureTimer.cancel();
                autoCaptureTimer = null;
            }
        };

        autoCaptureTimer = new Timer();
        // Waits 1000 ms after a successful focus before taking the picture.
        autoCaptureTimer.schedule(autoCaptureTask, 1000);
    }

    private void stopAutoCapture() {
        // Called from onDestroy so that a pending capture cannot fire after the activity is gone.
        if (autoCaptureTimer != null) {
            autoCaptureTimer.cancel();
            autoCaptureTimer = null;
        }
    }

    /**
     * Find the first camera that is not front facing
     *
     * @return its id, or -1 if there is none
     */
    private int findBackCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        System.out.println(numCameras);


        // The result stays -1 when every camera faces the front or there are no cameras; otherwise
        // it is the index of the first non-front camera.
        int camId = -1;
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                continue;
            } else {
                camId = i;

                break;
            }
        }
        System.out.println(camId);
        return camId;
    }

    private void loadAdmin() {
        // Results come back through the callback, not as a return value; only onAdminsLoaded acts,
        // storing the first admin in the list and leaving the field unchanged when the list is
        // empty.
        BasePresenter mgr = MainApp.instance.getManager();
        mgr.setAdminCallback(new BasePresenter.AdminCallback() {
            @Override
            public void onCountLoaded(int count) {

            }

            @Override
            public void onAdminsLoaded(ArrayList<Admin> admins) {
                if (admins.size() > 0) {
                    admin = admins.get(0);
                }
            }

            @Override
            public void onAdminLoaded(Admin admin) {

            }

            @Override
            public void onError(int errorCode, String errorText) {

            }

            @Override
            public void onDone() {

            }
        });
        mgr.loadAdmin();
    }

    private void saveNextTestDay(final String date) {
        // The alarm is scheduled only after the presenter reports that the user has changed, so it
        // is set from the stored date; on an error the date is only logged and no alarm is set.
        BasePresenter mgr = MainApp.instance.getManager();
        mgr.setUserCallback(new BasePresenter.UserCallback() {
            @Override
            public void onUsersLoaded(ArrayList<User> items) {

            }

            @Override
            public void onUserLoaded(User user) {

            }

            @Override
            public void onUserChanged(User user) {
                scheduleAlarm(date);
            }

            @Override
            public void onUserDeleted(User user) {

            }

            @Override
            public void onCountLoaded(int count) {

            }

            @Override
            public void onError(int errorCode, String errorText) {
                Log.d("", errorText);
            }
        });
        mgr.updateNextTestDay(user, date);
    }

    private void scheduleAlarm(String date) {
        // Any earlier alarm for this user is cancelled first, so each user has at most one pending
        // reminder.
        cancelAlarm();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar scheduledTime = Calendar.getInstance();
        try {
            Date d = format.parse(date);

            scheduledTime.setTime(d);
            // The date must be in yyyy-MM-dd form; the reminder goes off the day before it, and an
            // unparsable date returns with no alarm set, after the old one has already been
            // cancelled.
            scheduledTime.add(Calendar.DAY_OF_MONTH, -1);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        Intent newIntent = new Intent(this, AlarmBroadcast.class);
        // The user's id is the request code, so reminders for different users are separate
        // PendingIntents, and cancelAlarm finds this one by the same id and target.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, user.getId(), newIntent, 0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // Fires at 12:00:00 local time on the day before the test day; milliseconds are left at
        // their current value from getInstance.
        calendar.set(scheduledTime.get(Calendar.YEAR), scheduledTime.get(Calendar.MONTH), scheduledTime.get(Calendar.DAY_OF_MONTH), 12, 0, 0);

        // The call is chosen by OS level: exact and allowed while idle on M and later, exact on
        // KitKat and later, and the plain set call before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    private void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(TakePictureActivity.this, AlarmBroadcast.class);
        // Builds a PendingIntent that matches the one from scheduleAlarm (same class and request
        // code), then cancels both the alarm and the PendingIntent itself.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(TakePictureActivity.this, user.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Play the focus sound
     *
     * @param context
     */
    public void playFocusSound(Context context) {
        // A new player is made for each focus success and releases itself when playback ends, so
        // repeated focuses do not keep players alive.
        MediaPlayer mp = MediaPlayer.create(context, R.raw.focus);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    /**
     * Restart the camera preview
     */
    public void restartPreview() {
        // Nothing can be shown until the surface exists, so the call returns without touching the
        // camera.
        if (surfaceHolder.getSurface() == null)
            return;

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        // set preview params and restart preview
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            // ignore: the preview could not be restarted
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 233 is the request code passed to PhotoPicker in onClick; other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 233) {
            if (data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");

                // Only the first chosen photo is used, and the picker is set to allow one.
                if (photos.size() > 0) {
                    String imagePath = photos.get(0);
                    new UploadTask().execute(new String[] { imagePath });
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // ask before leaving the camera
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by tapping outside; only OK leaves the activity, and
        // Cancel keeps the camera open.
        builder.setMessage(getString(R.string.confirm_stop_camera))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnPhoto) {
            // Opens the picker for a single still photo with its own camera option and preview;
            // the result comes back in onActivityResult.
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setShowCamera(true)
                    .setShowGif(false)
                    .setPreviewEnabled(true)
                    .start(this, 233);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takepicture);

        //keep screen on while preview
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Full screen with the screen kept on, so the preview stays visible while the user lines
        // up a shot.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.UNKNOWN);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getSupportActionBar().hide();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        captureButton = (ImageButton) findViewById(R.id.btnCapture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture button toggles: when idle it focuses and then auto-captures; while a
                // capture is pending it cancels the timer instead.
                if (!capturing) {
                    focusAndCapture(true);
                } else {
                    capturing = false;

                    if (autoCaptureTimer != null) {
                        autoCaptureTimer.cancel();
                        autoCaptureTimer = null;
                    }
                }
            }
        });

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview only refocuses; it never takes a picture.
                focusAndCapture(false);
            }
        });

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Older Android versions need the push-buffers type for a camera preview surface; newer
        // ones set it automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        lightText = (TextView)findViewById(R.id.txtLight);
        userNameText = (TextView)findViewById(R.id.txtUserName);

        photoButton = (Button)findViewById(R.id.btnPhoto);
        photoButton.setOnClickListener(this);

        // The calling screen must pass a User under the key "user"; later code reads its name, id,
        // kind and next test day.
        user = getIntent().getParcelableExtra("user");

        userNameText.setText(user.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the timer is stopped here; the camera itself is released in surfaceDestroyed.
        stopAutoCapture();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Sensor listening is paired with onResume, so light readings arrive only while the
        // activity is in the foreground.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Sensor sensor = sensorEvent.sensor;

        if (sensor.getType() == Sensor.TYPE_LIGHT) {
            float value = sensorEvent.values[0];

            // Readings below 50 lux or above 600 lux are shown in red and the rest in green; for
            // example, 30 lux is red and 300 lux is green.
            if (value < 50.0f || value > 600) {
                lightText.setTextColor(Color.RED);
            } else {
                lightText.setTextColor(Color.GREEN);
            }

            // The reading is rounded to a whole number, so 123.6 is shown as 124 lux.
            lightText.setText(Math.round(value) + " lux");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // If preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.
        restartPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The camera is opened here rather than in onCreate because a preview needs a surface; it
        // is released again in surfaceDestroyed.
        final int cameraId = findBackCameraId();

        camera = Camera.open(cameraId);
        camera.stopPreview();

        // The preview is turned 90 degrees for a portrait screen, and setRotation asks the camera
        // to mark saved JPEGs with the same 90-degree turn.
        camera.setDisplayOrientation(90);

        Camera.Parameters cameraParams = camera.getParameters();
        cameraParams.setRotation(90);

        Camera.Size previewSize = cameraParams.getPreviewSize();
        List<Camera.Size> previewSizeList = cameraParams.getSupportedPreviewSizes();

        final int dstHeight = getResources().getDisplayMetrics().heightPixels;
        final int dstWidth = getResources().getDisplayMetrics().widthPixels;

        // The preview target is fixed at 1920x1080, not the screen size, so the preview is 16:9
        // whenever the camera supports it.
        previewSize = chooseBestPreviewSize(previewSizeList, 1920, 1080);
        cameraParams.setPreviewSize(previewSize.width, previewSize.height);

        Camera.Size pictureSize = cameraParams.getPictureSize();
        List<Camera.Size> pictureSizeList = cameraParams.getSupportedPictureSizes();

        // When no picture size shares the preview's shape, it shows a toast and closes the
        // activity before any parameters are applied.
        pictureSize = choosePictureSize(pictureSizeList, previewSize.width, previewSize.height);
        if (pictureSize == null) {
            Toast.makeText(this, getString(R.string.picture_sizes_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        cameraParams.setPictureSize(pictureSize.width, pictureSize.height);

        // All size and rotation changes take effect only when they are written back here, before
        // the preview starts.
        camera.setParameters(cameraParams);

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception exception) {
            System.err.println(exception);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is released and set to null here, so camera calls made after this point would
        // fail on a null reference.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Takes one image path, shows a blocking spinner, and in the background prepares and uploads
     * the image; all UI handling of the server's reply happens in onPostExecute.
     */
    private class UploadTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        private String response = "";

        UploadTask() {
            progressDialog = new ProgressDialog(TakePictureActivity.this);
        }

        private String saveBitmap(Bitmap bitmap, String path, String fileName) {
            FileOutputStream outStream;

            // The file is written to the public external storage root under the given folder, so
            // "temp" and "urione" give a path ending in /temp/urione.jpg, and each upload
            // overwrites the last one.
            String directory = Environment.getExternalStorageDirectory().getAbsolutePath();
            directory += "/" + path + "/";

            fileName += ".jpg";

            try {
                File folder = new File(directory);

                if (!folder.isDirectory())
                    folder.mkdirs();

                outStream = new FileOutputStream(directory + fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                outStream.close();
            } catch (FileNotFoundException e) {
                Log.e("FileNotFoundException", e.getMessage());
            } catch (IOException e) {
                Log.e("IOException", e.getMessage());
            }

            // The built path is returned in every case; write errors are only logged.
            return directory + fileName;
        }

        private void saveRecord(String result) {
            BasePresenter mgr = MainApp.instance.getManager();

            ExamResult r = new ExamResult();
            r.setUserId(user.getId());
            r.setResult(result);
            // Only the user id and the result string are stored; the image path is left null.
            r.setImagePath(null);

            mgr.addEntry(r);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Only the first path is used; an empty path skips all work, leaving response as the
            // empty string.
            String imagePath = strings[0];
            String path = "";

            if (imagePath.length() > 0) {
                // The bitmap is turned by the file's orientation so the uploaded image is upright
                // no matter how it was taken or picked.
                int orientation = ImageUtil.getOrientation(imagePath);
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
                final Matrix matrix = new Matrix();

                matrix.preRotate(orientation);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // Images wider than 1080 px are scaled to 1080 px wide, keeping the ratio; for
                // example, 3024x4032 becomes 1080 x (1080*4032/3024) = 1080x1440.
                if (bitmap.getWidth() > 1080) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 1080, 1080 * bitmap.getHeight() / bitmap.getWidth(), true);
                }

                // The processed copy, not the original, is what gets uploaded.
                imagePath = saveBitmap(bitmap, "temp", "urione");
                path = imagePath;

                if (path.length() > 0) {
                    // upload server address
                    String serverURL = "https://203.0.113.10/upload.jsp";

                    //create list and fill with your data
                    String[][] params = new String[][]{{"uploadFile", ""}, {"adminName", ""}, {"adminPhone", ""}, {"userName", ""}};
                    // Each row is a form field name and its value: the file path, the admin's name
                    // and phone, and the user's name.
                    params[0][1] = path;
                    // The admin data is read right after loadAdmin is called, so the values come
                    // from the admin field as it stands at that moment.
                    loadAdmin();

                    params[1][1] = admin.getAdminName();
                    params[2][1] = admin.getAdminPhone();
                    params[3][1] = user.getName();

                    // The reply string is stored in response for onPostExecute; the last argument
                    // is 5 * 1000 = 5000.
                    response = HttpUploader.uploadFile(serverURL, params, 5 * 1000);
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner cannot be cancelled by the user, so it stays up until onPostExecute
            // dismisses it.
            progressDialog.setMessage(getResources().getText(R.string.already_testing).toString());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null reply skips all handling, and only the spinner is dismissed.
            if (response != null) {
                // The reply "0" shows the take_not_url message, and the user can shoot again.
                if (response.equals("0")) {
                    Toast.makeText(TakePictureActivity.this, getResources().getText(R.string.take_not_url).toString(), Toast.LENGTH_LONG).show();
                    restartPreview();
                } else if (response.equals("P") || response.equals("T") || response.equals("X") || response.equals("E")) {
                    Toast.makeText(TakePictureActivity.this, getResources().getText(R.string.take_conn_error).toString(), Toast.LENGTH_LONG).show();
                    restartPreview();
                } else if (response.equals("9") || response.equals("9999999999")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TakePictureActivity.this);
                    builder.setMessage(getString(R.string.take_picture_message))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    restartPreview();
                                }
                            });
                    AlertDialog dialog = builder.create();

                    dialog.show();

                } else {
                    // Only a user with no next test day gets one set; an existing date is left
                    // unchanged.
                    if (user.getNextTestDay() != null && user.getNextTestDay().length() > 0) {

                    } else {
                        // Set schedule
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar c = Calendar.getInstance();
                        // The next test date is one calendar month after today, and its reminder
                        // then fires at noon on the day before.
                        c.add(Calendar.MONTH, 1);
                        String scheduledDate = sdf.format(c.getTime());
                        saveNextTestDay(scheduledDate);
                    }

                    // Only a 10-character reply counts as a result; it is saved to the local
                    // record and sent to the result screen.
                    if (response.length() == 10) {
                        // for type "1" users the ninth digit becomes "0" or "2" depending on the first digit
                        if (user.getKind().equals("1")) {
                            // For kind "1" users, the ninth character is replaced and the others
                            // kept. For example, "1234567890" has first "1" and last "0", and
                            // becomes "12345678" + "2" + "0" = "1234567820"; a reply whose first
                            // character is "0" gets "0" in that spot instead.
                            String first = response.substring(0, 1);
                            String last = response.substring(9);
                            response = response.substring(0, 8);
                            if (first.equals("0")) {
                                response += "0";
                            } else {
                                response += "2";
                            }
                            response += last;
                        }

                        saveRecord(response);
                    }

                    // Any other length is shown as it came from the server, except that text
                    // containing "host" is swapped for the connection-error message.
                    if (response.length() != 10) {
                        String result = response;

                        if (result.indexOf("host") > -1) {
                            result = getResources().getText(R.string.take_conn_error).toString();
                        }

                        Toast.makeText(TakePictureActivity.this, result, Toast.LENGTH_LONG).show();
                        restartPreview();
                    } else {
                        progressDialog.dismiss();

                        // The ACTION_RESULT_ADDED broadcast lets other screens learn of the new
                        // result before this activity closes.
                        Intent intent = new Intent("ACTION_RESULT_ADDED");
                        intent.putExtra("result", response);
                        intent.putExtra("user", user);

                        sendBroadcast(intent);

                        // The result screen gets the same result and user, and this activity
                        // finishes so Back does not return to the camera.
                        Intent i = new Intent(TakePictureActivity.this, TakePictureResultActivity.class);
                        i.putExtra("result", response);
                        i.putExtra("user", user);

                        startActivity(i);
                        finish();
                    }
                }
            }

            // Dismissed on every path, including a null reply and error replies, so the spinner
            // never stays on screen.
            progressDialog.dismiss();
        }
    }
}
