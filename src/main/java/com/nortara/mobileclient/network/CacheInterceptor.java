package com.nortara.mobileclient.network;

import f.CacheControl;
import f.Interceptor;
import f.Request;
import f.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResponse = chain.proceed(request);
        // Replaces the response's own caching headers with a 15-minute policy
        CacheControl cacheControl = new CacheControl.Builder()
                .c(15, TimeUnit.MINUTES)
                .build();
        return originalResponse.newBuilder()
                .removeHeader("Pragma")
                .removeHeader("Cache-Control")
                .j("Cache-Control", cacheControl.toString())
                .build();
    }
}
