/*
 * Passes a login request from a Unity activity to an external app reached by a fixed URI and
 * package, then forwards that app's result string to a Unity object and finishes. The saved launch
 * flag keeps a recreated instance from starting the external app twice. Every path that ends the
 * activity sends Unity exactly one message, and JSON with ResultCode 0 is built here when
 * launching fails or no result arrives.
 */
package com.solvalor.galaxy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * 中間 Activity（beanfun 登入用）
 *
 * 流程：
 *   → 本 Activity 呼叫 startActivityForResult(beanfun intent, REQ_BEANFUN)
 *   → 本 Activity.onActivityResult 觸發
 *   → 抓 "openid_result_data" 字串
 *   → UnityPlayer.UnitySendMessage("GalaxyBeanfunBridge", "OnBeanfunResult", json)
 *   → 本 Activity finish()
 */
public class GalaxyBeanfunLoginActivity extends Activity {

    private static final String BEANFUN_PACKAGE = "com.gamania.beanfun";
    private static final String BEANFUN_URI = "beanfunapp://gameLogin";
    /**
     * Matched in onActivityResult so that results for other request codes are ignored.
     */
    private static final int REQ_BEANFUN = 45999;

    private static final String EXTRA_REQUEST = "openid_request_data";
    private static final String RESULT_KEY    = "openid_result_data";

    private static final String UNITY_OBJECT = "GalaxyBeanfunBridge";
    private static final String UNITY_METHOD = "OnBeanfunResult";

    /**
     * Kept in the instance state, so an activity recreated while waiting does not launch the
     * external app a second time.
     */
    private boolean _launched = false;

    public static void start(Activity unityActivity, String requestJsonData) {
        Intent intent = new Intent(unityActivity, GalaxyBeanfunLoginActivity.class);
        intent.putExtra(EXTRA_REQUEST, requestJsonData);
        unityActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) _launched = savedInstanceState.getBoolean("launched", false);
        if (_launched) return;
        _launched = true;

        String requestData = null;
        if (getIntent() != null) {
            requestData = getIntent().getStringExtra(EXTRA_REQUEST);
        }
        try {
            Intent beanfunIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BEANFUN_URI));
            // Pinning the package keeps the URI from resolving to another app; if the app is not
            // installed, the start throws and the catch reports it.
            beanfunIntent.setPackage(BEANFUN_PACKAGE);
            if (requestData != null) {
                beanfunIntent.putExtra(EXTRA_REQUEST, requestData);
            }
            startActivityForResult(beanfunIntent, REQ_BEANFUN);
        } catch (Exception e) {
            // 無法啟動 beanfun → 回傳 error 給 Unity
            sendToUnity("{\"ResultCode\":0,\"ResultErrorMessage\":\"beanfun launch failed: " + e.getMessage() + "\"}");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("launched", _launched);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_BEANFUN) return;
        String result = (data != null) ? data.getStringExtra(RESULT_KEY) : null;
        // A null data intent, a missing extra or an empty string all become the error JSON, so
        // Unity always receives a message.
        if (result == null || result.length() == 0) {
            result = "{\"ResultCode\":0,\"ResultErrorMessage\":\"no result (cancelled or empty)\"}";
        }
        sendToUnity(result);
        finish();
    }

    private void sendToUnity(String json) {
        try {
            // Catching Throwable also covers errors such as a missing Unity class, so finish still
            // runs afterwards.
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, json);
        } catch (Throwable t) {
            // failures are ignored silently
        }
    }
}
