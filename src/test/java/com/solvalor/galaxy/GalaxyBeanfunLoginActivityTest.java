/*
 * Checks the login plug-in from both sides. Unity starts GalaxyBeanfunLoginActivity with a JSON
 * request, and the activity asks the beanfun app for a result. Whatever comes back, or the failure
 * to launch, is sent to Unity as GalaxyBeanfunBridge.OnBeanfunResult, after which the activity
 * finishes. clearUnity empties the recorded messages before each test, so each test reads its own
 * message at index 0.
 */
package com.solvalor.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GalaxyBeanfunLoginActivityTest {

    private static final String REQUEST = "{\"ServiceCode\":\"610074\"}";
    /**
     * The text the activity sends when no answer data comes back, as after a cancel.
     */
    private static final String NO_RESULT = "{\"ResultCode\":0,\"ResultErrorMessage\":\"no result (cancelled or empty)\"}";

    @Before
    public void clearUnity() {
        UnityPlayer.messages.clear();
    }

    /** Plays Unity: start() from its activity, then the activity that it started. */
    private static ActivityController<GalaxyBeanfunLoginActivity> startFromUnity(boolean beanfunInstalled) {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        GalaxyBeanfunLoginActivity.start(unity, REQUEST);
        Intent started = shadowOf(unity).getNextStartedActivity();
        // With true, starting an intent that no installed activity resolves throws, as when
        // beanfun is missing; false lets the launch through.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(!beanfunInstalled);
        // The intent from start() is passed on so the activity receives the request extras that
        // Unity set.
        return Robolectric.buildActivity(GalaxyBeanfunLoginActivity.class, started).setup();
    }

    private static List<String> unityMessage(String json) {
        return Arrays.asList("GalaxyBeanfunBridge", "OnBeanfunResult", json);
    }

    @Test
    public void beanfunAnswerReachesUnity() {
        GalaxyBeanfunLoginActivity login = startFromUnity(true).get();
        IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // The request goes to the beanfun package through its deep link, with the JSON unchanged
        // under openid_request_data.
        assertEquals("com.gamania.beanfun", asked.intent.getPackage());
        assertEquals("beanfunapp://gameLogin", asked.intent.getDataString());
        assertEquals(REQUEST, asked.intent.getStringExtra("openid_request_data"));

        String answer = "{\"ResultCode\":1,\"token\":\"abc\"}";
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("openid_result_data", answer));
        // The answer text is forwarded verbatim, neither parsed nor rebuilt.
        assertEquals(unityMessage(answer), Arrays.asList(UnityPlayer.messages.get(0)));
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancelGivesResultCodeZero() {
        GalaxyBeanfunLoginActivity login = startFromUnity(true).get();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(unityMessage(NO_RESULT), Arrays.asList(UnityPlayer.messages.get(0)));
        assertTrue(login.isFinishing());
    }

    @Test
    public void launchThatThrowsGivesLaunchFailed() {
        GalaxyBeanfunLoginActivity login = startFromUnity(false).get();
        // Only the prefix is fixed; the exception's text follows it.
        assertTrue(UnityPlayer.messages.get(0)[2].startsWith("{\"ResultCode\":0,\"ResultErrorMessage\":\"beanfun launch failed: "));
        assertTrue(login.isFinishing());
    }

    @Test
    public void answerForAnotherRequestIsIgnored() {
        GalaxyBeanfunLoginActivity login = startFromUnity(true).get();
        Intent other = new Intent("other");
        // Request code 7 belongs to another request, so its result must neither be forwarded nor
        // finish the activity.
        login.startActivityForResult(other, 7);
        shadowOf(login).receiveResult(other, Activity.RESULT_OK, new Intent());
        assertTrue(UnityPlayer.messages.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void recreatedActivityDoesNotLaunchAgain() {
        ActivityController<GalaxyBeanfunLoginActivity> controller = startFromUnity(true);
        while (shadowOf(controller.get()).getNextStartedActivityForResult() != null) {
            // drops what the first launch started
        }
        Bundle saved = new Bundle();
        // The new instance is set up from this saved state and the same intent, as after a
        // recreation, and must not ask beanfun a second time.
        controller.saveInstanceState(saved);
        GalaxyBeanfunLoginActivity recreated = Robolectric
                .buildActivity(GalaxyBeanfunLoginActivity.class, controller.getIntent())
                .setup(saved).get();
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
    }
}
