/*
 * Keeps the signed-in driver in one SQLite table of eight text columns. open must run before
 * clear, saveCredentials or loadUserProfile, because they use the database it sets; close shuts
 * the helper. loadUserProfile maps the row onto a UserProfile field by field.
 */
package com.syrelio.localize.pro.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrelio.localize.pro.data.UserProfile;

/**
 * SQLite store of the signed-in driver: one row, written after each successful sign-in and read
 * back by the map, the menu, the service and the ride screens.
 */
public class CredentialsLoader {

	private static final String TABLE = "credenciales";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;

	public CredentialsLoader(Context context) {
		helper = new SQLiteOpenHelper(context, "credenciales.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file is first created; the version is 1 and
				// onUpgrade does nothing.
				db.execSQL("CREATE TABLE " + TABLE + " (idusuario TEXT, nombre TEXT, login TEXT, codigo TEXT,"
						+ " token TEXT, mosquitto TEXT, foto TEXT, nombrecompleto TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Drops the stored driver, so the next start asks for the code again.
	 */
	public void clear() {
		database.delete(TABLE, null, null);
	}

	public void saveCredentials(String idusuario, String nombre, String login, String codigo, String token,
			String mosquitto, String foto, String nombreCompleto) {
		ContentValues values = new ContentValues();
		values.put("idusuario", idusuario);
		values.put("nombre", nombre);
		values.put("login", login);
		values.put("codigo", codigo);
		values.put("token", token);
		values.put("mosquitto", mosquitto);
		values.put("foto", foto);
		values.put("nombrecompleto", nombreCompleto);
		// Each call inserts another row and nothing here replaces an earlier one; emptying the
		// table is what clear() is for.
		database.insert(TABLE, null, values);
	}

	/**
	 * The stored driver, or null when nobody is signed in. The login is both the server
	 * identification and the MQTT user; the token is sent with every request and the mosquitto
	 * value is the MQTT password.
	 */
	public UserProfile loadUserProfile() {
		// The limit "1" returns one row with no ordering given, so when there are several rows,
		// which one comes back is not fixed.
		Cursor cursor = database.query(TABLE, new String[] { "idusuario", "nombre", "login", "codigo", "token",
				"mosquitto", "foto", "nombrecompleto" }, null, null, null, null, null, "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			UserProfile profile = new UserProfile();
			// idusuario is stored as text and parsed here, so it must hold a decimal integer, or
			// valueOf throws NumberFormatException.
			profile.setId(Integer.valueOf(cursor.getString(0)));
			profile.setFirstName(cursor.getString(1));
			profile.setLastName1(cursor.getString(2));
			profile.setLastName2(cursor.getString(3));
			// Indices follow the projection: getName and getPhone return the login (index 2),
			// getLastName2 the code, getEmail the token and getCity the mosquitto value.
			profile.setName(cursor.getString(2));
			profile.setEmail(cursor.getString(4));
			profile.setPhone(cursor.getString(2));
			profile.setCity(cursor.getString(5));
			profile.setPhotoUrl(cursor.getString(6));
			profile.setDisplayName(cursor.getString(7));
			return profile;
		} finally {
			cursor.close();
		}
	}
}
