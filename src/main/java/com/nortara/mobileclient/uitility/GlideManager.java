/*
 * Returns Glide's request manager for the context, which ties image loads to that context's
 * lifecycle.
 */
package com.nortara.mobileclient.uitility;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GlideManager {

    public static RequestManager getRequestManager(Context context) {
        return Glide.with(context);
    }
}
