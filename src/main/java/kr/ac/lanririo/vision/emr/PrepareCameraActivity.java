/*
 * Runs a countdown before the camera screen while it shows the current light level and rotates
 * tips. Timer tasks run off the UI thread and only post numbered messages to the handler; the
 * handler does all view work on the main thread, and the message number selects the step. When the
 * countdown ends, it starts TakePictureActivity with the received user and closes this screen
 * through cancelAndFinish, which stops all three timers. The light sensor listener is active only
 * between onResume and onPause.
 */
package kr.ac.lanririo.vision.emr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.ac.lanririo.vision.emr.model.User;
import kr.ac.lanririo.vision.emr.preferences.PreferenceStore;
import kr.ac.lanririo.vision.emr.urivet.R;

// Countdown screen shown before taking pictures
public class PrepareCameraActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener {
    /**
     * Read from the launching intent and passed on unchanged to TakePictureActivity.
     */
    private User user;

    private TextView luxText, countText;
    private PreferenceStore prefs;
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private Timer countdownTimer, tipTimer, luxTimer;
    private DonutProgress progressRing;
    private TextSwitcher tipSwitcher;

    private Button skipButton;

    private List<String> helpTips;

    /**
     * Starts at 60, matching the ring's maximum. It is decremented on the countdown timer's thread
     * and set to zero by message 7.
     */
    private int secondsLeft = 60;
    /**
     * Shown against a total of 5000 in message 2.
     */
    private int sampleMillis = 0;
    /**
     * Holds the seconds that were left when the user chose to skip.
     */
    private int savedSeconds = 0;

    /**
     * Last light reading; it stays 0 until the first sensor event arrives.
     */
    private float lux = 0.0F;

    /**
     * Index of the next tip to show; it is saved in preferences so the next visit continues from
     * there.
     */
    private int tipIndex = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so every case below may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressRing.setText(String.valueOf(secondsLeft) + "s");
                    // Shows elapsed seconds; for example, 45 seconds left gives progress 15 of 60.
                    progressRing.setProgress(60 - secondsLeft);
                    break;

                case 2:
                    progressRing.setProgress(sampleMillis);
                    // Integer percent of 5000; for example, 2500 gives 50 and 4999 gives 99.
                    int percent = (sampleMillis * 100) / 5000;
                    progressRing.setText(String.valueOf(percent) + "%");
                    break;

                case 3:
                    cancelAndFinish();
                    break;

