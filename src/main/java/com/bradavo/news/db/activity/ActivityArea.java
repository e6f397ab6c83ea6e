/*
 * Describes one row of the activityarea table in the data database. The instance getters report
 * the table, database and row id to BaseMode, and static twins return the same names without an
 * instance.
 */
package com.bradavo.news.db.activity;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;

public class ActivityArea extends BaseMode {

	private static final String TABLENAME = "activityarea";

	private static final String DBDIR = DefaultString.DATADB;

	/**
	 * Defaults to -3 until a caller sets it.
	 */
	public int AreaID = -3;
	public String AreaName = "";

	@Override
	public String getTableName() {
		return ActivityArea.TABLENAME;
	}

	public static String getTableNames() {
		return ActivityArea.TABLENAME;
	}

	@Override
	public String getDBDIR() {
		return ActivityArea.DBDIR;
	}

	public static String getDBDIRs() {
		return ActivityArea.DBDIR;
	}

	@Override
	public int getID() {
		return _ID;
	}
}
