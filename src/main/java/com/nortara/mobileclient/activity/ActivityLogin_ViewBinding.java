package com.nortara.mobileclient.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortara.mobileclient.R;

/*
    Butter Knife binding of ActivityLogin's views and their click and check handlers.
 */
public class ActivityLogin_ViewBinding implements Unbinder {
    /**
     * Binds ActivityLogin's fields and handlers. The target fields must not be private for these
     * assignments to compile.
     */
    public ActivityLogin_ViewBinding(final ActivityLogin target, View source) {
        View view;
        // findRequiredView throws if the id is not in the layout. The description string is used
        // in that error message.
        view = Utils.findRequiredView(source, R.id.tvForgotPassword, "field 'tvForgotPassword' and method 'sentForgotPasswordIntent'");
        target.tvForgotPassword = Utils.findRequiredViewAsType(view, R.id.tvForgotPassword, "field 'tvForgotPassword'", TextView.class);
        // DebouncingOnClickListener ignores further clicks on any debounced view until the next
        // main-loop pass, so a double tap triggers one action.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.sentForgotPasswordIntent();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'btnLogin'");
        target.btnLogin = Utils.findRequiredViewAsType(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.btnLogin();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnMarketWatch, "field 'btnMarketWatch' and method 'btnMarketWatch'");
        target.btnMarketWatch = Utils.findRequiredViewAsType(view, R.id.btnMarketWatch, "field 'btnMarketWatch'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.btnMarketWatch();
            }
        });

        view = Utils.findRequiredView(source, R.id.imageRefresh, "field 'imageRefresh' and method 'imageRefresh'");
        target.imageRefresh = Utils.findRequiredViewAsType(view, R.id.imageRefresh, "field 'imageRefresh'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.imageRefresh();
            }
        });

        view = Utils.findRequiredView(source, R.id.chkRememberUsername, "field 'chkRememberUsername' and method 'chkRememberUsername'");
        target.chkRememberUsername = Utils.findRequiredViewAsType(view, R.id.chkRememberUsername, "field 'chkRememberUsername'", CheckBox.class);
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // castParam casts the CompoundButton to CheckBox for the handler's parameter and
                // fails if the view is another type.
                target.chkRememberUsername(Utils.castParam(compoundButton, "onCheckedChanged", 0, "chkRememberUsername", 0, CheckBox.class));
            }
        });

        view = Utils.findRequiredView(source, R.id.llLanguage, "field 'llLanguage' and method 'llLanguage'");
        target.llLanguage = Utils.findRequiredViewAsType(view, R.id.llLanguage, "field 'llLanguage'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.llLanguage(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.tvLanguageTitle, "field 'tvLanguageTitle' and method 'tvLanguageTitle'");
        target.tvLanguageTitle = Utils.findRequiredViewAsType(view, R.id.tvLanguageTitle, "field 'tvLanguageTitle'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.tvLanguageTitle(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.tvLanguage, "field 'tvLanguage' and method 'tvLanguage'");
        target.tvLanguage = Utils.findRequiredViewAsType(view, R.id.tvLanguage, "field 'tvLanguage'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.tvLanguage(clickedView);
            }
        });
    }

}
