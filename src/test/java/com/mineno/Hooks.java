/*
 * Helpers that return the hook classes' static state to defaults, launch the engine activity under
 * Robolectric, register movie lengths with the shadow media player, and advance the main looper
 * clock. Tests call reset before registering movies and launching. This way no activity or hook
 * state is carried over from an earlier test in the same sandbox.
 */
package com.mineno;

import android.view.ViewGroup;
import android.widget.Button;

import com.Phosphor.Engine.UE3JavaApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

/** Test helper: resets the hooks' static state and drives the stand-in game. */
final class Hooks {

    private Hooks() {}

    /** Clears the static state that the hooks keep across the tests of one sandbox. */
    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {Splash.class, SkipButton.class, FullScreen.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final fields are touched; instance fields hold no class-wide
                // state.
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                // boolean, int and long fields go back to false, 0 and 0L; every other field type
                // is set to null.
                f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0
                        : t == long.class ? (Object) 0L : null);
            }
        }
    }

    static UE3JavaApp launch() {
        // setup() takes the activity through create, start and resume, so its onResume calls
        // FullScreen.apply and the hooks start.
        return Robolectric.buildActivity(UE3JavaApp.class).setup().get();
    }

    /** Tells Robolectric's player the length of a movie file. */
    static void movie(String path, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    static void run(long ms) {
        // Advances the main looper clock by ms and runs every task posted to come due within that
        // span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The views laid over the game's content: the blocker and the button, when they show. */
    static ViewGroup overlay(UE3JavaApp game) {
        return (ViewGroup) game.findViewById(android.R.id.content);
    }

    static Button button(UE3JavaApp game) {
        ViewGroup o = overlay(game);
        // Gives the second child only when content holds exactly two views; any other count gives
        // null.
        return o.getChildCount() == 2 ? (Button) o.getChildAt(1) : null;
    }
}
