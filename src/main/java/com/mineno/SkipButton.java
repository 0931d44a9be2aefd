/*
 * Shows a full-screen tap-blocking overlay and a corner skip button over the engine activity while
 * its boolean field U reads true, and removes them when U turns false or the button is tapped. Two
 * paths lead to show(): onVideoStart posts it after 400 ms, and the loop begun by startWatcher
 * calls it when the engine's MediaPlayer field A is playing a clip longer than 15 s. reflect()
 * resolves the engine members once and caches them in static fields. A shared generation counter
 * ties each overlay to one request, so a newer request or a skip makes older delayed runnables and
 * watch loops return.
 */
package com.mineno;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class SkipButton {

    /**
     * Bound to the main looper so every posted runnable may touch views even when the caller is on
     * another thread.
     */
    private static final Handler ui = new Handler(Looper.getMainLooper());

    private static Method skipMethod;    // e() on the engine activity, no args
    private static Field  playingField;  // boolean U — true while playback is in progress

    private static Field   playerField;  // android.media.MediaPlayer A — for the fullscreen poller

    private static Activity owner;      // owning activity
    private static View     blocker;
    private static Button   button;
    /**
     * Each request takes the incremented value as its token, and show() and watch() stop when
     * their token no longer matches. For example, calls at 0 ms and 100 ms get 1 and 2, so the
     * first posted show() sees 1 != 2 and returns.
     */
    private static int      generation; // bumped per movie; invalidates stale timers

    /**
     * Keeps startWatcher from starting a second poll loop; cleared only when the loop ends because
     * the activity is finishing.
     */
    private static boolean  watching;   // fullscreen poller running

    private SkipButton() {}

    public static void startWatcher(final Activity act) {
        if (watching || act == null) return;
        watching = true;
        ui.postDelayed(new Runnable() {
            @Override public void run() {
                // Any Throwable is swallowed so the loop still reschedules itself after a failed
                // poll.
                try { poll(act); } catch (Throwable t) { /* never break the game */ }
                // Repeats every 500 ms until the activity is finishing, then resets the flag so a
                // later call can start a fresh loop.
                if (!act.isFinishing()) ui.postDelayed(this, 500);
                else watching = false;
            }
        }, 500);
    }

    private static void poll(Activity act) throws Exception {
        // reflect() must succeed first, because A is looked up on the class that declares U.
        if (!reflect(act)) return;
        if (playerField == null) {
            playerField = playingField.getDeclaringClass().getDeclaredField("A");
            playerField.setAccessible(true);
        }
        // If the button is already attached and visible, return without bumping generation, which
        // would make the running watch loop stop.
        if (button != null && button.getParent() != null
                && button.getVisibility() == View.VISIBLE) {
            return;
        }
        // No overlay while the splash dialog is on screen.
        if (Splash.isActive()) return;
        if (!playing(act)) return;
        Object po = playerField.get(act);
        if (!(po instanceof MediaPlayer)) return;
        MediaPlayer mp = (MediaPlayer) po;
        // MediaPlayer throws IllegalStateException when queried in an invalid state; that case
        // counts as not playing.
        try {
            if (!mp.isPlaying()) return;
            // A 12 s clip is ignored here, while a 2 min clip gets the button.
            if (mp.getDuration() <= 15000) return;      // not a movie
        } catch (IllegalStateException e) {
            return;
        }
        int gen;
        synchronized (SkipButton.class) { gen = ++generation; }
        // Unlike onVideoStart, the poller shows the overlay at once.
        show(act, gen);
    }

    public static void onVideoStartAny(String name) { onVideoStart(FullScreen.current, name); }

    public static void onVideoStart(final Activity act, final String name) {
        if (act == null) return;
        // Names containing these words are skipped; a null name still gets the button.
        if (name != null && (name.contains("Loading") || name.contains("Startup"))) return;
        final int gen;
        synchronized (SkipButton.class) { gen = ++generation; }
        // Short delay before showing; a newer call bumps the generation and supersedes this one.
        ui.postDelayed(new Runnable() { @Override public void run() { show(act, gen); } }, 400);
    }

    private static boolean reflect(Activity act) {
        // Success is cached, while failure is not, so a failed lookup is retried on every call.
        if (skipMethod != null) return true;
        try {
            Class<?> cls = act.getClass();
            // Walks up the superclass chain, since the activity may subclass the engine class.
            while (cls != null && !cls.getName().equals("com.Phosphor.Engine.UE3JavaApp"))
                cls = cls.getSuperclass();
            if (cls == null) return false;
            // U — boolean field, true while a movie plays.
            playingField = cls.getDeclaredField("U");
            playingField.setAccessible(true);
            // e — the engine's skip-movie method.
            skipMethod = cls.getDeclaredMethod("e");
            skipMethod.setAccessible(true);
            return true;
        } catch (Throwable t) {
            Log.w("MineNo", "SkipButton: reflection failed: " + t);
            return false;
        }
    }

    private static boolean playing(Activity act) {
        try { return playingField.getBoolean(act); } catch (Throwable t) { return false; }
    }

    private static void show(final Activity act, int gen) {
        if (gen != generation) return;      // a newer call (or the poller) superseded us
        if (!reflect(act)) return;
        // U may already be false after the delay, and then nothing is shown.
        if (!playing(act)) return;          // already finished running before the delay elapsed

        // Build once per activity; re-use (re-show) for subsequent movies.
        if (button == null || owner != act) {
            // The button is rebuilt whenever the activity changes, because its context and the act
            // captured by its click listener must belong to the current activity.
            owner = act;
            button = new Button(act);
            button.setText("SKIP  \u25B6");
            button.setTextColor(Color.WHITE);
            button.setTextSize(18);
            button.setAllCaps(false);
            button.setBackgroundColor(0xA0000000);  // semi-transparent black
            button.setPadding(40, 20, 40, 20);
            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { skip(act); }
            });
        }

        // blocker first (absorbs taps), then the button on top.
        if (blocker == null || blocker.getContext() != act) {
            // Recreated when its context is a different activity.
            blocker = new View(act);
            blocker.setClickable(true);
            blocker.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { /* swallow */ }
            });
        }
        // A view that still has a parent cannot be added again, so it is detached first.
        if (blocker.getParent() != null)
            ((ViewGroup) blocker.getParent()).removeView(blocker);
        // Added before the button so the button lies above it; at full size it consumes taps that
        // would otherwise reach the game.
        act.addContentView(blocker, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        blocker.setVisibility(View.VISIBLE);

        if (button.getParent() != null)
            ((ViewGroup) button.getParent()).removeView(button);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        lp.setMargins(0, 40, 40, 0);
        act.addContentView(button, lp);
        button.setVisibility(View.VISIBLE);
        button.bringToFront();

        // The watch loop carries the same token, so a later request ends it.
        watch(act, gen);
    }

    /**
     * Checks every 300 ms: on a stale token it stops and leaves the overlay to the newer request,
     * and when U is false it hides the overlay.
     */
    private static void watch(final Activity act, final int gen) {
        ui.postDelayed(new Runnable() {
            @Override public void run() {
                if (gen != generation) return;       // superseded by a newer movie
                if (!playing(act)) { hide(); return; }  // movie ended naturally
                watch(act, gen);
            }
        }, 300);
    }

    /**
     * Skips views that were never built and detaches only attached ones, so repeated calls do
     * nothing further.
     */
    private static void hide() {
        if (blocker != null) {
            blocker.setVisibility(View.GONE);
            if (blocker.getParent() != null)
                ((ViewGroup) blocker.getParent()).removeView(blocker);
        }
        if (button != null) {
            button.setVisibility(View.GONE);
            if (button.getParent() != null)
                ((ViewGroup) button.getParent()).removeView(button);
        }
    }

    private static void skip(Activity act) {
        hide();
        // The running watch loop sees the changed token on its next tick and stops rescheduling.
        synchronized (SkipButton.class) { ++generation; }   // stop this movie's watcher
        try {
            // e() is invoked only while U still reads true.
            if (playing(act)) skipMethod.invoke(act);
            Log.i("MineNo", "SkipButton: movie skipped");
        } catch (Throwable t) {
            Log.w("MineNo", "SkipButton: skip failed: " + t);
        }
    }
}