                case 4: {
                    Intent intent = new Intent(PrepareCameraActivity.this, TakePictureActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                    // The camera screen is started first; this screen and its timers are then torn
                    // down.
                    cancelAndFinish();
                    break;
                }

                case 5:
                    // A reading of 50 lux or lower brings up a dialog whose only button closes the
                    // screen; a brighter reading starts the countdown again.
                    if (lux <= 50) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PrepareCameraActivity.this);
                        builder.setMessage(getString(R.string.invalid_lux))
                                .setTitle(R.string.app_name)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                        builder.create().show();
                    } else {
                        startCountdown();
                    }
                    break;

                case 6:
                    // Wraps past the end; for example, with 5 tips an index of 5 goes back to 0.
                    if (tipIndex > helpTips.size() - 1)
                        tipIndex = 0;
                    tipSwitcher.setText(helpTips.get(tipIndex++));
                    // Stores the index after the increment, so the next visit starts with the
                    // following tip.
                    prefs.putInt("last_help_tip", tipIndex);
                    break;

                case 7:
                    savedSeconds = secondsLeft;
                    // With zero left, the next countdown tick takes the hand-off branch and opens
                    // the camera screen.
                    secondsLeft = 0;
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only light sensor events are used; the label shows the raw float value followed by
        // "lux".
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            lux = event.values[0];
            luxText.setText(event.values[0] + " lux");
            updateLuxColor(lux);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks for confirmation, and only OK there closes the
        // screen.
        confirmCancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSkip) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PrepareCameraActivity.this);
            builder.setMessage(getString(R.string.skip_message))
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The countdown tick that follows, at most 917 ms later, opens the
                            // camera screen.
                            handler.obtainMessage(7).sendToTarget();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_prepare_camera);

        // Keeps the display awake for as long as the countdown screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        prefs = new PreferenceStore(this);

        user = getIntent().getParcelableExtra("user");

        luxText = (TextView) findViewById(R.id.txtLight);

        skipButton = (Button) findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);

        progressRing = (DonutProgress) findViewById(R.id.donutProgress);
        countText = (TextView) findViewById(R.id.txtCount);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Looks up the light sensor that onResume registers and onPause unregisters.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        //  Start countdown timer
        startCountdown();

        // Initialize text switcher
        setupTipSwitcher();

        // Load health tips
        loadTips();

        // Start rotating health tips with timer
        startTipRotation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only sensor updates stop here; the countdown and tip timers keep running while the
        // screen is paused.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void updateLuxColor(float lux) {
        // Outside the 50 to 600 lux range the ring turns red; for example, 30 or 700 gives red,
        // while 300 gives the primary dark color.
        if (lux < 50 || lux > 600)
            progressRing.setFinishedStrokeColor(Color.RED);
        else
            progressRing.setFinishedStrokeColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    // Cancel count down and finish
    private void cancelAndFinish() {
        // The countdown's task may null the field on its own thread meanwhile, so it is read once.
        Timer countdown = countdownTimer;
        if (countdown != null) {
            countdown.cancel();
            countdownTimer = null;
        }
        if (luxTimer != null) {
            luxTimer.cancel();
            luxTimer = null;
        }
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }
        // Runs after the timers are cancelled, so the tasks post no further ticks.
        finish();
    }

    // Load health tips
    private void loadTips() {
        // Arrays.asList gives a fixed-size list backed by the resource array.
        helpTips = Arrays.asList(getResources().getStringArray(R.array.health_tip));
    }

    //Setup text switcher for health tips
    private void setupTipSwitcher() {
        tipSwitcher = (TextSwitcher) findViewById(R.id.textSwitcher);
        // TextSwitcher calls makeView twice, once for each of the two children it alternates
        // between on each setText.
        tipSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView tv = new TextView(PrepareCameraActivity.this);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(10, 10, 10, 10);
                tv.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tv.setTextColor(Color.BLACK);
                return tv;
            }
        });

        // New tips slide up into view as the old one slides up and out.
        tipSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        tipSwitcher.setOutAnimation(this, R.anim.push_up_out);
    }

    // Start countdown
    private void startCountdown() {
        countText.setText(getString(R.string.timer_explain));
        progressRing.setText(secondsLeft + "s");
        // The maximum equals the starting seconds, so the progress of 60 minus secondsLeft fills
        // the ring exactly when zero is reached.
        progressRing.setMax(60);
        progressRing.setProgress(0);

        // Counts down one step per tick, then moves on to taking pictures
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message msg;
                // At zero the task cancels its own timer, which Timer allows, and hands off to the
                // camera screen. A skip racing a tick can leave -1, which hands off too; the field
                // is read once, as cancelAndFinish may null it meanwhile.
                if (secondsLeft <= 0) {
                    Timer countdown = countdownTimer;
                    if (countdown != null) countdown.cancel();
                    countdownTimer = null;
                    msg = handler.obtainMessage(4);
                } else {
                    // Runs on the timer's thread; the handler message moves the display update
                    // onto the main thread.
                    secondsLeft--;
                    msg = handler.obtainMessage(1);
                }
                msg.sendToTarget();
            }
        };

        // Set timer
        countdownTimer = new Timer();
        // The first tick comes after 917 ms, then one every 917 ms. Sixty ticks bring 60 down to 0
        // at 55,020 ms, and the 61st tick at 55,937 ms hands off, so the "60s" countdown lasts
        // about 56 seconds.
        countdownTimer.schedule(task, 917, 917);
    }

    // Start rotating health tips
    private void startTipRotation() {
        // A stored index beyond the tip list is wrapped back to 0 by message 6 before use.
        tipIndex = prefs.getInt("last_help_tip", 0);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.obtainMessage(6).sendToTarget();
            }
        };

        // Set timer
        tipTimer = new Timer();
        // The first tip appears at once (delay 0), then the tip changes every 15,000 ms.
        tipTimer.schedule(task, 0, 15 * 1000);
    }

    // Show cancel confirm dialog
    private void confirmCancel() {
        // Cannot be dismissed by tapping outside. OK posts message 3 to stop everything and close,
        // and Cancel just closes the dialog; the countdown keeps running while it is open.
        AlertDialog.Builder builder = new AlertDialog.Builder(PrepareCameraActivity.this);
        builder.setMessage(getString(R.string.confirm_cancel))
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.obtainMessage(3).sendToTarget();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }
}
