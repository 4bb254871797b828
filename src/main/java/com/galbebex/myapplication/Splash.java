/*
 * Shows the splash layout for 2000 ms, then opens MainActivity and finishes itself, so back does
 * not return to the splash.
 */
package com.galbebex.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class Splash extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Delay in milliseconds before the switch.
        int splashTimeOut = 2000;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Splash.this.startActivity(new Intent(Splash.this,MainActivity.class));
                Splash.this.finish();
            }
        }, splashTimeOut);
    }
}
