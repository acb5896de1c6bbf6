/*
 * Robolectric shadow that replaces MediaDrm.getPropertyByteArray, so every property name, whatever
 * it is, yields the same fixed three bytes and tests get a stable device id.
 */
package com.nortara.mobileclient;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's DRM id that the order ticket sends (PreferenceStore.getDeviceId): Robolectric's
 * MediaDrm has none, a device has one. Set for every test in robolectric.properties.
 */
@Implements(MediaDrm.class)
public class DeviceDrmShadow {
    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        return new byte[] {1, 2, 3};
    }
}
