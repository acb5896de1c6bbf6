/*
 * Sends HTTP requests for the app's market, news, search, user and login calls and returns either
 * the raw body text or a parsed model. Each public method builds a form body, or for two methods a
 * GET, and sends it through executeRequest or fetchText. Those two get a new client from
 * OkHttpClientFactory for the target url and record the HTTP code in lastStatusCode, so a caller
 * should read it right after the call it belongs to. No errors reach the caller: I/O failures give
 * an empty body, and failures while building the request give null.
 */
package com.nortara.mobileclient.network;

import android.util.Log;

import com.nortara.mobileclient.model2.ModelBuilder;
import com.nortara.mobileclient.uitility.StringCipher;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Every request that gets a response overwrites this value; when a call fails before any
     * response, it keeps its old value, so it may then belong to an earlier request.
     */
    public int lastStatusCode;

    /**
     * This differs from fetchText only for errors thrown before the try inside it, such as an
     * invalid url rejected by Request.Builder: here they give null instead of propagating.
     */
    public String fetchRaw(String url) {
        String json = null;
        try {
            json = fetchText(url);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return json;
    }

    public String fetchText(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // try-with-resources closes the response, which releases the connection, after the body
        // has been read as a string.
        try (Response response = OkHttpClientFactory.getInstance().createClient(url).newCall(request).execute()) {
            lastStatusCode = response.code();
            return response.body().string();
        } catch (IOException | NullPointerException e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
            return "";
        }
    }

    private String executeRequest(String url, RequestBody requestBody) {
        // Sends the form body to the given url
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        try (Response response = OkHttpClientFactory.getInstance().createClient(url).newCall(request).execute()) {
            lastStatusCode = response.code();
            return response.body().string();
        } catch (IOException | NullPointerException e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
            return "";
        }
    }

    public String fetchMarketIndex(String url, String marketIndexOnly, String tStamp, String langId, String tickerId) {
        String json = null;
        try {
            // Any exception while building the body or sending it ends in the catch below, so the
            // method returns null.
            RequestBody formBody = new FormBody.Builder()
                    .add("marketIndexOnly", marketIndexOnly)
                    .add("tstamp", tStamp)
                    .add("langId", langId)
                    .add("tickerId", tickerId)
                    .build();
            json = executeRequest(url, formBody);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return json;
    }

    public String fetchMarketData(String url, String marketId) {
        String json = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("outputType", "json")
                    .add("marketId", marketId)
                    .build();
            json = executeRequest(url, formBody);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return json;
    }


    /**
     * exchange is sent as host, and tickerId and marketId as tickerSymbol and marketSymbol;
     * productCode is fixed to ticker_news.
     */
    public String fetchTickerNews(String url, String userId, String langId, String exchange, String tickerId, String marketId) {
        String json = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("productCode", "ticker_news")
                    .add("userId", userId)
                    .add("langId", langId)
                    .add("host", exchange)
                    .add("tickerSymbol", tickerId)
                    .add("marketSymbol", marketId)
                    .add("outputType", "json")
                    .build();
            json = executeRequest(url, formBody);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return json;
    }

    /**
     * The search text is sent in a form field named st.
     */
    public String searchTickers(String url, String query) {
        String json = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("st", query)
                    .build();
            json = executeRequest(url, formBody);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return json;
    }

    public String fetchUserXml(String url, String userId) {
        String xml = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("outputType", "xml")
                    .add("userId", userId)
                    .build();
            xml = executeRequest(url, formBody);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return xml;
    }


    public Object fetchSecurityQuestion(String url) {
        Object notice = null;
        try {
            // The API path is appended to the given base url, so a base url that ends in a slash
            // gives a double slash before API.
            url += "/API/GetRandomSecurityQuestionAPI.php";
            String response = fetchText(url);
            // An empty body from a failed fetch is still passed to ModelBuilder; whatever it
            // returns for that text becomes the result, and a throw gives null.
            notice = new ModelBuilder(response).toModel();
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return notice;
    }

    public Object submitAnswer(String url, String questionId, String answer) {
        Object notice = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("questionId", questionId)
                    .add("answer", answer)
                    .build();
            String response = executeRequest(url, formBody);
            notice = new ModelBuilder(response).toModel();
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return notice;
    }

    public Object login(String url, String userName, String password) {
        Object notice = null;
        try {
            // Both credentials are encrypted with StringCipher, and all whitespace is removed from
            // the cipher text before it is added to the form.
            RequestBody formBody = new FormBody.Builder()
                    .add("userName", StringCipher.encrypt(userName).replaceAll("\\s+", ""))
                    .add("password", StringCipher.encrypt(password).replaceAll("\\s+", ""))
                    .build();
            String response = executeRequest(url, formBody);
            notice = new ModelBuilder(response).toModel();
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return notice;
    }

    public String changePassword(String url, String oldPassword, String password, String passwordConf) {
        String json = null;
        try {
            // The form field names differ from the parameter names: password is sent as password1.
            RequestBody formBody = new FormBody.Builder()
                    .add("oldPassword", oldPassword)
                    .add("password1", password)
                    .add("passwordConf", passwordConf)
                    .build();
            json = executeRequest(url, formBody);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return json;
    }


}
