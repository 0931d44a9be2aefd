/*
 * Drives the engine activity through movie starts, taps and clock steps to check when SkipButton
 * lays its two views over the content and when it removes them. Every test starts from reset hook
 * state, a fresh game and a splash that has already closed. Whether a skip took effect is judged
 * from the engine's U flag and its player A.
 */
package com.mineno;

import static com.mineno.Hooks.button;
import static com.mineno.Hooks.movie;
import static com.mineno.Hooks.overlay;
import static com.mineno.Hooks.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.Phosphor.Engine.UE3JavaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkipButtonTest {

    private UE3JavaApp game;

    @Before public void setUp() throws Exception {
        Hooks.reset();
        // Every path the tests play has a registered length here. Loading.mp4 gets 60000 ms and
        // the others 10000 ms, which is the split the watcher test depends on.
        movie("intro.mp4", 10000);
        movie("Loading.mp4", 60000);
        movie("StartupLogo.mp4", 10000);
        movie("LoadingShort.mp4", 10000);
        game = Hooks.launch();
        // SplashTest shows the splash closed by 3000 ms, so 3200 ms leaves the movies below free
        // to start at once.
        run(3200);                              // the splash is gone
    }

    @Test public void buttonShowsOverTheMovieAndATapSkipsIt() throws Exception {
        game.playMovie("intro.mp4");
        run(400);
        assertEquals(2, overlay(game).getChildCount());
        assertEquals("SKIP  \u25B6", button(game).getText().toString());
        button(game).performClick();
        assertEquals(0, overlay(game).getChildCount());
        assertFalse(game.U);
        assertFalse(game.A.isPlaying());
    }

    @Test public void overlayGoesWhenTheMovieEndsByItself() throws Exception {
        game.playMovie("intro.mp4");
        run(400);
        assertNotNull(button(game));
        // Adding 10000 ms reaches the registered 10000 ms end, so the completion fires and the
        // overlay goes. The position then stays at the full length.
        run(10000);
        assertEquals(0, overlay(game).getChildCount());
        assertEquals(10000, game.A.getCurrentPosition());
    }

    /**
     * StartupLogo.mp4 and LoadingShort.mp4 get no button even after a full second, while a null
     * name passed straight to onVideoStartAny gets one within 400 ms.
     */
    @Test public void loadingAndStartupMoviesGetNoButtonButANullNameDoes() throws Exception {
        game.playMovie("StartupLogo.mp4");
        run(1000);
        assertNull(button(game));
        game.playMovie("LoadingShort.mp4");
        run(1000);
        assertNull(button(game));
        SkipButton.onVideoStartAny(null);
        run(400);
        assertNotNull(button(game));
    }

    /**
     * Trace: intro starts at 0 and next.mp4 is announced at 200. At 400 there is still no button,
     * although intro's call is 400 ms old, because the later call restarted the wait. By 600,
     * which is 400 ms after that later call, the button shows.
     */
    @Test public void aNewerCallSupersedesAnOlderOne() throws Exception {
        game.playMovie("intro.mp4");
        run(200);
        SkipButton.onVideoStartAny("next.mp4");
        run(200);
        assertNull(button(game));
        run(200);
        assertNotNull(button(game));
    }

    /**
     * LoadingShort.mp4 gets no button after a second. Replacing it with Loading.mp4, whose name is
     * alike but whose registered 60000 ms is over 15 s, is expected to bring a button within 500
     * ms.
     */
    @Test public void watcherShowsTheButtonForAnUnannouncedMovieLongerThan15s() throws Exception {
        game.playMovie("LoadingShort.mp4");
        run(1000);
        assertNull(button(game));
        game.playMovie("Loading.mp4");
        run(500);
        assertNotNull(button(game));
    }
}
