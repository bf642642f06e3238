package com.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Splash screen: shows the image at the DRAWABLE address on the COLOR background, then closes
 * itself so that the activity that opened it shows.
 */
public class MainActivity extends AppCompatActivity {

    public static final long SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A WebView plays an animated GIF from an asset address.
        WebView webView = new WebView(this);
        webView.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("COLOR")));
        webView.loadUrl(getIntent().getStringExtra("DRAWABLE"));
        setContentView(webView);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_TIME);
    }
}
