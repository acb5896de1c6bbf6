/*
 * Persists recently viewed assets as one Java-serialized HashMap in a single file. saveRecent
 * loads the current map through loadRecentMap, changes one entry and rewrites the whole file, so
 * every save is a full read and a full write. Errors on either side are printed, never thrown.
 */
package com.nortara.mobileclient.uitility;

import android.content.Context;

import com.nortara.mobileclient.model.AssetInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * The recently viewed assets, keyed by ticker id (held in AssetInfo's precision) and kept in a
 * file of the app's files directory.
 */
public class RecentMapStore {

    private static final String FILE_NAME = "recent_assets";

    /**
     * Stores the asset, stamped with the current time, replacing an earlier entry of its ticker.
     */
    public static void saveRecent(AssetInfo assetInfo, Context context) {
        HashMap<String, AssetInfo> recent = loadRecentMap(context);
        // The timestamp is set on the caller's own object, so the caller sees the new time as
        // well.
        assetInfo.setTimestamp(System.currentTimeMillis());
        recent.put(String.valueOf(assetInfo.getPrecision()), assetInfo);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                new File(context.getFilesDir(), FILE_NAME)))) {
            out.writeObject(recent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty map when nothing is stored or the file can't be read.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, AssetInfo> loadRecentMap(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // The cast checks only for HashMap, not its key and value types; any exception
                // here, a ClassCastException included, falls through to the empty map.
                return (HashMap<String, AssetInfo>) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new HashMap<>();
    }
}
