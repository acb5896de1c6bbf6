/*
 * Base class for the app's screens. The locale override runs as each instance is built, and
 * onCreate applies the theme style from ThemeHelper. setupToolbar gives subclasses a titled
 * toolbar with an optional back arrow that finishes the screen.
 */
package com.nortara.mobileclient.activity;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.theme.ThemeHelper;
import com.nortara.mobileclient.uitility.LocaleUtils;

public abstract class BaseActivity extends AppCompatActivity {



    public BaseActivity() {
        // Runs in the constructor, so it takes effect before any lifecycle callback of the
        // activity.
        LocaleUtils.applyLocaleOverride(this);
    }

    protected Activity hostActivity;



    /**
     * Call only after setContentView with a layout that holds R.id.toolbar; with backNavigation
     * the arrow finishes this activity.
     */
    public void setupToolbar(String title, boolean backNavigation) {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        if (backNavigation) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }


    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme= ThemeHelper.getThemeStyle(this);
        // Subclasses call setContentView after super.onCreate returns, so their views are inflated
        // with this theme.
        setTheme(theme);
        hostActivity=this;

    }
}
