/*
 * Shows the splash layout, then uses a main-thread handler to move on after SPLASH_TIME; finishing
 * keeps it out of the back stack.
 */
package com.miterix.vatsalyakhambhat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher screen: shows the icon, then opens Activity_Login and finishes.
 */
public class Activity_Splash extends AppCompatActivity {

    /**
     * In milliseconds; LaunchTest idles 3 s to pass it.
     */
    private static final int SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The delayed runnable is never removed, so it still fires if the user leaves early.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Activity_Splash.this, Activity_Login.class));
                finish();
            }
        }, SPLASH_TIME);
    }
}
