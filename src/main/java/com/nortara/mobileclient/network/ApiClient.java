package com.nortara.mobileclient.network;

import android.util.Log;

import com.nortara.mobileclient.model2.ModelBuilder;
import com.nortara.mobileclient.uitility.StringCipher;

import f.FormBody;
import f.Request;
import f.RequestBody;
import f.Response;

import java.io.IOException;

public class ApiClient {
    private static final String TAG = "b";
    public int lastStatusCode;

    public String fetchRaw(String url) {
        String json = null;
        try {
            json = fetchJson(url);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return json;
    }

    public String fetchJson(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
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
                .f(requestBody)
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
            RequestBody formBody = new FormBody.Builder()
                    .a("marketIndexOnly", marketIndexOnly)
                    .a("tstamp", tStamp)
                    .a("langId", langId)
                    .a("tickerId", tickerId)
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
                    .a("outputType", "json")
                    .a("marketId", marketId)
                    .build();
            json = executeRequest(url, formBody);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return json;
    }


    public String fetchTickerNews(String url, String userId, String langId, String exchange, String tickerId, String marketId) {
        String json = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .a("productCode", "ticker_news")
                    .a("userId", userId)
                    .a("langId", langId)
                    .a("host", exchange)
                    .a("tickerSymbol", tickerId)
                    .a("marketSymbol", marketId)
                    .a("outputType", "json")
                    .build();
            json = executeRequest(url, formBody);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return json;
    }

    public String fetchChart(String url, String data) {
        String json = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .a("st", data)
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
                    .a("outputType", "xml")
                    .a("userId", userId)
                    .build();
            xml = executeRequest(url, formBody);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return xml;
    }


    public Object fetchSecurityQuestion(String url) {
        Object preference = null;
        try {
            url += "/API/GetRandomSecurityQuestionAPI.php";
            String response = fetchJson(url);
            preference = new ModelBuilder(response).toModel();
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return preference;
    }

    public Object submitAnswer(String url, String questionId, String answer) {
        Object notice = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .a("questionId", questionId)
                    .a("answer", answer)
                    .build();
            String response = executeRequest(url, formBody);
            notice = new ModelBuilder(response).toModel();
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return notice;
    }

    public Object login(String url, String userName, String password) {
        Object modelObject = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .a("userName", StringCipher.encrypt(userName).replaceAll("\\s+", ""))
                    .a("password", StringCipher.encrypt(password).replaceAll("\\s+", ""))
                    .build();
            String response = executeRequest(url, formBody);
            modelObject = new ModelBuilder(response).toModel();
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return modelObject;
    }

    public String changePassword(String url, String oldPassword, String password, String passwordConf) {
        String json = null;
        try {
            RequestBody formBody = new FormBody.Builder()
                    .a("oldPassword", oldPassword)
                    .a("password1", password)
                    .a("passwordConf", passwordConf)
                    .build();
            json = executeRequest(url, formBody);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getLocalizedMessage());
        }
        return json;
    }


}
