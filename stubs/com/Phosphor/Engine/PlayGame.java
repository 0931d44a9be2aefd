package com.Phosphor.Engine;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * The example: does the game's part and a player's taps under Robolectric, and prints what the
 * screen shows after each step. Run it with mvn -q test -Dtest=PlayGame
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    /** The game, counting the skips the engine takes. */
    public static class Game extends UE3JavaApp {
        int skips;
        @Override void e() { skips++; super.e(); }
    }

    private Game game;

    @Test public void play() throws Exception {
        ShadowLog.stream = System.out;
        movie("intro.mp4", 60000);
        movie("credits.mp4", 10000);
        game = Robolectric.buildActivity(Game.class).setup().get();
        screen("game started");
        game.playMovie("intro.mp4");
        run(500);
        screen("intro.mp4 started");
        run(3000);
        screen("3.5 s later");
        skipButton().performClick();
        run(0);
        screen("player tapped SKIP");
        game.playMovie("credits.mp4");
        run(1000);
        screen("credits.mp4 started");
        run(10000);
        screen("credits.mp4 ended");
    }

    private static void movie(String path, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    private static void run(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The skip button, when it shows over the game's content. */
    private Button skipButton() {
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof Button && v.getVisibility() == View.VISIBLE) return (Button) v;
        }
        return null;
    }

    private void screen(String step) {
        Dialog splash = ShadowDialog.getLatestDialog();
        boolean playing = game.A != null && game.A.isPlaying();
        System.out.println(step + ": splash " + (splash != null && splash.isShowing() ? "up" : "closed")
                + ", movie " + (game.A == null ? "none" : (playing ? "playing" : "not playing")
                        + " at " + game.A.getCurrentPosition() + " ms")
                + ", skip button " + (skipButton() != null ? "shown" : "hidden")
                + ", skips taken " + game.skips);
    }
}
