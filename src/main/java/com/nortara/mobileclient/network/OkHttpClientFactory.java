package com.nortara.mobileclient.network;

import android.util.Log;

import com.nortara.mobileclient.NortaRa;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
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

    private HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;
    }

    public OkHttpClient createClient(String url) {
        // The feed host and the account's host get different hostname checks
        OkHttpClient.Builder builder;
        HostnameVerifier hostnameVerifier;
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
                    return NortaRa.getInstance().getAccount().getHost().contains(hostname);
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
                    return hostname.equals("data.brokerhost.example");
                }
            };
        }
        builder.hostnameVerifier(hostnameVerifier);
        return builder.build();
    }

    public OkHttpClient createUnsafeClient() {
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[]{};
                }
            }};

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.addInterceptor(new CacheInterceptor());
            builder.addInterceptor(createLoggingInterceptor());
            builder.sslSocketFactory(sslSocketFactory, ((X509TrustManager) trustAllCerts[0]));
            builder.addNetworkInterceptor(new NetworkInterceptor());

            OkHttpClient okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            Log.e("OkHttpClientLocal Exce", e.getLocalizedMessage());
            return null;
        }
    }


}
