/*
 * Works as an OkHttp interceptor around every call. Before a request goes out, it joins the stored
 * cookies into one Cookie header. After the response comes back, it stores the cookies the server
 * set and copies the raw Set-Cookie headers into the WebView cookie store, so web pages and API
 * calls share one session.
 */
package com.nortara.mobileclient.network;

import android.webkit.CookieManager;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the server's session: every client is new and has no cookie jar, so the cookies the
 * server sets are kept here, sent with the following requests and handed to the WebViews'
 * CookieManager.
 */
public class NetworkInterceptor implements Interceptor {
    /**
     * Static, so every client and interceptor instance shares it. It is keyed by cookie name, so a
     * cookie the server sets again replaces the old value, and the linked map keeps the header in
     * the order the cookies were first set.
     */
    private static final Map<String, String> cookies = new LinkedHashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder header = new StringBuilder();
        // Calls may run on several OkHttp threads at once, so every read and write of the map
        // holds its lock.
        synchronized (cookies) {
            for (String cookie : cookies.values()) {
                header.append(header.length() == 0 ? "" : "; ").append(cookie);
            }
        }
        if (header.length() > 0) {
            // header() replaces any Cookie header the request already had instead of adding a
            // second one.
            request = request.newBuilder().header("Cookie", header.toString()).build();
        }
        Response response = chain.proceed(request);
        // parseAll checks each cookie against the request URL. Only name=value is kept, so
        // attributes such as the expiry or path are not applied to later requests.
        for (Cookie cookie : Cookie.parseAll(request.url(), response.headers())) {
            synchronized (cookies) {
                cookies.put(cookie.name(), cookie.name() + "=" + cookie.value());
            }
        }
        for (String setCookie : response.headers("Set-Cookie")) {
            // The full header, attributes included, is stored for the request URL, so the WebViews
            // apply the server's own cookie rules.
            CookieManager.getInstance().setCookie(request.url().toString(), setCookie);
        }
        return response;
    }
}
