/*
 * Wires ActivityLogin's views to its fields and handlers. The constructor looks up each view in
 * the source by id, checks its type, stores it into the matching field of the login activity and
 * attaches a click or check listener that calls the activity's method. Each listened view is also
 * kept here so unbind can later clear the fields and remove the listeners, once.
 */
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
     * Non-null from construction until unbind, which uses null to detect a second call.
     */
    private ActivityLogin target;

    /**
     * Kept apart from the target's fields because unbind clears those fields before it removes
     * listeners from these views.
     */
    private View viewTvForgotPassword;
    private View viewBtnLogin;
    private View viewBtnMarketWatch;
    private View viewImageRefresh;
    private View viewChkRememberUsername;
    private View viewLlLanguage;
    private View viewTvLanguageTitle;
    private View viewTvLanguage;

    /**
     * Every lookup is required: a view missing from the source layout makes Butter Knife throw,
     * naming the field and method from the quoted text in its message.
     */
    public ActivityLogin_ViewBinding(final ActivityLogin target, View source) {
        this.target = target;

        View view;
        // Each block follows the same steps: find the required view, cast it into the target
        // field, keep the raw view, then attach the listener.
        view = Utils.findRequiredView(source, R.id.tvForgotPassword, "field 'tvForgotPassword' and method 'sentForgotPasswordIntent'");
        target.tvForgotPassword = Utils.findRequiredViewAsType(view, R.id.tvForgotPassword, "field 'tvForgotPassword'", TextView.class);
        viewTvForgotPassword = view;
        // DebouncingOnClickListener ignores clicks that follow one another too quickly, so a
        // double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.sentForgotPasswordIntent();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'btnLogin'");
        target.btnLogin = Utils.findRequiredViewAsType(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
        viewBtnLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.btnLogin();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnMarketWatch, "field 'btnMarketWatch' and method 'btnMarketWatch'");
        target.btnMarketWatch = Utils.findRequiredViewAsType(view, R.id.btnMarketWatch, "field 'btnMarketWatch'", Button.class);
        viewBtnMarketWatch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.btnMarketWatch();
            }
        });

        view = Utils.findRequiredView(source, R.id.imageRefresh, "field 'imageRefresh' and method 'imageRefresh'");
        target.imageRefresh = Utils.findRequiredViewAsType(view, R.id.imageRefresh, "field 'imageRefresh'", ImageView.class);
        viewImageRefresh = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.imageRefresh();
            }
        });

        // The checkbox gets a check-change listener instead of a click listener, and it is not
        // debounced.
        view = Utils.findRequiredView(source, R.id.chkRememberUsername, "field 'chkRememberUsername' and method 'chkRememberUsername'");
        target.chkRememberUsername = Utils.findRequiredViewAsType(view, R.id.chkRememberUsername, "field 'chkRememberUsername'", CheckBox.class);
        viewChkRememberUsername = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // castParam casts the changed button to CheckBox before it reaches the handler;
                // the isChecked value is not passed on.
                target.chkRememberUsername(Utils.castParam(compoundButton, "onCheckedChanged", 0, "chkRememberUsername", 0, CheckBox.class));
            }
        });

        view = Utils.findRequiredView(source, R.id.llLanguage, "field 'llLanguage' and method 'llLanguage'");
        target.llLanguage = Utils.findRequiredViewAsType(view, R.id.llLanguage, "field 'llLanguage'", LinearLayout.class);
        viewLlLanguage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Unlike the earlier handlers, the three language handlers receive the clicked
                // view.
                target.llLanguage(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.tvLanguageTitle, "field 'tvLanguageTitle' and method 'tvLanguageTitle'");
        target.tvLanguageTitle = Utils.findRequiredViewAsType(view, R.id.tvLanguageTitle, "field 'tvLanguageTitle'", TextView.class);
        viewTvLanguageTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.tvLanguageTitle(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.tvLanguage, "field 'tvLanguage' and method 'tvLanguage'");
        target.tvLanguage = Utils.findRequiredViewAsType(view, R.id.tvLanguage, "field 'tvLanguage'", TextView.class);
        viewTvLanguage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.tvLanguage(clickedView);
            }
        });
    }

    /**
     * May be called at most once, after which the target and every stored view reference here are
     * null.
     */
    @Override
    public void unbind() {
        ActivityLogin target = this.target;
        // A second unbind fails with this exception rather than quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the activity's view fields so it no longer refers to the views of its layout.
        target.tvForgotPassword = null;
        target.btnLogin = null;
        target.btnMarketWatch = null;
        target.imageRefresh = null;
        target.chkRememberUsername = null;
        target.llLanguage = null;
        target.tvLanguageTitle = null;
        target.tvLanguage = null;

        // Each listener is an anonymous class that captures target, so removing it stops these
        // views from keeping the activity reachable.
        viewTvForgotPassword.setOnClickListener(null);
        viewTvForgotPassword = null;
        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
        viewBtnMarketWatch.setOnClickListener(null);
        viewBtnMarketWatch = null;
        viewImageRefresh.setOnClickListener(null);
        viewImageRefresh = null;
        ((CompoundButton) viewChkRememberUsername).setOnCheckedChangeListener(null);
        viewChkRememberUsername = null;
        viewLlLanguage.setOnClickListener(null);
        viewLlLanguage = null;
        viewTvLanguageTitle.setOnClickListener(null);
        viewTvLanguageTitle = null;
        viewTvLanguage.setOnClickListener(null);
        viewTvLanguage = null;
    }
}
