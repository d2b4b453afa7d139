/*
 * SQLite helper for medico.db at version 1. onCreate makes an empty CountryCode table, and
 * createDataBase fills it from the asset file in one transaction, skipping the load when rows
 * already exist. A caller runs createDataBase before reading through openDataBase.
 */
package ixrotec.app.medicotantra.database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the CountryCode table, filled once from assets/countries.txt
 * (one "Country;code" a line).
 */
public class DB extends SQLiteOpenHelper {

	private final Context context;

	public DB(Context context) {
		// onUpgrade is empty, so raising this version leaves existing tables and rows unchanged.
		super(context, "medico.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE CountryCode (Country TEXT, [Country Code] INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		// Any row at all counts as filled; the transaction below keeps a load from being left half
		// done.
		if (DatabaseUtils.queryNumEntries(db, "CountryCode") > 0) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("countries.txt"), "UTF-8"));
		db.beginTransaction();
		try {
			// Text before the last ';' is the country, so a name may itself contain ';'. Lines
			// with no ';', or starting with one, are skipped.
			for (String line; (line = reader.readLine()) != null;) {
				int sep = line.lastIndexOf(';');
				if (sep > 0) {
					// A non-numeric code throws NumberFormatException, which ends the transaction
					// without success, so no row is kept.
					db.execSQL("INSERT INTO CountryCode VALUES (?, ?)",
							new Object[] { line.substring(0, sep), Integer.parseInt(line.substring(sep + 1).trim()) });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			reader.close();
		}
	}

	public SQLiteDatabase openDataBase() {
		return getReadableDatabase();
	}
}
