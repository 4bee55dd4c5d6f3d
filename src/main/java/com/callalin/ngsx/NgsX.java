/*
 * Singleton front end over a native library that is loaded when the class is first initialized.
 * Callers run Init, then Run, then optionally Switch; each of these records its listener and hands
 * off to a native method, and the native side reports back through the public on...Callback
 * methods. Those callbacks set completion and success flags: later guards read the completion
 * flags, and Result.IsOK reads the success flags. Run refuses work until the init callback has
 * arrived, and Switch refuses until both the init and run callbacks have. Init also wraps the
 * activity's window callback, and each detection goes either to a registered listener or to a
 * blocking dialog that can send the user home and end the process.
 */
package com.callalin.ngsx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Window;

import com.callalin.ngsx.blackvari.BlackVari;
import com.callalin.ngsx.capture.CaptureInterface;
import com.callalin.ngsx.sensor.NgsXSensorMonitoring;
import com.callalin.ngsx.touchevent.TouchEvent;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.StampedLock;

public class NgsX
{
	/* Public interface */
	/* Callback Listener Interface START */
	public interface InitCallbackListener {
		void OnInit(NgsX.Result result);
	}

	public interface RunCallbackListener {
		void OnRun(NgsX.Result result);
	}

	public interface SwitchCallbackListener {
		void OnSwitch(NgsX.Result result);
	}

	public interface CaptureCallbackListener {
		void OnCapture(NgsX.Result result);
	}

	public interface DetectCallbackListener {
		void OnDetect(NgsX.Result result);
	}
	/* Callback Listener Interface END */

	/* Callback Result Interface START */
	public abstract class Result {
		/**
		 * Code 0 is the only success value. Guard failures raised in Java use 100, 200, 201 and
		 * 300 to 302.
		 */
		protected final int CALLBACK_SUCCESS = 0;
		protected int m_n_callback_code;
		protected String m_str_message;

		/**
		 * A detection result never sets a code, so it keeps the field default of 0.
		 */
		public Result() {
			m_str_message = "SUCCESS";
		}

		/**
		 * The result depends on the Result subclass: a detection is always true, and an Init, Run
		 * or Switch result needs both its own code 0 and the engine's success for that step.
		 */
		public boolean IsOK() {
			if (this instanceof ResultOnDetect) {
				return true;
			}
			else if (this instanceof ResultOnInit) {
				// The engine flag is read when IsOK is called, not when the result is built, so a
				// later init callback can change the answer for an older result object.
				return m_n_callback_code == CALLBACK_SUCCESS && NgsX.this.m_b_is_init_success;
			}
			else if (this instanceof ResultOnRun) {
				return m_n_callback_code == CALLBACK_SUCCESS && NgsX.this.m_b_is_run_success;
			}
			else if (this instanceof ResultOnSwitch) {
				return m_n_callback_code == CALLBACK_SUCCESS && NgsX.this.m_b_is_switch_success;
			}
			else if (this instanceof ResultOnCapture) {
				return m_n_callback_code == CALLBACK_SUCCESS;
			}

			return m_n_callback_code == CALLBACK_SUCCESS;
		}

		/**
		 * A detection carries no code and returns 0.
		 */
		public int Code() {
			if (this instanceof ResultOnDetect) {
				return CALLBACK_SUCCESS;
			}
			else {
				return m_n_callback_code;
			}
		}

		public String Message() {
			return m_str_message;
		}
	}
	/* Callback Result Interface END */
	/* Public interface */

	private static final NgsX m_Instance = new NgsX();

	/**
	 * Set only by Init; Close and the default detection dialog return early while it is null.
	 */
	private Activity m_Activity;
	private Context m_Context;

	private static final BlackVari m_black_vari = new BlackVari();
	private static final CaptureInterface m_capture_interface = new CaptureInterface();
	/**
	 * Static and replaced on every Init that passes its checks; it is null before that.
	 */
	private static TouchEvent m_touch_event;

