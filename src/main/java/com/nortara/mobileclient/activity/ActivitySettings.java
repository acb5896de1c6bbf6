/*
 * Shows account details and lets the user change the blink color, the language, the logo display
 * and the password. bindViews finds the rows and sends taps on a row, its title or its value to
 * onClick, which picks the action by view id. onCreate then fills in the values, and applyTheme
 * sets the row backgrounds. The blink color is stored as a boolean: true means the first entry of
 * the color array and false the second. The logo switch writes its preference as soon as it is
 * toggled.
 */
package com.nortara.mobileclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.language.LanguageHelper;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.theme.ThemeColorMaps;

import java.util.HashMap;

public class ActivitySettings extends BaseActivity implements View.OnClickListener {
    LinearLayout accountLayout;
    LinearLayout usernameLayout;
    LinearLayout blinkingColorLayout;
    LinearLayout languageLayout;
    LinearLayout serverLayout;

    TextView accountNumberValue;
    TextView usernameValue;
    TextView blinkingTitle;
    TextView blinkingColorValue;
    TextView languageTitle;
    TextView languageValue;
    TextView serverValue;
    TextView changePasswordView;
    Switch showLogoSwitch;

    String[] colorNames;
    HashMap<String, Integer> themeColors;

    private void closeScreen() {
        finish();
    }

    private void bindViews() {
        // layouts
        accountLayout = findViewById(R.id.llAccountnumber);
        usernameLayout = findViewById(R.id.llUsername);
        blinkingColorLayout = findViewById(R.id.llBlinkingColor);
        languageLayout = findViewById(R.id.llLanguage);
        serverLayout = findViewById(R.id.llserver);

        // views
        accountNumberValue = findViewById(R.id.tvAccountNumber);
        usernameValue = findViewById(R.id.tvUserName);
        blinkingTitle = findViewById(R.id.tvBlinkingTitle);
        blinkingTitle.setOnClickListener(this);
        blinkingColorValue = findViewById(R.id.tvBlinkingColor);
        blinkingColorValue.setOnClickListener(this);
        blinkingColorLayout.setOnClickListener(this);
        languageTitle = findViewById(R.id.tvLanguageTitle);
        languageTitle.setOnClickListener(this);
        languageValue = findViewById(R.id.tvLanguage);
        languageValue.setOnClickListener(this);
        languageLayout.setOnClickListener(this);


        serverValue = findViewById(R.id.tvServer);
        changePasswordView = findViewById(R.id.tvChangePassword);
        changePasswordView.setOnClickListener(this);

        showLogoSwitch = findViewById(R.id.switchShowLogo);
        // The stored value is set before the listener is attached, so loading it does not write
        // the preference back.
        showLogoSwitch.setChecked(PreferenceStore.getInstance().getShowLogo(this));
        showLogoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceStore.getInstance().setShowLogo(ActivitySettings.this, isChecked));

    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The row, its title and its value all open the same dialog, so a tap anywhere on the row
        // works.
        if (id == R.id.tvBlinkingColor || id == R.id.tvBlinkingTitle || id == R.id.llBlinkingColor) {
            showColorDialog();
        } else if (id == R.id.tvLanguage || id == R.id.tvLanguageTitle || id == R.id.llLanguage) {
            LanguageHelper.showLanguageDialog(this,false);
        } else if (id == R.id.tvChangePassword) {
            Intent intent=new Intent(this, ActivityChangePassword.class);
            startActivity(intent);
        }
    }

    private void showColorDialog() {
        // Maps the stored boolean to a list index, true to 0 and false to 1. colorNames must
        // already be loaded; onCreate fills it before any tap can arrive.
        int selected = PreferenceStore.getInstance().getBlinkingColor(this) ? 0 : 1;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_color));
        // With a null listener, tapping an item only moves the check mark; nothing is saved until
        // OK.
        builder.setSingleChoiceItems(colorNames, selected, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The checked row is read from the dialog's own list. Position 0 stores true, and
                // any other position stores false.
                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                PreferenceStore.getInstance().setBlinkingColor(selectedPosition == 0, ActivitySettings.this);
                blinkingColorValue.setText(selectedPosition == 0 ? colorNames[0] : colorNames[1]);
            }
        });

        // Create and show the AlertDialog
        builder.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Must come before the values below are filled in, since those calls use the fields set
        // here.
        bindViews();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // wire value to toolbar title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.action_settings));
        }

        // show the up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });

        // populate views with values
        accountNumberValue.setText(PreferenceStore.getInstance().getCustomerId());
        usernameValue.setText(PreferenceStore.getInstance().getRememberedUsername(this));
        // Loaded here after bindViews; showColorDialog and the line below both index into it.
        colorNames = getResources().getStringArray(R.array.colorArray);
        blinkingColorValue.setText(PreferenceStore.getInstance().getBlinkingColor(this) ? colorNames[0] : colorNames[1]);
        languageValue.setText(LanguageHelper.getCurrentLanguage(this));
        serverValue.setText(NortaRa.getInstance().getAccount().getEndpoint().split("//")[1]);

        applyTheme();
    }

    void applyTheme() {
        // The theme maps are keyed by screen class. The "background" entry holds a color resource
        // id, which ContextCompat turns into a color.
        themeColors = ThemeColorMaps.getInstance().getThemeMaps(this).get(ActivitySettings.class);

        usernameLayout.setBackgroundColor(ContextCompat.getColor(this,
                themeColors.get("background")));
        accountLayout.setBackgroundColor(ContextCompat.getColor(this,
                themeColors.get("background")));

        blinkingColorValue.setBackgroundColor(ContextCompat.getColor(this,
                themeColors.get("background")));

        serverLayout.setBackgroundColor(ContextCompat.getColor(this,
                themeColors.get("background")));

        languageLayout.setBackgroundColor(ContextCompat.getColor(this,
                themeColors.get("background")));

        changePasswordView.setBackgroundColor(ContextCompat.getColor(this,
                themeColors.get("background")));
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; onCreate reloads every shown value from the preferences and the
        // account.
        super.onSaveInstanceState(outState);
    }
}
