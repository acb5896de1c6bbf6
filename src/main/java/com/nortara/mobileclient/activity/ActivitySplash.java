/*
 * Opens the login screen at launch and finishes at once, so going back from login does not return
 * here.
 */
package com.nortara.mobileclient.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySplash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent to redirect to login Activity
        startActivity(new Intent(this, ActivityLogin.class));
        finish();
    }
}