	private NgsX.InitCallbackListener m_init_listener;
	private NgsX.RunCallbackListener m_run_listener;
	private NgsX.SwitchCallbackListener m_switch_listener;
	private NgsX.CaptureCallbackListener m_capture_listener;
	private NgsX.DetectCallbackListener m_detect_listener;

	/**
	 * Write view of a StampedLock, taken when the default detection dialog is shown and released
	 * only by its OK button.
	 */
	private Lock m_kick_lock = new StampedLock().asWriteLock();
	/**
	 * The OK button reads the value current when it is pressed, which comes from the latest
	 * detection that reached the default dialog.
	 */
	private boolean m_b_is_kick = false;
	/**
	 * Completion flags gate Run and Switch, and success flags feed Result.IsOK; only the native
	 * callbacks set them, and nothing here clears them.
	 */
	private boolean m_b_is_init_complete = false;
	private boolean m_b_is_run_complete = false;
	private boolean m_b_is_init_success = false;
	private boolean m_b_is_run_success = false;
	private boolean m_b_is_switch_success = false;

	/**
	 * Private, so the static field holds the only instance; building it runs System.loadLibrary
	 * once, during class initialization.
	 */
	private NgsX() {
		System.loadLibrary("grap");
	}

	public static NgsX getInst() {
		return m_Instance;
	}

	public static BlackVari getBlackVari() {
		return m_black_vari;
	}

	public CaptureInterface getCaptureInterface() {
		return m_capture_interface;
	}

	public static TouchEvent getTouchEvent() {
		return m_touch_event;
	}

	public String GetVersion() {
		return NgsXNativeVersion();
	}

	public float[] getSensorValues(int sensor_type) {
		// Creates a new monitor on every call, using the context that Init stored.
		NgsXSensorMonitoring sensor_monitoring = new NgsXSensorMonitoring(m_Context, sensor_type);
		sensor_monitoring.requestSensorValues();

		return sensor_monitoring.getSensorValues();
	}

	public void Init(Activity activity, int corp_code, NgsX.InitCallbackListener ilistener) {
		// Delegates with an option value of 0.
		Init(activity, corp_code, ilistener, 0);
	}

	public void Init(Activity activity, int corp_code, NgsX.InitCallbackListener ilistener, int obfuscation_option) {
		// Without a listener there is nowhere to report, so the call is dropped without any
		// notice.
		if (ilistener == null) {
			return;
		}
		// Codes below 1000 are rejected with code 100 before any state changes; for example, 999
		// fails and 1000 passes.
		if (corp_code < 1000) {
			final NgsX.ResultOnInit result = new NgsX.ResultOnInit(100, "Invalid initialization parameters.");
			ilistener.OnInit(result);
			return;
		}

		m_Activity = activity;
		m_Context = m_Activity.getBaseContext();
		m_capture_interface.setActivity(m_Activity);
		// Storing the listener is what Run and Switch check as "Init called", even before the
		// native init reports back.
		m_init_listener = ilistener;
		// The outcome comes back through onInitCallback, not through a return value.
		NgsXNativeInit(m_Activity, m_Context, getCaptureInterface(), corp_code, obfuscation_option);

		Window window = m_Activity.getWindow();
		// The current window callback is passed to TouchEvent. A second Init therefore wraps
		// whatever is current, including an earlier TouchEvent.
		Window.Callback prev_win_callback = window.getCallback();
		m_touch_event = new TouchEvent(prev_win_callback);
		window.setCallback(m_touch_event);
	}

	public void Run(String game_id, String game_account_id, NgsX.RunCallbackListener rlistener) {
		if (rlistener == null) {
			return;
		}
		// Guards run in order: Init called, init callback received, non-empty game id. The first
		// failure is reported straight to the listener, and the native run is skipped.
		if (m_init_listener == null) {
			final NgsX.ResultOnRun result = new NgsX.ResultOnRun(201, "NGS-X Init Process Not Call!");
			rlistener.OnRun(result);
			return;
		}
		if (m_b_is_init_complete == false) {
			final NgsX.ResultOnRun result = new NgsX.ResultOnRun(201, "NGS-X Init not Finished!");
			rlistener.OnRun(result);
			return;
		}
		if (game_id.isEmpty()) {
			final NgsX.ResultOnRun result = new NgsX.ResultOnRun(200, "Please login to the game again.");
			rlistener.OnRun(result);
			return;
		}

		// The listener is stored only after every guard passes, so after a rejected Run, Switch
		// still reports 302.
		m_run_listener = rlistener;
		NgsXNativeRun(game_id, game_account_id);
	}

