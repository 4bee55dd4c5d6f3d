/*
 * Checks what NgsX reports while no Init has been accepted: Run answers 201, Switch answers 301,
 * Close only logs, and Capture both returns and reports 401. An Init with corp code 999 is refused
 * with 100 and leaves Run still answering 201.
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

/** NgsX while no Init has succeeded: no test here calls Init with a valid corp code. */
@RunWith(RobolectricTestRunner.class)
public class NgsXBeforeInitTest {

    private final List<NgsX.Result> results = new ArrayList<>();

    @Test
    public void runAndSwitchBeforeInitAndInvalidCorpCodeAreReported() {
        NgsX ngsx = NgsX.getInst();
        ngsx.Run("game", "account", results::add);
        ngsx.Switch(1234, "game", "account", results::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This test expects 999 to be refused, whereas NgsXTest's 1234 is accepted.
        ngsx.Init(activity, 999, results::add);
        ngsx.Run("game", "account", results::add);

        assertEquals(201, results.get(0).Code());
        assertEquals(301, results.get(1).Code());
        assertEquals(100, results.get(2).Code());
        assertEquals(201, results.get(3).Code());
        // Run's message ends with an exclamation mark, while Capture's message at 401 does not, as
        // the last test checks.
        assertEquals("NGS-X Init Process Not Call!", results.get(3).Message());
    }

    @Test
    public void closeBeforeInitLogsActivityNull() {
        NgsX.getInst().Close();
        // Read from ShadowLog through NgsXTest.logged.
        assertTrue(NgsXTest.logged("activity null"));
    }

    @Test
    public void captureBeforeInitReports401() {
        NgsX.getInst().RegisterCaptureListener(results::add);
        assertEquals(401, NgsX.getInst().Capture());
        assertEquals(401, results.get(0).Code());
        assertEquals("NGS-X Init Process Not Call", results.get(0).Message());
    }
}
