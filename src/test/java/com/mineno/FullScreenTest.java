/*
 * Checks under Robolectric that FullScreen.apply records the activity it is given and sets all six
 * system UI flags on its decor view. The test uses a plain Activity, not the engine one.
 */
package com.mineno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {

    @Test public void applyRecordsTheActivityAndGoesImmersive() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        FullScreen.apply(act);
        assertSame(act, FullScreen.current);
        int want = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Masking with want compares only these six bits, so any other flag the decor view carries
        // cannot fail the test.
        assertEquals(want, act.getWindow().getDecorView().getSystemUiVisibility() & want);
    }
}