	public void Pause() {
		NgsXNativePause();
	}

	public void Resume() {
		NgsXNativeResume();
	}

	public void Switch(int corp_code, String game_id, String game_account_id, NgsX.SwitchCallbackListener slistener) {
		if (slistener == null) {
			return;
		}
		// Switch repeats Run's init checks, then checks the run stages, then the code range. For
		// example, a Switch sent before the run callback gets 302 even with a valid code.
		if (m_init_listener == null) {
			final NgsX.ResultOnSwitch result = new NgsX.ResultOnSwitch(301, "NGS-X Init Process Not Call");
			slistener.OnSwitch(result);
			return;
		}
		if (m_b_is_init_complete == false) {
			final NgsX.ResultOnSwitch result = new NgsX.ResultOnSwitch(301, "NGS-X Init not Finished!");
			slistener.OnSwitch(result);
			return;
		}
		if (m_run_listener == null) {
			final NgsX.ResultOnSwitch result = new NgsX.ResultOnSwitch(302, "NGS-X Run Process Not Call");
			slistener.OnSwitch(result);
			return;
		}
		if (m_b_is_run_complete == false) {
			final NgsX.ResultOnSwitch result = new NgsX.ResultOnSwitch(302, "NGS-X Run not Finished!");
			slistener.OnSwitch(result);
			return;
		}
		if (corp_code < 1000) {
			final NgsX.ResultOnSwitch result = new NgsX.ResultOnSwitch(300, "Invalid switch parameters.");
			slistener.OnSwitch(result);
			return;
		}

		// No completion flag tracks Switch, so a second Switch is not held back by an earlier one
		// still in progress.
		m_switch_listener = slistener;
		NgsXNativeSwitch(corp_code, game_id, game_account_id);
	}

	public int Capture() {
		return m_capture_interface.Capture();
	}

	public void RegisterCaptureListener(NgsX.CaptureCallbackListener clistener) {
		// Passing null leaves any earlier listener in place.
		if (clistener == null) {
			return;
		}
		m_capture_listener = clistener;
	}

	public void RegisterDetectListener(NgsX.DetectCallbackListener dlistener) {
		if (dlistener == null) {
			return;
		}
		m_detect_listener = dlistener;
	}

	public void Close() {
		// Close before Init only logs.
		if (m_Activity == null) {
			Log.d("NGS-X_Java", "[NGS-X_Java] Close - activity null");
			return;
		}

		// Skipped during a configuration change such as rotation, when the activity is being
		// recreated rather than ended.
		if (!m_Activity.isChangingConfigurations()) {
			Log.d("NGS-X_Java", "[NGS-X_Java] Close Process");
			NgsXNativeClose();
		}
	}

	/* Native start */
	private native void NgsXNativeInit(Activity activity, Context context, CaptureInterface capture_obj, int corp_code, int obfuscation_option);

	private native void NgsXNativePause();

	private native void NgsXNativeResume();

	private native void NgsXNativeRun(String game_id, String game_account_id);

	private native void NgsXNativeSwitch(int corp_code, String game_id, String game_account_id);

	private native void NgsXNativeClose();

	private native String NgsXNativeVersion();
	/* Native end */

	/* Callback start */
	public void onInitCallback(boolean b_result, int n_code, String str_message) {
		// Called from native code. If Init never stored a listener, the flags stay unchanged and
		// the result is dropped.
		if (m_init_listener != null) {
			m_b_is_init_complete = true;
			m_b_is_init_success = b_result;

			NgsX.ResultOnInit result = new NgsX.ResultOnInit(n_code, str_message);
			m_init_listener.OnInit(result);
		}
	}

