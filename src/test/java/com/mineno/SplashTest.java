/*
 * Checks the splash dialog that the hooks show on the engine activity. It holds a bitmap image and
 * keeps the first movie from playing until it closes at about 3 s. It ignores taps during its
 * first second. It appears once per process and never for a plain Activity.
 */
package com.mineno;

import static com.mineno.Hooks.movie;
import static com.mineno.Hooks.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Phosphor.Engine.UE3JavaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before public void setUp() throws Exception {
        Hooks.reset();
        // Only Loading.mp4 is registered because it is the only movie these tests play.
        movie("Loading.mp4", 60000);
    }

    private static ImageView image(Dialog d) {
        // Takes the image to be the first child of the dialog's content view.
        return (ImageView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test public void splashShowsTheImageHoldsTheMovieThenLetsItPlay() throws Exception {
        UE3JavaApp game = Hooks.launch();
        game.playMovie("Loading.mp4");
        run(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(((BitmapDrawable) image(d).getDrawable()).getBitmap());
        // The start call has run, yet the player is paused at position 0, so the splash is holding
        // the movie back.
        assertFalse(game.A.isPlaying());
        assertEquals(0, game.A.getCurrentPosition());
        // At 3000 ms in total the dialog has closed, but the movie is only seen playing one 100 ms
        // step later, at 3100 ms.
        run(2900);
        assertFalse(d.isShowing());
        run(100);
        assertTrue(game.A.isPlaying());
    }

    @Test public void aTapClosesTheSplashOnlyAfterOneSecond() {
        Hooks.launch();
        Dialog d = ShadowDialog.getLatestDialog();
        run(500);
        image(d).performClick();
        assertTrue(d.isShowing());
        run(500);
        image(d).performClick();
        assertFalse(d.isShowing());
    }

    @Test public void splashShowsOncePerProcessAndOnlyOnTheEngine() {
        // Going through FullScreen.apply with a plain Activity shows no dialog. The two engine
        // launches that follow show only one between them.
        FullScreen.apply(Robolectric.buildActivity(Activity.class).setup().get());
        run(100);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        Hooks.launch();
        // 3100 ms lets the first splash close before the second launch resumes.
        run(3100);
        Hooks.launch();
        run(100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
