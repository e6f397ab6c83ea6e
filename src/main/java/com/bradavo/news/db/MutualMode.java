/*
 * Maps rows of table mutualtable in the basedata database file, adding integer type and id columns
 * to the inherited _ID and ext columns.
 */
package com.bradavo.news.db;

import com.bradavo.news.config.DefaultString;

public class MutualMode extends BaseMode {
	private static final String TABLENAME = "mutualtable";
	private static final String DBDIR = DefaultString.DATADB;

	public int type = -1;

	public int id = -1;

	@Override
	public String getTableName() {
		return TABLENAME;
	}

	/**
	 * Static twins of the overrides give the table name and database path without an instance.
	 */
	public static String getTableNames() {
		return TABLENAME;
	}

	@Override
	public String getDBDIR() {
		return DBDIR;
	}

	public static String getDBDIRs() {
		return DBDIR;
	}

	@Override
	public int getID() {
		return this._ID;
	}

}