	public void onRunCallback(boolean b_result, int n_code, String str_message) {
		if (m_run_listener != null) {
			// Completion is marked before the listener runs, so a listener that calls Switch at
			// once passes the run-complete guard.
			m_b_is_run_complete = true;
			m_b_is_run_success = b_result;

			NgsX.ResultOnRun result = new NgsX.ResultOnRun(n_code, str_message);
			m_run_listener.OnRun(result);
		}
	}

	public void onSwitchCallback(boolean b_result, int n_code, String str_message) {
		if (m_switch_listener != null) {
			m_b_is_switch_success = b_result;

			NgsX.ResultOnSwitch result = new NgsX.ResultOnSwitch(n_code, str_message);
			m_switch_listener.OnSwitch(result);
		}
	}

	public void onCaptureCallback(int n_code, String str_message) {
		if (m_capture_listener != null) {
			NgsX.ResultOnCapture result = new NgsX.ResultOnCapture(n_code, str_message);
			m_capture_listener.OnCapture(result);
		}
	}

	public void onDetectCallback(String str_message, boolean b_kick) {
		// When a listener is registered, the kick flag is ignored and no dialog appears.
		if (m_detect_listener != null) {
			NgsX.ResultOnDetect result = new NgsX.ResultOnDetect(str_message);
			m_detect_listener.OnDetect(result);
		}
		else {
			showDefaultDetectDialog(str_message, b_kick);
		}
	}
	/* Callback end */

	private class ResultOnInit extends Result {
		public ResultOnInit(int n_code, String str_message) {
			m_n_callback_code = n_code;
			m_str_message = str_message;
		}
	}

	private class ResultOnRun extends Result {
		public ResultOnRun(int n_code, String str_message) {
			m_n_callback_code = n_code;
			m_str_message = str_message;
		}
	}

	private class ResultOnSwitch extends Result {
		public ResultOnSwitch(int n_code, String str_message) {
			m_n_callback_code = n_code;
			m_str_message = str_message;
		}
	}

	private class ResultOnCapture extends Result {
		public ResultOnCapture(int n_code, String str_message) {
			m_n_callback_code = n_code;
			m_str_message = str_message;
		}
	}

	private class ResultOnDetect extends Result {
		public ResultOnDetect(String str_message) {
			m_str_message = str_message;
		}
	}

	private void showDefaultDetectDialog(final String str_message, boolean b_kick) {
		m_b_is_kick = b_kick;

		// Dropped when there is no live activity to host the dialog.
		if ((m_Activity == null) || m_Activity.isDestroyed()) {
			return;
		}

		// The dialog is built and shown on the UI thread, as Android views require.
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert_dialog = new AlertDialog.Builder(m_Activity);
				// An empty message falls back to a default text. The dialog cannot be cancelled,
				// so OK is the only way out and the only place the lock is released.
				alert_dialog.setMessage(str_message.length() == 0 ? "Illegal Program(or behavior) has been detected!" : str_message)
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int i) {
								// finish_activity only schedules the kill on a new thread, so the
								// unlock below still runs first.
								if (m_b_is_kick) {
									finish_activity();
								}

								try {
									// Wrapped in a try because unlocking a StampedLock write lock
									// that is not held throws.
									m_kick_lock.unlock();
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});


				// Only one dialog shows at a time; later detections are dropped while it is up.
				// The lock is not reentrant, so a second detection on the UI thread fails tryLock.
				if (!m_kick_lock.tryLock()) {
					return;
				}

				alert_dialog.show();
			}
		});
	}

	private void finish_activity() {
		// Sends the user to the home screen first, so the app leaves the foreground before the
		// process ends.
		Intent home_intent = new Intent(Intent.ACTION_MAIN);
		home_intent.addCategory(Intent.CATEGORY_HOME);
		home_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_Activity.startActivity(home_intent);

		Thread task_finish_activity = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The 300 ms pause gives the home intent time to take effect; an interrupt
					// only shortens the wait.
					Thread.sleep(300);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Ends the whole process, not only this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		task_finish_activity.start();
	}
}
