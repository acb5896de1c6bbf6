/*
 * Stores the list of server configurations in one SQLite table and reads it back. saveHosts
 * empties the table, sorts the given list by name and inserts one row for each entry. getHosts
 * reads every row ordered by name and rebuilds the objects. Numeric fields are kept in TEXT
 * columns and parsed back with Integer.parseInt, so a null or non-numeric value in those columns
 * makes getHosts throw. Any change of schema version drops and recreates the table, which loses
 * the saved rows.
 */
package com.nortara.mobileclient.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortara.mobileclient.model.ServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HostDatabase extends SQLiteOpenHelper {
	/**
	 * Changing this number runs onUpgrade or onDowngrade on the next open, and both of those drop
	 * all saved hosts.
	 */
	private static final int DATABASE_VERSION = 9;

	public HostDatabase(Context context) {
		super(context, "Hosts.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String CREATE_TABLE = "CREATE TABLE hosts ("
				+ "_id INTEGER PRIMARY KEY," + "logo TEXT," + "url TEXT,"
				+ "port TEXT," + "name TEXT," + "arabic_name TEXT,"
				+ "imei TEXT," + "store_key TEXT," + "game_server TEXT,"
				+ "game_server_ip TEXT," + "social_trading TEXT,"
				+ "market_watch TEXT )";
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration here: existing rows are thrown away and the table is rebuilt by
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + "hosts");
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	public List<ServerConfig> getHosts() {
		SQLiteDatabase db = this.getReadableDatabase();

		String[] projection = { "logo", "url", "name", "arabic_name", "port",
				"imei", "store_key", "market_watch", "game_server",
				"game_server_ip", "social_trading" };

		String orderBy = "name ASC";
		Cursor c = db.query("hosts", projection, null, null, null, null, orderBy);

		List<ServerConfig> hosts = new ArrayList<>();

		try {
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()) {

				ServerConfig host = new ServerConfig();
				host.setLogo(c.getString(c.getColumnIndexOrThrow("logo")));
				// The url column holds getHost while game_server_ip holds getUrl; saveHosts uses
				// the same mapping, so the two methods must change together.
				host.setHost(c.getString(c.getColumnIndexOrThrow("url")));
				host.setPort(Integer.parseInt(c.getString(c
						.getColumnIndexOrThrow("port"))));
				host.setName(c.getString(c.getColumnIndexOrThrow("name")));
				host.setArabicName(c.getString(c.getColumnIndexOrThrow("arabic_name")));
				host.setImei(Integer.parseInt(c.getString(c
						.getColumnIndexOrThrow("imei"))));
				host.setStoreKey(Integer.parseInt(c.getString(c
						.getColumnIndexOrThrow("store_key"))));
				host.setMarketWatch(Integer.parseInt(c.getString(c
						.getColumnIndexOrThrow("market_watch"))));
				host.setGameServer(Integer.parseInt(c.getString(c
						.getColumnIndexOrThrow("game_server"))));
				host.setUrl(c.getString(c.getColumnIndexOrThrow("game_server_ip")));
				host.setSocialTrading(Integer.parseInt(c.getString(c
						.getColumnIndexOrThrow("social_trading"))));
				hosts.add(host);

				c.moveToNext();
			}
		} finally {
			c.close();
		}
		db.close();
		return hosts;
	}

	public void saveHosts(List<ServerConfig> hosts) {
		clearHosts();
		SQLiteDatabase db = this.getWritableDatabase();
		// Sorts the caller's list in place; a null name throws NullPointerException before any row
		// is written, but after clearHosts has already emptied the table.
		Collections.sort(hosts, new Comparator<ServerConfig>() {
			@Override
			public int compare(ServerConfig lhs, ServerConfig rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		for (ServerConfig host : hosts) {
			ContentValues cv = new ContentValues();

			cv.put("logo", host.getLogo());
			cv.put("url", host.getHost());
			cv.put("name", host.getName());
			// Integers go into TEXT columns and are stored as text, for example port 443 becomes
			// "443", which getHosts parses back.
			cv.put("port", host.getPort());
			cv.put("arabic_name", host.getArabicName());
			cv.put("imei", host.getImei());
			cv.put("store_key", host.getStoreKey());
			cv.put("market_watch", host.getMarketWatch());
			cv.put("game_server", host.getGameServer());
			cv.put("game_server_ip", host.getUrl());
			cv.put("social_trading", host.getSocialTrading());

			db.insert("hosts", null, cv);
		}
		db.close();
	}

	private void clearHosts() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("hosts", null, null);
		db.close();
	}
}
