/*
 * Shows the about screen with a toolbar titled from the about string and an up button, and opens
 * the website address held in a string resource when its link view is tapped.
 */
package com.nortara.mobileclient.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortara.mobileclient.R;

public class ActivityAbout extends BaseActivity {

    TextView websiteLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        super.setupToolbar(getString(R.string.action_about), true);
        websiteLink = findViewById(R.id.setting_nortara);

        websiteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with the parsed address lets the system pick an app that can show
                // it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.website_nortara_domain)));
                startActivity(intent);
            }
        });
    }
}
