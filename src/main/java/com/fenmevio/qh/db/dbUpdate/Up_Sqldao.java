/*
 * Runs one SQL statement per call against the game database file. Each call opens a read-write
 * connection, closes it in finally, and returns false on any exception instead of throwing.
 */
package com.fenmevio.qh.db.dbUpdate;

import android.database.sqlite.SQLiteDatabase;

public class Up_Sqldao {

	private static final String path = "/data/data/com.fenmevio.qh/files/game.sqlite";
	private static Up_Sqldao instance = null;
	private Up_Sqldao(){}
	/**
	 * Creates the instance on the first call and returns the same one on later calls.
	 */
	public static Up_Sqldao getInstance(){
		if (instance == null) {
            instance = new Up_Sqldao();
        }
        return instance;
	}
	public static boolean exe_Sql(String sql){
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		


	}


}
