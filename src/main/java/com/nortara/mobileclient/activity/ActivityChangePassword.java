/*
 * Lets a logged-in user change their password. The button handler checks that all three fields are
 * filled and that the new and confirmed passwords match, then runs PasswordChangeTask. The task
 * shows a blocking progress dialog, sends the change to the account's endpoint off the main thread
 * and reacts to the reply. On success the remembered password is cleared and a non-cancelable
 * dialog leads into logout, which ends the session through LogoutService and restarts at the login
 * screen in a fresh task.
 */
package com.nortara.mobileclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.intentservice.LogoutService;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.theme.ThemeColorMaps;

import java.util.HashMap;

public class ActivityChangePassword extends BaseActivity {

    Button changeButton;
    ApiClient passwordService;
    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    HashMap<String, Integer> themeAttributes;
    private ProgressDialog progressDialog;

    private void bindViews() {
        changeButton = findViewById(R.id.changePassword);
        oldPasswordInput = findViewById(R.id.oldpassword);
        newPasswordInput = findViewById(R.id.newP);
        confirmPasswordInput = findViewById(R.id.confirm);
    }

    /**
     * Builds the address from the current account's endpoint plus the change-password path
     * resource, and returns the server's reply text unchanged. It makes a network call, so it runs
     * from PasswordChangeTask's background step rather than the main thread.
     */
    public String requestPasswordChange(String oldPassword, String newPassword, String confirmPassword) {
        passwordService = new ApiClient();
        String url = NortaRa.getInstance().getAccount().getEndpoint() +
                getString(R.string.changePasswordUrl);
        return passwordService.changePassword(url, oldPassword, newPassword, confirmPassword);
    }

    /**
     * Non-cancelable, so the only way out is OK, which always logs out; the user must then sign in
     * again with the new password.
     */
    public void showSuccessDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.your_password_is_now).setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                logout();
                            }
                        });

        builder.show();
    }

    /**
     * Looks up the drawable id stored under the key "editText" in the theme map registered for
     * this class, and applies that drawable to each of the three inputs.
     */
    void applyInputBackgrounds() {
        themeAttributes = ThemeColorMaps.getInstance().getThemeMaps(this).get(ActivityChangePassword.class);
        oldPasswordInput.setBackground(ContextCompat.getDrawable(this, themeAttributes.get("editText")));
        newPasswordInput.setBackground(ContextCompat.getDrawable(this, themeAttributes.get("editText")));
        confirmPasswordInput.setBackground(ContextCompat.getDrawable(this, themeAttributes.get("editText")));
    }

    /**
     * The service intent is sent before this screen is replaced, and the keyboard is hidden while
     * the input fields are still attached to the window.
     */
    public void logout() {
        NortaRa.getInstance().setAlerts(null);

        // end the session through the logout service
        Intent logoutServiceIntent = new Intent(ActivityChangePassword.this, LogoutService.class);
        logoutServiceIntent.putExtra("isLogout", true);
        startService(logoutServiceIntent);

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oldPasswordInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0);

        Intent i = new Intent(ActivityChangePassword.this, ActivityLogin.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back on the login
        // screen cannot return to this or any earlier screen of the session.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        ActivityChangePassword.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        super.setupToolbar(getString(R.string.change_password), true);
        bindViews();
        applyInputBackgrounds();
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: any empty field shows the blank-field message first, and
                // only when all three are filled is the new/confirm match tested, e.g. "a", "b",
                // "c" fails only the match.
                if(oldPasswordInput.getText().toString().equals("") ||
                        newPasswordInput.getText().toString().equals("") ||
                        confirmPasswordInput.getText().toString().equals("")) {
                    Toast.makeText(ActivityChangePassword.this, R.string.field_shouldnt_blank,
                            Toast.LENGTH_LONG).show();
                } else if(!newPasswordInput.getText().toString().equals(
                        confirmPasswordInput.getText().toString())) {
                    Toast.makeText(ActivityChangePassword.this, R.string.password_doesnt_match,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Field text is read here on the main thread and handed to the task, whose
                    // background step must not touch the views.
                    new PasswordChangeTask(oldPasswordInput.getText().toString(),
                            newPasswordInput.getText().toString(),
                            confirmPasswordInput.getText().toString()).execute();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the menu built by the base class is shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen; the item is still passed on to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new instance is made on each tap because AsyncTask allows execute() only once per
     * instance.
     */
    private class PasswordChangeTask extends AsyncTask<String, Void, String> {

        String result;
        String oldPassword, newPassword, confirmPassword;

        private PasswordChangeTask(String oldPassword, String newPassword, String confirmPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
            this.confirmPassword = confirmPassword;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Any exception is printed and swallowed. result then stays null, and
                // onPostExecute shows the general error for it.
                result = requestPasswordChange(oldPassword, newPassword, confirmPassword);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned value becomes onPostExecute's parameter, so the field and that
            // parameter hold the same text.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only the reply "SKAOK", in any case, counts as success. Any other reply text is
            // shown to the user as the error; no text (a failed request) shows the general error.
            if("SKAOK".equalsIgnoreCase(this.result)) {
                // The saved password would now be the old one, so it is cleared before the dialog
                // leads into logout.
                PreferenceStore.getInstance().setRememberedPassword(null, ActivityChangePassword.this);
                showSuccessDialog();
            } else {
                Toast.makeText(ActivityChangePassword.this, result == null || result.isEmpty() ? getString(R.string.general_error) : result,
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot start another change until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(hostActivity);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.attempting_change_password));
            progressDialog.show();
        }
    }
}
