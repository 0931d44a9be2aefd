package com.Phosphor.Engine;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.mineno.FullScreen;
import com.mineno.SkipButton;

/**
 * A plain stand-in for the game's engine activity, which this project cannot have: it holds the
 * members the hooks reach by reflection and makes the hook calls that the patched game makes.
 */
public class UE3JavaApp extends Activity {

    public boolean U;       // true while a movie plays
    public MediaPlayer A;   // the movie player

    @Override protected void onCreate(Bundle state) {
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onCreate(state);
    }

    @Override protected void onResume() {
        super.onResume();
        FullScreen.apply(this);
    }

    public void playMovie(String path) throws Exception {
        A = new MediaPlayer();
        A.setDataSource(path);
        A.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) { U = false; }
        });
        A.prepare();
        A.start();
        U = true;
        SkipButton.onVideoStartAny(path);
    }

    void e() {
        A.stop();
        U = false;
    }
}
