package com.dalsafen.ssr;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Dialog-style activity; its close button (DialogButtonListener kind 0) finishes it.
 */
public class DialogActivity extends AppCompatActivity {
    public static int requestCode;
}
