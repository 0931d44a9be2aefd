/*
 * Shows a full-screen splash image once, the first time the engine activity is seen, and keeps the
 * engine's MediaPlayer paused at the start while the image is up. maybeShow checks the activity's
 * class chain, sets active at once and posts show, which decodes the asset, builds the dialog,
 * schedules close after 3 s and starts holdMovie. holdMovie reads field A by reflection every 50
 * ms, pausing and rewinding the player whenever it is playing and remembering it. close runs from
 * the timer or from a tap after the first second; it clears active, dismisses the dialog and
 * restarts the remembered player 100 ms later.
 */
package com.mineno;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;

public final class Splash {

    private static final long SHOW_MS  = 3000;   // auto-hide after this long
    private static final long MIN_MS   = 1000;   // ignore taps in the first second
    /**
     * Used for both the window and the image view, so the areas around a letterboxed image match
     * the window.
     */
    private static final int  BG       = 0xFF0C0111;

    private static final Handler ui = new Handler(Looper.getMainLooper());

    /**
     * Set once the engine class is found and never reset, so even a failed show is not retried.
     */
    private static boolean      shown;
    /**
     * Declared volatile so a read from any thread sees the latest write.
     */
    private static volatile boolean active;      // true while the splash is on screen

    private static Field  playerField;  // UE3JavaApp.A  (android.media.MediaPlayer)
    /**
     * The player this class paused, so close() resumes only that one.
     */
    private static MediaPlayer pausedPlayer;
    private static Dialog dialog;
    /**
     * Uptime at the moment the dialog was shown; the tap guard measures from here.
     */
    private static long   startTime;

    private Splash() {}

    static boolean isActive() { return active; }

    static void maybeShow(Activity act) {
        if (shown || act == null) return;
        Class<?> cls = act.getClass();
        while (cls != null && !cls.getName().equals("com.Phosphor.Engine.UE3JavaApp"))
            cls = cls.getSuperclass();
        // shown stays false here, so a later engine activity can still get the splash.
        if (cls == null) return;          // not the game activity
        shown = true;
        // Set before the dialog exists, so isActive() blocks the skip-button poller from the very
        // start.
        active = true;                    // gate the skip-button poller right away
        // Posted so the dialog is built on the main thread.
        ui.post(new Runnable() { @Override public void run() { show(act); } });
    }

    private static Bitmap load(Activity act) {
        InputStream in = null;
        try {
            DisplayMetrics dm = act.getResources().getDisplayMetrics();
            int maxDim = Math.max(dm.widthPixels, dm.heightPixels);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            // Screens whose longer side is at most 1100 px decode at half size: 1080x720 gives
            // 1080 and a sample size of 2, while 1920x1080 gives 1.
            opts.inSampleSize = (maxDim > 0 && maxDim <= 1100) ? 2 : 1;
            in = act.getAssets().open("mineno_splash.jpg");
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (Throwable t) {
            Log.w("MineNo", "Splash: image not loaded: " + t);
            return null;
        } finally {
            // The stream is closed whether decoding succeeded or threw.
            try { if (in != null) in.close(); } catch (Throwable ignore) {}
        }
    }

    private static void show(final Activity act) {
        try {
            Bitmap bmp = load(act);
            // Clearing active here keeps SkipButton from waiting on a splash that never appears.
            if (bmp == null || act.isFinishing()) { active = false; return; }

            final ImageView iv = new ImageView(act);
            iv.setImageBitmap(bmp);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setBackgroundColor(BG);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A tap at 600 ms is ignored, while one at 1200 ms closes the splash.
                    if (SystemClock.uptimeMillis() - startTime >= MIN_MS) close();
                }
            });

            final Dialog dlg = new Dialog(act, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            // Back cannot dismiss the dialog, so it closes only through close().
            dlg.setCancelable(false);
            dlg.setContentView(iv);

            Window w = dlg.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(BG));
                w.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT);
                w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                         | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // From API 28, the layout extends into display cutouts on the short edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    w.setAttributes(lp);
                }
                // Hides the status and navigation bars in sticky immersive mode.
                w.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            dialog = dlg;
            dlg.show();
            // Taken after show() so the 1 s guard counts from when the dialog is on screen.
            startTime = SystemClock.uptimeMillis();
            // Whichever of this timer or a tap comes second finds active already false and does
            // nothing.
            ui.postDelayed(new Runnable() { @Override public void run() { close(); } }, SHOW_MS);

            // hold the background movie paused at frame 0 while we're up
            holdMovie(act);
        } catch (Throwable t) {
            Log.w("MineNo", "Splash: show failed: " + t);
            active = false;
        }
    }

    /** Pause and rewind the engine's movie player; re-checks every 50 ms while the splash is up. */
    private static void holdMovie(final Activity act) {
        // The loop ends on the first tick after close() clears active.
        if (!active) return;              // dismissed
        try {
            if (playerField == null) {
                Class<?> cls = act.getClass();
                while (cls != null && !cls.getName().equals("com.Phosphor.Engine.UE3JavaApp"))
                    cls = cls.getSuperclass();
                if (cls != null) {
                    // Cached once found; if the engine class is missing, playerField stays null
                    // and the lookup is retried each tick.
                    playerField = cls.getDeclaredField("A");
                    playerField.setAccessible(true);
                }
            }
            Object po = (playerField != null) ? playerField.get(act) : null;
            if (po instanceof MediaPlayer) {
                MediaPlayer mp = (MediaPlayer) po;
                // A player that starts again is paused and rewound to 0 on the next tick, so after
                // close it plays from the beginning.
                if (mp.isPlaying()) {
                    mp.pause();
                    mp.seekTo(0);
                    pausedPlayer = mp;
                }
            }
        } catch (Throwable t) { /* best-effort */ }
        // Reschedules even after an error, until active is cleared.
        ui.postDelayed(new Runnable() { @Override public void run() { holdMovie(act); } }, 50);
    }

    private static void close() {
        // Guards against running twice, since both the timer and a tap call close().
        if (!active) return;
        active = false;
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Throwable t) { /* ignore */ }
        dialog = null;
        final MediaPlayer mp = pausedPlayer;
        pausedPlayer = null;
        if (mp != null) {
            // The player restarts 100 ms after the dismiss, and only if it is not already playing.
            ui.postDelayed(new Runnable() {
                @Override public void run() {
                    try { if (!mp.isPlaying()) mp.start(); } catch (Throwable ignore) {}
                }
            }, 100);
        }
    }
}
