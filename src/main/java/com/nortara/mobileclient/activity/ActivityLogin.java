/*
 * Runs the login screen: the user picks a trading server from a host list, enters credentials and
 * signs in, sometimes through an extra security-question step. The host list comes from the local
 * HostDatabase at creation. When that list is empty or the user refreshes it, it is downloaded as
 * comma-separated text, which HostLoginTask parses and saves back. Selecting a server stores it as
 * the shared account on the NortaRa singleton, and later login, alert and answer requests read
 * their endpoint from it. A LOGIN result can chain into a SECURITY_QUESTION task, and both sign-in
 * paths end by storing the customer id, starting LogoutService and opening ActivityHome.
 */
package com.nortara.mobileclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.adapter.NavItemAdapter;
import com.nortara.mobileclient.constants.AppConfig;
import com.nortara.mobileclient.database.HostDatabase;
import com.nortara.mobileclient.intentservice.LogoutService;
import com.nortara.mobileclient.language.LanguageHelper;
import com.nortara.mobileclient.model.Notice;
import com.nortara.mobileclient.model.ServerConfig;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.uitility.GlideManager;
import com.nortara.mobileclient.uitility.MiscUtils;
import com.nortara.mobileclient.uitility.NetworkChecker;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ActivityLogin extends BaseActivity {

    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.btnMarketWatch)
    Button btnMarketWatch;
    @BindView(R.id.chkRememberUsername)
    CheckBox chkRememberUsername;
    @BindView(R.id.imageRefresh)
    ImageView imageRefresh;
    @BindView(R.id.tvForgotPassword)
    TextView tvForgotPassword;
    @BindView(R.id.llLanguage)
    LinearLayout llLanguage;
    @BindView(R.id.tvLanguage)
    TextView tvLanguage;
    @BindView(R.id.tvLanguageTitle)
    TextView tvLanguageTitle;

    private static final String TAG = ActivityLogin.class.getSimpleName();
    /**
     * Source and sink for the cached host list: read synchronously in initComponents, and
     * overwritten after a successful host download.
     */
    HostDatabase hostStorage;

    NavItemAdapter serverAdapter;
    private Context appContext;
    CircularProgressDrawable logoLoader;
    private NetworkChecker connectivityChecker;
    ApiClient apiClient;
    private String username = "";
    private String password = "";
    /**
     * Backing list of the spinner adapter, so a spinner position is also an index here; the
     * DOWNLOAD_HOST branch clears and refills it on a background thread.
     */
    private List<ServerConfig> serverList;

    private EditText usernameInput, passwordInput;
    private Spinner serverSpinner;
    private ImageView logoView;
    private CheckBox rememberPasswordCheck;
    private ProgressDialog progressDialog;
    private LottieAnimationView switchAnimation;
    /**
     * True when the switch shows the real-account side; it is reset to false on every server
     * selection and copied into the account's secure flag.
     */
    private boolean isRealAccount;
    private TextView accountTypeText, realAccountText, gameAccountText;
    /**
     * Written by whichever HostLoginTask ran last in the background and read in its onPostExecute,
     * so a newer task's response replaces an older one.
     */
    Notice apiResponse;

    AlertDialog securityDialog;
    /**
     * Keeps the OK button from starting a second SecurityAnswerTask while one is running; only
     * that task's onPostExecute clears it.
     */
    boolean isSubmittingAnswer = false;
    /**
     * Raw question text in the form "id,question". While it is non-null, onStart rebuilds the
     * dialog; cancel, an accepted answer or a failed request set it back to null.
     */
    String pendingSecurityQuestion = null;

    /**
     * Tells HostLoginTask which request to run in the background, and is handed back so
     * onPostExecute picks the matching branch.
     */
    enum LoginAction {
        LOGIN,
        DOWNLOAD_HOST,
        SECURITY_QUESTION
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // FLAG_SECURE keeps the window's content out of screenshots and the recent-apps preview
        // while credentials are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // appContext and serverList must exist before setupViews uses them, and ButterKnife must
        // bind first because setupViews and restoreSavedCredentials touch the bound views.
        initComponents();
        ButterKnife.bind(this);
        setupViews();
        loadViewMap();
    }

    void loadViewMap() {
        HashMap<String, Integer> theme = ThemeColorMaps.getInstance().getThemeMaps(appContext).get(ActivityLogin.class);
    }

    private void setupViews() {
        switchAnimation = findViewById(R.id.lottieSwitch);
        // Plays the half of the animation that leads to the new state, then flips the flag. For
        // example, with isRealAccount false it plays progress 0.0 to 0.43, greys the real label
        // and ends with isRealAccount true.
        switchAnimation.setOnClickListener(v -> {
            switchAnimation.setSpeed(5.0f);
            if (isRealAccount) {
                switchAnimation.setMinAndMaxProgress(0.5f, 1.0f);
                gameAccountText.setTextColor(ContextCompat.getColor(hostActivity, R.color.greyLight));
                realAccountText.setTextColor(ContextCompat.getColor(hostActivity, R.color.grey_dark));
            } else {
                switchAnimation.setMinAndMaxProgress(0.0f, 0.43f);
                gameAccountText.setTextColor(ContextCompat.getColor(hostActivity, R.color.grey_dark));
                realAccountText.setTextColor(ContextCompat.getColor(hostActivity, R.color.greyLight));
            }
            switchAnimation.playAnimation();
            isRealAccount = !isRealAccount;
            NortaRa.getInstance().getAccount().setSecure(isRealAccount);
        });
        accountTypeText = findViewById(R.id.accountType);
        realAccountText = findViewById(R.id.accountReal);
        gameAccountText = findViewById(R.id.accountGame);
        // Initial label colour; updateAccountTypeUi sets it again once a server is selected.
        gameAccountText.setTextColor(ContextCompat.getColor(hostActivity, R.color.grey));

        rememberPasswordCheck = findViewById(R.id.chkRememberPassword);

        tvLanguage.setText(LanguageHelper.getCurrentLanguage(this));

        usernameInput = findViewById(R.id.edt_Username);
        passwordInput = findViewById(R.id.edt_Password);
        passwordInput.setOnEditorActionListener(passwordEditorListener);
        logoView = findViewById(R.id.imgLogo);
        serverSpinner = findViewById(R.id.spnServer);
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes serverList directly because the adapter was built from that list.
                ServerConfig server = serverList.get(i);
                ServerConfig previousServer = NortaRa.getInstance().getAccount();
                if (previousServer != null) {
                    // The alert flag is only raised when the newly chosen host differs from the
                    // previous account's host; the very first selection, with no prior account,
                    // leaves the flag as it was.
                    if (!previousServer.getHost().equals(server.getHost())) {
                        NortaRa.getInstance().showServerAlert = true;
                    }
                }
                // Must come before the steps below, since updateAccountTypeUi and the
                // remember-password check both read getAccount().
                NortaRa.getInstance().setAccount(server);

                if (NortaRa.getInstance().showServerAlert) {
                    // Cleared before the fetch, so a second selection event can't show the alert twice.
                    NortaRa.getInstance().showServerAlert = false;
                    new AlertFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // The market-watch button appears only when the server's marketWatch field is
                // exactly 1; INVISIBLE keeps its layout space.
                if (server.getMarketWatch() == 1) {
                    btnMarketWatch.setVisibility(View.VISIBLE);
                } else {
                    btnMarketWatch.setVisibility(View.INVISIBLE);
                }
                updateAccountTypeUi();

                // The cached logo is only used for the remembered server; a missing file falls back to loading it
                boolean loadLogo = true;
                // Compared case-sensitively here, while the password-clearing check below ignores
                // case.
                String rememberedServer = PreferenceStore.getInstance().getRememberedServer(ActivityLogin.this);
                if (rememberedServer.equals(server.getName())) {
                    try {
                        File logoFile = new File(appContext.getCacheDir(), "logo");
                        FileInputStream is = new FileInputStream(logoFile);
                        Bitmap bmp = BitmapFactory.decodeStream(is);
                        is.close();
                        logoView.setImageBitmap(bmp);
                        logoView.setVisibility(View.VISIBLE);
                        loadLogo = false;
                    } catch (IOException ex) {
                        loadLogo = true;
                    } catch (IndexOutOfBoundsException ex) {
                        Log.e(TAG, "Exception " + ex.getLocalizedMessage());
                        loadLogo = false;
                    }
                }
                if (loadLogo) {
                    GlideManager.getRequestManager(appContext).load(server.getLogo()).placeholder(logoLoader).into(logoView);
                }

                try {
                    // Runs before the new name is stored, so the password field is emptied only
                    // when the user moves to a server other than the remembered one.
                    if (!server.getName().equalsIgnoreCase(PreferenceStore.getInstance().getRememberedServer(ActivityLogin.this))) {
                        passwordInput.setText("");
                    }
                    PreferenceStore.getInstance().setRememberedServer(server.getName(), ActivityLogin.this);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Log.e(TAG, "Exception " + ex.getLocalizedMessage());
                }

                // The server's storeKey decides whether the remember-password option may be
                // offered for it at all.
                updateRememberPasswordVisibility(NortaRa.getInstance().getAccount().getStoreKey(), chkRememberUsername.isChecked(), ActivityLogin.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                MiscUtils.showSimpleAlert(appContext, getString(R.string.error), getString(R.string.please_select_host));
            }
        });
        // Credentials are restored before the list is filled, so a later selection of a different
        // server can clear the restored password.
        restoreSavedCredentials();
        initServerList();
    }

    private void initComponents() {
        appContext = this;
        connectivityChecker = new NetworkChecker(this);
        serverList = new ArrayList<>();
        apiClient = new ApiClient();

        hostStorage = new HostDatabase(appContext);
        // Loaded synchronously; an empty result leads populateServerList to download the list.
        serverList.addAll(hostStorage.getHosts());

        logoLoader = new CircularProgressDrawable(appContext);
        logoLoader.setStrokeWidth(5f);
        logoLoader.setCenterRadius(30f);
        logoLoader.setColorSchemeColors(R.color.colorPrimary);
        logoLoader.start();
    }

    private void initServerList() {
        populateServerList();
    }

    /**
     * Remember-password can only be enabled when a username is remembered; the password field is
     * filled only when a stored password exists.
     */
    private void restoreSavedCredentials() {
        String rememberedUsername = PreferenceStore.getInstance().getRememberedUsername(this);
        String rememberedPassword = PreferenceStore.getInstance().getRememberedPassword(this);
        if (rememberedUsername != null) {
            chkRememberUsername.setChecked(true);
            rememberPasswordCheck.setEnabled(true);
            usernameInput.setText(rememberedUsername);
        } else {
            chkRememberUsername.setChecked(false);
            rememberPasswordCheck.setEnabled(false);
        }
        if (rememberedPassword != null) {
            rememberPasswordCheck.setChecked(true);
            passwordInput.setText(rememberedPassword);
        } else {
            rememberPasswordCheck.setChecked(false);
        }
    }

    /**
     * For bindingType 1, the checkbox is shown but enabled only while remembering the username is
     * on. For any other value, e.g. storeKey 0, the stored password is deleted and the box is
     * unchecked and hidden, every time such a server is chosen.
     */
    private void updateRememberPasswordVisibility(int bindingType, boolean rememberUser, Context ctx) {
        // Show/hide the password option explicitly based on binding type
        if (bindingType == 1) {
            rememberPasswordCheck.setVisibility(View.VISIBLE);
            rememberPasswordCheck.setEnabled(rememberUser);
        } else {
            //to clear password when binding type is not 1
            PreferenceStore.getInstance().setRememberedPassword(null, ctx);
            rememberPasswordCheck.setChecked(false);
            rememberPasswordCheck.setVisibility(View.GONE);
        }
    }

    private TextView.OnEditorActionListener passwordEditorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // The keyboard's send action goes through the same click path, and so the same
            // validation, as the login button.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                btnLogin.performClick();
                return true;
            }
            return false;
        }
    };


    private void startHostDownload() {
        if (connectivityChecker.isNetworkAvailable()) {
            // The download dialog is cancelable, unlike the one for login.
            new HostLoginTask(getString(R.string.loading), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LoginAction.DOWNLOAD_HOST);
        } else {
            MiscUtils.showSimpleAlert(appContext, getString(R.string.internet_connection_error), getString(R.string.no_internet_connection));
        }
    }

    private void startLogin() {
        if (connectivityChecker.isNetworkAvailable()) {
            new HostLoginTask(getString(R.string.please_wait), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LoginAction.LOGIN);
        } else {
            MiscUtils.showSimpleAlert(appContext, getString(R.string.internet_connection_error), getString(R.string.no_internet_connection));
        }
    }

    /**
     * Hides the keyboard, resets the shared market data and finishes this activity, so Back does
     * not return to the login form.
     */
    private void goToHome() {
        if (passwordInput != null) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(mgr).hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
        NortaRa.getInstance().setMarkets(null);
        Intent intent = new Intent(this, ActivityHome.class);
        startActivity(intent);
        finish();

    }

    private void startLogoutService() {
        Intent intentService = new Intent(this, LogoutService.class);
        // isLogout is false here, and the service gets the selected account's endpoint.
        intentService.putExtra("isLogout", false);
        intentService.putExtra("url", NortaRa.getInstance().getAccount().getEndpoint());
        startService(intentService);
    }

    /**
     * With no hosts, a download is started. After the download, onPostExecute calls back here only
     * if the list is non-empty, so an empty download does not start a loop.
     */
    private void populateServerList() {
        if (!serverList.isEmpty()) {
            serverAdapter = new NavItemAdapter(serverList, this);
            serverSpinner.setAdapter(serverAdapter);
            selectSavedServer();
        } else {
            if (connectivityChecker.isNetworkAvailable()) {
                startHostDownload();
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * count ends as the index of the first name that matches case-sensitively. With no match it
     * equals the list size, e.g. 3 for a three-entry list, and the first entry is selected
     * instead.
     */
    private void selectSavedServer() {
        String server = PreferenceStore.getInstance().getRememberedServer(this);
        if (!serverList.isEmpty()) {
            int count = 0;
            for (ServerConfig sc : serverList) {
                if (server.contentEquals(sc.getName())) {
                    serverSpinner.setSelection(count);
                    break;
                }
                count++;
            }

            if (count == serverList.size()) {
                serverSpinner.setSelection(0);
            }
        }
    }

    /**
     * Every server selection resets the account to non-secure. gameServer == 1 enables the switch
     * with the enabled animation; any other value disables it and dims the labels. Frames 0 to 0
     * show only the first frame.
     */
    private void updateAccountTypeUi() {
        NortaRa.getInstance().getAccount().setSecure(false);
        isRealAccount = false;
        int gameServer = NortaRa.getInstance().getAccount().getGameServer();
        int color;
        if (gameServer == 1) {
            switchAnimation.setEnabled(true);
            switchAnimation.setAnimation("switch_enable.json");
            gameAccountText.setTextColor(ContextCompat.getColor(hostActivity, R.color.greyLight));
            color = R.color.grey_dark;
            realAccountText.setTextColor(ContextCompat.getColor(hostActivity, color));
        } else {
            switchAnimation.setEnabled(false);
            switchAnimation.setAnimation("switch_disable.json");
            gameAccountText.setTextColor(ContextCompat.getColor(hostActivity, R.color.greyLight));
            color = R.color.greyLight;
            realAccountText.setTextColor(ContextCompat.getColor(hostActivity, color));
        }
        accountTypeText.setTextColor(ContextCompat.getColor(hostActivity, color));
        switchAnimation.setMinAndMaxFrame(0, 0);
        switchAnimation.playAnimation();
    }

    /**
     * Builds a new dialog each time, including when onStart restores it. The pending text is split
     * on commas, so "12,Your pet?" gives id "12" and question "Your pet?". Text with more commas
     * shows only the second field.
     */
    private void showSecurityQuestionDialog() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open so the answer can be typed at once.
        Objects.requireNonNull(imm).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        securityDialog = new AlertDialog.Builder(appContext).create();
        View dialogView = LayoutInflater.from(appContext).inflate(R.layout.security_question_dialog, null);
        final EditText answerEditText = dialogView.findViewById(R.id.editText_question);
        TextView questionTV = dialogView.findViewById(R.id.question_tv);
        Button btnOK = dialogView.findViewById(R.id.btn_question_ok);
        Button btnCancel = dialogView.findViewById(R.id.btn_question_cancel);

        // Text with no comma throws ArrayIndexOutOfBoundsException at the next line; the
        // SECURITY_QUESTION branch of onPostExecute catches it and closes any showing dialog.
        final String[] questionAnswer = pendingSecurityQuestion.split(",");
        questionTV.setText(questionAnswer[1]);

        btnOK.setOnClickListener(v -> {
            // The dialog stays open for an empty or rejected answer; an accepted answer closes it
            if (!isSubmittingAnswer) {
                if (answerEditText.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_enter_answer), Toast.LENGTH_LONG).show();
                    return;
                }
                isSubmittingAnswer = true;
                new SecurityAnswerTask(questionAnswer[0], answerEditText.getText().toString(), securityDialog, answerEditText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        btnCancel.setOnClickListener(v -> {
            securityDialog.dismiss();
            // Clearing the pending text stops onStart from reopening the dialog.
            pendingSecurityQuestion = null;
        });
        securityDialog.setView(dialogView);
        // Not cancelable, so only the OK and Cancel buttons can close it.
        securityDialog.setCancelable(false);
        securityDialog.show();
    }

    @OnClick(R.id.btnLogin)
    public void btnLogin() {
        // Copied into fields because the background task reads username and password from them.
        this.username = usernameInput.getText().toString();
        this.password = passwordInput.getText().toString();
        NortaRa.getInstance().getAccount().setViewOnly(false);
        validateAndLogin();
    }

    private void validateAndLogin() {
        String message;
        // Checks run in order and stop at the first failure; spinner position 0 counts as no
        // server chosen.
        if (username.length() == 0) {
            message = getString(R.string.please_enter_uname);
            showToast(message);
        } else if (password.length() == 0) {
            message = getString(R.string.please_enter_password);
            showToast(message);
        } else if (serverSpinner.getSelectedItemPosition() == 0) {
            message = appContext.getString(R.string.no_server_selected);
            showToast(message);
        } else {
            startLogin();
        }
    }

    @OnClick(R.id.btnMarketWatch)
    public void btnMarketWatch() {
        // Market watch signs in with AppConfig's default credentials in view-only mode, skipping
        // the username and password checks.
        username = AppConfig.defaultUsername;
        password = AppConfig.defaultPassword;
        NortaRa.getInstance().getAccount().setViewOnly(true);
        if (serverSpinner.getSelectedItemPosition() == 0) {
            showToast(appContext.getString(R.string.no_server_selected));
        } else {
            startLogin();
        }
    }

    @OnCheckedChanged(R.id.chkRememberUsername)
    public void chkRememberUsername(CheckBox checkBox) {
        // This listener can fire while saved credentials are restored, before any server is
        // selected, so a null account is skipped.
        if (NortaRa.getInstance().getAccount() != null) {
            if (checkBox.isChecked()) {
                // Hidden first, then updateRememberPasswordVisibility shows it again only for
                // storeKey 1. Unchecking also unchecks remember-password.
                rememberPasswordCheck.setVisibility(View.GONE);
            } else {
                rememberPasswordCheck.setChecked(false);
            }
            updateRememberPasswordVisibility(NortaRa.getInstance().getAccount().getStoreKey(), checkBox.isChecked(), this);
        }
    }

    @OnClick(R.id.imageRefresh)
    public void imageRefresh() {
        // Same request as startHostDownload; a fresh download replaces both serverList and the
        // stored hosts.
        if (connectivityChecker.isNetworkAvailable()) {
            new HostLoginTask(getString(R.string.loading), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LoginAction.DOWNLOAD_HOST);
        } else {
            MiscUtils.showSimpleAlert(appContext, getString(R.string.internet_connection_error), getString(R.string.no_internet_connection));
        }
    }

    @OnClick(R.id.tvLanguage)
    public void tvLanguage(View tv) {
        // The language title, value and row all open the same dialog.
        LanguageHelper.showLanguageDialog(this, true);
    }

    @OnClick(R.id.tvLanguageTitle)
    public void tvLanguageTitle(View tv) {
        LanguageHelper.showLanguageDialog(this, true);
    }

    @OnClick(R.id.llLanguage)
    public void llLanguage(View tv) {
        LanguageHelper.showLanguageDialog(this, true);
    }

    /**
     * One task runs all three LoginAction requests. onPreExecute shows a progress dialog with the
     * given message and cancelable flag, and the returned action chooses the result branch.
     */
    private class HostLoginTask extends AsyncTask<LoginAction, Void, LoginAction> {

        String loadingMsg;
        boolean cancelable;
        String hostResponse;

        public HostLoginTask(String message, boolean cancelable) {
            this.loadingMsg = message;
            this.cancelable = cancelable;
        }

        @Override
        protected LoginAction doInBackground(LoginAction... loginActions) {
            LoginAction action = null;
            switch (loginActions[0]) {
                case LOGIN:
                    // Credentials are saved before the request for every login except market
                    // watch, which uses the default username.
                    if (!username.equalsIgnoreCase(AppConfig.defaultUsername)) {
                        saveCredentials();
                    }

                    apiResponse = (Notice) apiClient.login(NortaRa.getInstance().getAccount().getEndpoint() + "/API/LoginSecureAPI2.php?channelNumber=4", username, password);
                    action = LoginAction.LOGIN;
                    break;
                case SECURITY_QUESTION:
                    apiResponse = (Notice) apiClient.fetchSecurityQuestion(NortaRa.getInstance().getAccount().getEndpoint());
                    action = LoginAction.SECURITY_QUESTION;
                    break;
                case DOWNLOAD_HOST:
                    try {
                        // Each line holds comma-separated fields: name, Arabic name, host, port,
                        // logo, imei, storeKey, marketWatch, gameServer, url as host:port, and
                        // socialTrading.
                        hostResponse = apiClient.fetchText(appContext.getString(R.string.url_mobile_hosts));
                        // Any status other than 200 leaves serverList unchanged and nothing is
                        // saved.
                        if (apiClient.lastStatusCode == 200) {
                            if (hostResponse != null) {
                                String[] hosts = hostResponse.split("\n");
                                if (!serverList.isEmpty())
                                    serverList.clear();
                                for (String line : hosts) {
                                    String[] sl = line.split(",");
                                    ServerConfig sc = new ServerConfig();
                                    if (sl[0] != null)
                                        sc.setName(sl[0].trim());
                                    if (sl[1] != null)
                                        sc.setArabicName(sl[1].trim());
                                    if (Integer.parseInt(sl[3].trim()) == 443) {
                                        if (sl[2] != null)
                                            sc.setHost("https://" + sl[2].trim());
                                    } else {
                                        if (sl[2] != null)
                                            sc.setHost("http://" + sl[2].trim());
                                    }
                                    if (sl[3] != null)
                                        sc.setPort(Integer.parseInt(sl[3].trim()));
                                    if (sl[4] != null)
                                        sc.setLogo(sl[4].trim());
                                    // Fields from the sixth on are optional. A short line stops at
                                    // the first missing one, keeps the values already set, sets
                                    // imei to 0 and is still added.
                                    try {
                                        if (sl[5] != null)
                                            sc.setImei(Integer.parseInt(sl[5].trim()));
                                        if (sl[6] != null)
                                            sc.setStoreKey(Integer.parseInt(sl[6].trim()));
                                        if (sl[7] != null)
                                            sc.setMarketWatch(Integer.parseInt(sl[7].trim()));
                                        if (sl[8] != null)
                                            sc.setGameServer(Integer.parseInt(sl[8].trim()));
                                        if (sl[9].split(":")[1].equals("443")) {
                                            if (sl[9] != null)
                                                sc.setUrl("https://" + sl[9].trim());
                                        } else {
                                            if (sl[9] != null)
                                                sc.setUrl("http://" + sl[9].trim());
                                        }
                                        if (sl[10] != null)
                                            sc.setSocialTrading(Integer.parseInt(sl[10].trim()));
                                    } catch (ArrayIndexOutOfBoundsException ex) {
                                        Log.e(TAG, "Exception " + ex.getLocalizedMessage());
                                        sc.setImei(0);
                                    }
                                    serverList.add(sc);
                                }
                                // Persisted so the next launch builds the spinner from this list
                                // without a download.
                                hostStorage.saveHosts(serverList);
                            } else {
                                if (!serverList.isEmpty())
                                    serverList.clear();
                                // A 200 response with no body falls back to the stored hosts.
                                serverList.addAll(hostStorage.getHosts());
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception " + ex.getLocalizedMessage());
                        if (!serverList.isEmpty()) {
                            serverList.clear();
                        }
                        serverList.addAll(hostStorage.getHosts());
                    }
                    action = LoginAction.DOWNLOAD_HOST;
                    break;
            }
            return action;
        }

        @Override
        protected void onPostExecute(LoginAction action) {
            super.onPostExecute(action);
            // The field holds only the most recent task's dialog, so only that one is dismissed
            // here.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (action) {
                case DOWNLOAD_HOST:
                    // An empty list after a download is not downloaded again
                    if (!serverList.isEmpty())
                        populateServerList();
                    break;
                case LOGIN:
                    // Checks run in order: empty text is a general error, "ASKPIN" chains a
                    // security-question fetch, text containing "0|" is shown as an error with that
                    // marker removed, and anything else is stored as the customer id.
                    if (apiResponse.text == null || apiResponse.text.equalsIgnoreCase("")) {
                        MiscUtils.showSimpleAlert(appContext, getString(R.string.error), getString(R.string.general_error));
                    } else if (apiResponse.text.contains("ASKPIN")) {
                        new HostLoginTask(getString(R.string.gettingSecurityQuestion), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LoginAction.SECURITY_QUESTION);
                    } else if (apiResponse.text.contains("0|")) {
                        MiscUtils.showSimpleAlert(appContext, getString(R.string.error), apiResponse.text.replace("0|", ""));
                    } else {
                        PreferenceStore.getInstance().setCustomerId(apiResponse.text);
                        startLogoutService();
                        goToHome();
                    }
                    break;
                case SECURITY_QUESTION:
                    try {
                        if (apiResponse.text == null || apiResponse.text.equals("")) {
                            showToast(getString(R.string.pleaseTryAfterSomeTime));
                        } else {
                            // Set before the dialog is built so onStart can rebuild it if the
                            // activity stops and starts again.
                            pendingSecurityQuestion = apiResponse.text;
                            showSecurityQuestionDialog();
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        if (securityDialog != null && securityDialog.isShowing()) {
                            securityDialog.dismiss();
                        }
                    }
                    break;
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task replaces the shared progressDialog field with its own dialog.
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage(loadingMsg);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
    }


    /**
     * Nothing is stored unless remember-username is checked. The password is stored only when its
     * box is checked; otherwise null is written, deleting any saved password.
     */
    public void saveCredentials() {
        if (chkRememberUsername.isChecked()) {
            PreferenceStore.getInstance().setRememberedUsername(usernameInput.getText().toString(), this);
            PreferenceStore.getInstance().setRememberedPassword(rememberPasswordCheck.isChecked() ? passwordInput.getText().toString() : null, this);
        }
    }

    @OnClick(R.id.tvForgotPassword)
    public void sentForgotPasswordIntent() {
        startActivity(new Intent(this, ActivityForgotPassword.class));
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
        if (securityDialog != null) {

            if (securityDialog.isShowing())
                securityDialog.dismiss();
        }
        // Cleared so no dialog tied to this activity is kept after destruction.
        securityDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Reopens a security question that was still unanswered when onStop closed the dialog.
        if (pendingSecurityQuestion != null) {
            showSecurityQuestionDialog();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {

        // pendingSecurityQuestion stays set, so onStart builds the dialog again.
        if (securityDialog != null && securityDialog.isShowing())
            securityDialog.dismiss();
        super.onStop();
    }

    /**
     * Sends the answer for one question id. The dialog and answer field it receives are the ones
     * it closes or hides the keyboard for on success.
     */
    private class SecurityAnswerTask extends AsyncTask<String, Void, String> {
        String questionId;
        String answer;
        AlertDialog dialog;
        View answerField;

        SecurityAnswerTask(String questionId, String answer, AlertDialog dialog, View answerField) {
            this.questionId = questionId;
            this.answer = answer;
            this.dialog = dialog;
            this.answerField = answerField;
        }

        @Override
        protected String doInBackground(String... params) {
            Notice notice = (Notice) apiClient.submitAnswer(NortaRa.getInstance().getAccount().getEndpoint() + "/api/CheckSecurityQuestionAnswerAPI2.php?", questionId, answer);
            return notice.text;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isSubmittingAnswer = false;
            // A 200 status with text made only of digits, e.g. "10452", is taken as the customer
            // id, and sign-in completes as after a plain login. Other text keeps the dialog open
            // for another try; any other status or a null result closes it and drops the question.
            if (apiClient.lastStatusCode == 200 && result != null) {
                // A numeric answer means the security answer was accepted
                if (result.matches("^\\d+$")) {
                    pendingSecurityQuestion = null;
                    if (answerField != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        Objects.requireNonNull(imm).hideSoftInputFromWindow(answerField.getWindowToken(), 0);
                    }
                    dialog.dismiss();
                    PreferenceStore.getInstance().setCustomerId(result);
                    startLogoutService();
                    goToHome();
                } else {
                    Toast.makeText(ActivityLogin.this, R.string.invalid_answer, Toast.LENGTH_LONG).show();
                }
            } else {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                pendingSecurityQuestion = null;
                Toast.makeText(ActivityLogin.this, R.string.general_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses its own ApiClient, so its lastStatusCode is separate from the activity's client.
     */
    private class AlertFetchTask extends AsyncTask<Void, Void, Void> {
        ApiClient apiClient = new ApiClient();
        String result = null;

        @Override
        protected Void doInBackground(Void... params) {
            String server = NortaRa.getInstance().getAccount().getEndpoint();
            String path = getString(R.string.alerts_url);
            result = apiClient.fetchText(server + path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (result != null && !result.isEmpty()) {
                if (apiClient.lastStatusCode == 200) {
                    try {
                        Document doc = MiscUtils.parseXml(result);
                        NodeList alertNodes = doc.getElementsByTagName("alert");
                        // Only the first alert element is shown; if there is none, item(0) returns
                        // null and the NullPointerException handler below logs the raw response.
                        String alertString = alertNodes.item(0).getTextContent();

                        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
                        float screenHeight = displayMetrics.heightPixels;
                        float screenWidth = displayMetrics.widthPixels;

                        // Cleared again when the alert is actually shown, in addition to the clear
                        // before this task started.
                        NortaRa.getInstance().showServerAlert = false;

                        AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
                        alert.setTitle("Alert").setMessage(alertString).
                                setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        AlertDialog myDialog = alert.create();
                        myDialog.show();
                        // Sizing happens after show(), once the dialog has a window: 80% of the
                        // screen width and 60% of its height, e.g. 864 by 1152 pixels on a 1080 by
                        // 1920 screen.
                        Objects.requireNonNull(myDialog.getWindow()).setLayout((int) (screenWidth * 0.8), (int) (screenHeight * 0.6));
                        Log.e("Response", result);
                    } catch (NullPointerException e) {
                        Log.e("Error in alert api", result);
                    }
                }
            }
            // The client is dropped once the result has been handled.
            apiClient = null;
        }
    }

}
