/*
 * Drives one NgsX through Init with corp code 1234, then calls Run and Switch in both orders and
 * with bad arguments, and checks that each answer arrives in call order. The activity also
 * implements DetectCallbackListener, to show that doing so changes none of these codes.
 */
package com.callalin.ngsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Run and Switch after Init, in the order the game calls them, with their parameter errors. */
@RunWith(RobolectricTestRunner.class)
public class NgsXOrderTest {

    /** A game that also listens for detections, which must not change its other results. */
    public static class DetectingActivity extends Activity implements NgsX.DetectCallbackListener {
        @Override
        public void OnDetect(NgsX.Result result) {
        }
    }

    private final List<NgsX.Result> results = new ArrayList<>();

    @Test
    public void initRunSwitchAnswerThroughTheEngineAndCheckOrderAndParameters() {
        NgsX ngsx = NgsX.getInst();
        ngsx.Init(Robolectric.buildActivity(DetectingActivity.class).setup().get(), 1234, results::add);
        ngsx.Switch(1234, "game", "account", results::add);
        ngsx.Run("game", "account", results::add);
        ngsx.Run("", "account", results::add);
        ngsx.Switch(5678, "game2", "account2", results::add);
        ngsx.Switch(999, "game", "account", results::add);

        // Matched to the calls in order: Init gives 0, Switch before Run 302, Run 0, an empty game
        // name 200, Switch to 5678 gives 0, and corp code 999 gives 300.
        int[] codes = {0, 302, 0, 200, 0, 300};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], results.get(i).Code());
            assertEquals(codes[i] == 0, results.get(i).IsOK());
        }
        assertEquals("SUCCESS", results.get(4).Message());
        // Six results for six calls, so no call answered twice.
        assertEquals(6, results.size());
    }
}
