/*
 * Sets immersive full-screen flags on an activity's window, stores that activity in current, and
 * then starts Splash and SkipButton with it, in that order.
 */
package com.mineno;

import android.app.Activity;
import android.view.View;

/**
 * The hook that the engine activity calls from onResume: puts its window in immersive full screen,
 * remembers the activity for the engine's movie hook, and starts the splash and the movie watcher.
 */
public final class FullScreen {

    static Activity current;            // the game activity last seen; SkipButton hands it on

    private FullScreen() {}

    public static void apply(Activity act) {
        // A null activity leaves current and the window unchanged and starts neither the splash
        // nor the watcher.
        if (act == null) return;
        current = act;
        // IMMERSIVE_STICKY keeps the bars hidden after a swipe briefly reveals them, and the
        // LAYOUT_ flags lay content out as if the bars were gone, so it does not shift when they
        // hide.
        act.getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Splash.maybeShow(act);
        SkipButton.startWatcher(act);
    }
}
