/*
 * Wraps a window's previous Window.Callback and forwards every method to it unchanged, returning
 * whatever it returns. No method adds work of its own, so the activity sees each event exactly as
 * before the wrap. NgsXTest checks that a touch sent after Init still reaches the activity's
 * dispatchTouchEvent.
 */
package com.callalin.ngsx.touchevent;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * Set by NgsX.Init as the window's callback; hands every call on to the callback it replaced, so
 * the activity still receives its touches, keys and window events.
 */
public class TouchEvent implements android.view.Window.Callback
{
	/**
	 * Must not be null: every method calls it without a check, so a null here would throw on the
	 * window's first event.
	 */
	private final android.view.Window.Callback m_prev_callback;

	/**
	 * Whatever the window held before is kept as it is. Wrapping twice would chain the calls
	 * through both wrappers in turn.
	 */
	public TouchEvent(android.view.Window.Callback prev_callback) {
		m_prev_callback = prev_callback;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return m_prev_callback.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return m_prev_callback.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The activity's answer passes through as it is. In Android, true tells the view hierarchy
		// the touch was consumed, so changing the return value here would change who handles
		// touches.
		return m_prev_callback.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return m_prev_callback.dispatchTrackballEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return m_prev_callback.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return m_prev_callback.dispatchPopulateAccessibilityEvent(event);
	}

	/**
	 * A null from the previous callback passes straight through, which lets the window build its
	 * default panel.
	 */
	@Override
	public View onCreatePanelView(int feature_id) {
		return m_prev_callback.onCreatePanelView(feature_id);
	}

	@Override
	public boolean onCreatePanelMenu(int feature_id, Menu menu) {
		return m_prev_callback.onCreatePanelMenu(feature_id, menu);
	}

	@Override
	public boolean onPreparePanel(int feature_id, View view, Menu menu) {
		return m_prev_callback.onPreparePanel(feature_id, view, menu);
	}

	@Override
	public boolean onMenuOpened(int feature_id, Menu menu) {
		return m_prev_callback.onMenuOpened(feature_id, menu);
	}

	@Override
	public boolean onMenuItemSelected(int feature_id, MenuItem item) {
		return m_prev_callback.onMenuItemSelected(feature_id, item);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		// The void callbacks forward the same way, with nothing done before or after the call.
		m_prev_callback.onWindowAttributesChanged(attrs);
	}

	@Override
	public void onContentChanged() {
		m_prev_callback.onContentChanged();
	}

	@Override
	public void onWindowFocusChanged(boolean has_focus) {
		m_prev_callback.onWindowFocusChanged(has_focus);
	}

	@Override
	public void onAttachedToWindow() {
		m_prev_callback.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		m_prev_callback.onDetachedFromWindow();
	}

	@Override
	public void onPanelClosed(int feature_id, Menu menu) {
		m_prev_callback.onPanelClosed(feature_id, menu);
	}

	@Override
	public boolean onSearchRequested() {
		return m_prev_callback.onSearchRequested();
	}

	/**
	 * Both overloads forward separately rather than one calling the other, so the previous
	 * callback sees exactly the overload the window used.
	 */
	@Override
	public boolean onSearchRequested(SearchEvent search_event) {
		return m_prev_callback.onSearchRequested(search_event);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return m_prev_callback.onWindowStartingActionMode(callback);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		// Same for the typed overload: the type argument reaches the previous callback untouched,
		// and its ActionMode, or null, is returned.
		return m_prev_callback.onWindowStartingActionMode(callback, type);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		m_prev_callback.onActionModeStarted(mode);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		m_prev_callback.onActionModeFinished(mode);
	}

	@Override
	public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int device_id) {
		// The previous callback adds its shortcut groups to data, the same list the window passed
		// in.
		m_prev_callback.onProvideKeyboardShortcuts(data, menu, device_id);
	}

	@Override
	public void onPointerCaptureChanged(boolean has_capture) {
		m_prev_callback.onPointerCaptureChanged(has_capture);
	}
}
