/*
 * Exercises NgsX after a successful Init, made in GameActivity.onCreate the way a game would. The
 * tests check that touches still reach the activity, that Close reaches the engine only on real
 * destruction, and that version, detection, capture and sensor readings all work. initNgsX sets up
 * a fresh activity before every test and asserts its single Init result. readAccelerometer and
 * logged are shared with the other test classes and the example.
 */
package com.callalin.ngsx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** NgsX after Init, through the native engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NgsXTest {

    /** A game joins NgsX: Init when created, Close when destroyed. It counts its touches. */
    public static class GameActivity extends Activity {
        final List<NgsX.Result> initResults = new ArrayList<>();
        /**
         * Incremented in the activity's own dispatchTouchEvent, which runs only if the window
         * callback installed by Init forwards the touch.
         */
        int touches;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            NgsX.getInst().Init(this, 1234, initResults::add);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            touches++;
            return super.dispatchTouchEvent(event);
        }

        @Override
        protected void onDestroy() {
            // Close runs on every destroy, including the one recreate() causes; NgsX decides
            // whether the engine hears it.
            NgsX.getInst().Close();
            super.onDestroy();
        }
    }

    private final List<NgsX.Result> results = new ArrayList<>();
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void initNgsX() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Init has answered exactly once by the time setup() returns.
        assertEquals(1, activity.initResults.size());
        assertTrue(activity.initResults.get(0).IsOK());
        assertEquals(0, activity.initResults.get(0).Code());
        assertEquals("SUCCESS", activity.initResults.get(0).Message());
    }

    @Test
    public void touchAfterInitReachesTheActivity() {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Sent through the decor view so that it passes the window's callback, as a real touch
        // would.
        activity.getWindow().getDecorView().dispatchTouchEvent(down);
        assertEquals(1, activity.touches);
    }

    @Test
    public void closeReachesTheEngineUnlessConfigurationChanges() {
        // recreate() destroys the activity for a configuration change; onDestroy still calls
        // Close, but no engine close may be logged.
        controller.recreate();
        assertFalse(logged("Close Process"));

        controller.destroy();
        assertTrue(logged("Close Process"));
    }

    @Test
    public void getVersionAnswersFromTheEngine() {
        assertTrue(NgsX.getInst().GetVersion().contains("stand-in"));
    }

    @Test
    public void detectionReachesTheDialogOrTheListener() throws Exception {
        // An empty message without a kick shows the default text, and OK then only closes the
        // dialog and starts nothing.
        NgsX.getInst().onDetectCallback("", false);
        // Idling runs whatever was posted to the main looper before the dialog is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Illegal Program(or behavior) has been detected!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        NgsX.getInst().onDetectCallback("speed hack", true);
        ShadowLooper.idleMainLooper();
        AlertDialog kick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        kick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Polls up to 250 times 20 ms, about five seconds, because the kill is not seen
        // immediately after the click.
        for (int i = 0; i < 250 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Once a detect listener is registered, the result goes straight to it, with no dialog and
        // no idling.
        NgsX.getInst().RegisterDetectListener(results::add);
        NgsX.getInst().onDetectCallback("memory edit", true);
        assertEquals("memory edit", results.get(0).Message());
    }

    @Test
    public void captureWritesTheScreenAsPng() {
        NgsX.getInst().RegisterCaptureListener(results::add);
        // Capture returns the same code it reports; the reported message is the written file's
        // path.
        assertEquals(0, NgsX.getInst().Capture());
        assertEquals(0, results.get(0).Code());
        File png = new File(results.get(0).Message());
        assertTrue(png.getName().endsWith(".png"));
        // A non-empty file shows that the bitmap was actually compressed and written.
        assertTrue(png.length() > 0);
    }

    @Test
    public void sensorValuesComeFromTheDevicesSensor() throws Exception {
        float[] values = {1f, 2f, 9.8f};
        assertArrayEquals(values, readAccelerometer(activity, values), 0f);
        // No listener left means getSensorValues unregistered itself after its reading.
        assertTrue(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());

        // No gyroscope was added to this device, so the empty array comes back without waiting.
        assertEquals(0, NgsX.getInst().getSensorValues(Sensor.TYPE_GYROSCOPE).length);
    }

    /**
     * Gives the device an accelerometer, calls getSensorValues on a second thread and sends it
     * these values once it listens; returns what getSensorValues returned.
     */
    public static float[] readAccelerometer(Context context, float[] values) throws Exception {
        ShadowSensorManager shadow = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);

        // Runs on another thread because getSensorValues blocks, for up to a second, on a reading
        // that this thread must send.
        CompletableFuture<float[]> reading =
                CompletableFuture.supplyAsync(() -> NgsX.getInst().getSensorValues(Sensor.TYPE_ACCELEROMETER));
        // Waits up to 1000 times 5 ms for the listener to register; an event sent earlier would
        // reach no one.
        for (int i = 0; i < 1000 && shadow.getListeners().isEmpty(); i++) {
            Thread.sleep(5);
        }
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
        return reading.get(5, TimeUnit.SECONDS);
    }

    static boolean logged(String text) {
        // Matches against every message NgsX logged under its Java tag.
        return ShadowLog.getLogsForTag("NGS-X_Java").stream().anyMatch(item -> item.msg.contains(text));
    }
}
