/*
 * Runs two demos that print rather than assert. game builds an activity whose onCreate registers a
 * capture listener, Inits NgsX with corp code 1234, calls Run and Switch and prints the version;
 * the test then captures the screen and reads an accelerometer. unityBeanfunLogin starts the login
 * activity as Unity would, answers for beanfun, and prints the messages Unity received.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.ngsx.NgsX;
import com.callalin.ngsx.NgsXTest;
import com.solvalor.galaxy.GalaxyBeanfunLoginActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The README's example (mvn -B test -Dtest=GameHostExample): plays a game protected by NgsX, then
 * Unity and the beanfun app around the login plug-in, and prints what each gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            NgsX ngsx = NgsX.getInst();
            ngsx.RegisterCaptureListener(result -> print("OnCapture", result));
            ngsx.Init(this, 1234, result -> print("OnInit", result));
            // Run comes before Switch: NgsXOrderTest shows a Switch made first is refused with
            // 302.
            ngsx.Run("game-01", "player-42", result -> print("OnRun", result));
            ngsx.Switch(5678, "game-02", "player-42", result -> print("OnSwitch", result));
            System.out.println("GetVersion: " + ngsx.GetVersion());
        }
    }

    @Test
    public void game() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The code is printed here, and the file path is printed by the OnCapture listener
        // registered in onCreate.
        System.out.println("Capture returned " + NgsX.getInst().Capture());
        // Blocks until the reading arrives, for up to five seconds.
        float[] reading = NgsXTest.readAccelerometer(game, new float[] {0.1f, 0.2f, 9.8f});
        System.out.println("getSensorValues(accelerometer): " + Arrays.toString(reading));
    }

    @Test
    public void unityBeanfunLogin() {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        GalaxyBeanfunLoginActivity.start(unity, "{\"ServiceCode\":\"610074\"}");
        Intent started = shadowOf(unity).getNextStartedActivity();
        GalaxyBeanfunLoginActivity login =
                Robolectric.buildActivity(GalaxyBeanfunLoginActivity.class, started).setup().get();

        IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        System.out.println("beanfun asked: " + asked.intent.getStringExtra("openid_request_data"));
        Intent answer = new Intent().putExtra("openid_result_data", "{\"ResultCode\":1,\"AuthKey\":\"k-123\"}");
        // A RESULT_OK answer, whose JSON text the activity forwards to Unity as it is.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, answer);

        // UnityPlayer here records messages instead of delivering them, so this loop prints each
        // one.
        for (String[] message : UnityPlayer.messages) {
            System.out.println("Unity got " + message[0] + "." + message[1] + "(" + message[2] + ")");
        }
        System.out.println("login activity finishing: " + login.isFinishing());
    }

    private static void print(String callback, NgsX.Result result) {
        System.out.println(callback + ": IsOK=" + result.IsOK() + " Code=" + result.Code() + " Message=" + result.Message());
    }
}
