/*
 * Maps one activity category row, with its name and parent id, to the activitytype table in the
 * data database, and exposes the table and database names both per instance and statically.
 */
package com.bradavo.news.db.activity;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;

public class ActivityType extends BaseMode {

	private static final String TABLENAME = "activitytype";
	private static final String DBDIR = DefaultString.DATADB;

	public String ClassName = "";
	public int ParentID = -1;
	public int id = -1;

	@Override
	public String getTableName() {
		return ActivityType.TABLENAME;
	}

	public static String getTableNames() {
		return ActivityType.TABLENAME;
	}

	@Override
	public String getDBDIR() {
		return ActivityType.DBDIR;
	}

	public static String getDBDIRs() {
		return ActivityType.DBDIR;
	}

	@Override
	public int getID() {
		return _ID;
	}

}
