/*
 * Builds OkHttp clients for the app's requests. getInstance hands out one shared factory created
 * on first use, but createClient builds a new client on every call and picks its hostname rules by
 * whether the url names the data feed host. createDefaultTrustClient builds a client that relies
 * only on the platform trust store and the standard hostname check, and it also adds a logging
 * interceptor. All clients share the same timeouts, the 15-minute cache rewrite and
 * NetworkInterceptor.
 */
package com.nortara.mobileclient.network;

import android.net.Uri;
import android.util.Log;

import com.nortara.mobileclient.NortaRa;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class OkHttpClientFactory {
    private static OkHttpClientFactory instance;

    private OkHttpClientFactory() {
    }

    public static OkHttpClientFactory getInstance() {
        if (instance == null) {
            instance = new OkHttpClientFactory();
        }
        return instance;
    }

    /**
     * Level NONE means this interceptor logs nothing, so adding it has no visible effect until the
     * level is raised.
     */
    private HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;
    }

    public OkHttpClient createClient(String url) {
        // The feed host and the account's host get different hostname checks; both also need a
        // certificate that names the host
        OkHttpClient.Builder builder;
        HostnameVerifier hostnameVerifier;
        // This is a substring test on the whole url, so a url with data.brokerhost anywhere in it,
        // even in the query, takes the else branch.
        if (!url.contains("data.brokerhost")) {
            builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.addInterceptor(new CacheInterceptor());
            builder.addNetworkInterceptor(new NetworkInterceptor());
            hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Accepts only the host of the current account's saved address, compared
                    // without regard to case, and the certificate must still match it; any other
                    // host is refused. The account host is read on every verification, so a change
                    // of account takes effect without a new client.
                    return hostname.equalsIgnoreCase(Uri.parse(NortaRa.getInstance().getAccount().getHost()).getHost())
                            && OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            };
        } else {
            builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.addInterceptor(new CacheInterceptor());
            builder.addNetworkInterceptor(new NetworkInterceptor());
            hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // This is an exact, case-sensitive match on the feed host name, unlike the
                    // case-insensitive check in the account branch.
                    return hostname.equals("data.brokerhost.example") && OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            };
        }
        // The verifier runs only for TLS connections; plain http urls never reach it.
        builder.hostnameVerifier(hostnameVerifier);
        return builder.build();
    }

    public OkHttpClient createDefaultTrustClient() {
        try {
            // The platform's default trust manager, which validates certificate chains
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Install the default trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.addInterceptor(new CacheInterceptor());
            builder.addInterceptor(createLoggingInterceptor());
            // Assumes the first trust manager is an X509TrustManager; if it is not, the cast
            // throws and the catch returns null.
            builder.sslSocketFactory(sslSocketFactory, ((X509TrustManager) trustManagers[0]));
            builder.addNetworkInterceptor(new NetworkInterceptor());

            return builder.build();
        } catch (Exception e) {
            Log.e("OkHttpClientLocal Exce", e.getLocalizedMessage());
            // On any setup failure callers receive null, so they must check for it.
            return null;
        }
    }


}
