/*
 * Runs on the IntentService worker thread and makes one HTTP call through ApiClient.fetchText,
 * chosen by the boolean extra "isLogout": when true it requests logoutUrl, otherwise it sends the
 * host taken from the "url" extra, plus the stored customer id, to the ping URL. Failures are
 * printed and dropped, so the sender gets no result back.
 */
package com.nortara.mobileclient.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.settings.PreferenceStore;

public class LogoutService extends IntentService {

    private ApiClient httpRequester=new ApiClient();

    private PreferenceStore settings;

    public LogoutService() {
        super("LogoutService");
        settings = PreferenceStore.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        boolean isLogout =intent.getBooleanExtra("isLogout",false);

        if(isLogout) {

            try {
                httpRequester.fetchText(logoutUrl);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        else  {
            String url =intent.getStringExtra("url");
            // strip the scheme so only the host part is sent
            if(url.contains("http")) {
                url = url.split(":")[1].substring(2);
            }
            try {
                String response = httpRequester.fetchText(getString(R.string.pingUrl) + settings.getCustomerId().trim() + "&host=" + url);
                Log.d("pinaa","pinga " + response);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Field initializers run while the service object is built, so the account endpoint is read
     * once per instance, before any intent is handled.
     */
    String logoutUrl = NortaRa.getInstance().getAccount().getEndpoint()+"/API/logoutUser.php";

}
