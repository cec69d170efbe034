package com.dalsafen.ssr.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.overlay.ui.SwitchClickListener;

import com.dalsafen.ssr.R;

/**
 * About page opened from the settings; its back control closes it.
 */
public final class AboutUsActivity extends AppCompatActivity {
    public static int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.aboutUsBack).setOnClickListener(new SwitchClickListener(2, this));
    }
}
