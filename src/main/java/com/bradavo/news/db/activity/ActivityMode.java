/*
 * Holds one entry of the activity list and maps it to the activitylist table in the data database.
 * The instance getters give BaseMode the table, database and row id. The static getTableNames and
 * getDBDIRs let callers build queries without an object, and the class is also Serializable.
 */
package com.bradavo.news.db.activity;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;

import java.io.Serializable;

/**
 * 活动列表数据模型
 */
public class ActivityMode extends BaseMode implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TABLENAME = "activitylist";
	private static final String DBDIR = DefaultString.DATADB;

	/**
	 * Starts at -1 until set. Every other field defaults to an empty string, including
	 * numeric-looking ones such as Clicks.
	 */
	public int AtiveId = -1;
	public String AtiveName = "";
	public String Content = "";
	public String GenActivePerson = "";
	public String StartTime = "";
	public String EndTiem = "";
	public String Money = "";
	public String ProvinceCity = "";
	public String AreaName = "";
	public String AtiveState = "";
	public String Clicks = "";
	public String joinPersonCount = "";
	public String CommetPersonCount = "";
	public String ActivePicture1 = "";
	public String ActivePicture2 = "";
	public String ActivePicture3 = "";
	public String ActiveAdress = "";
	public String PublicEntity = "";

	@Override
	public String getTableName() {
		return ActivityMode.TABLENAME;
	}

	public static String getTableNames() {
		return ActivityMode.TABLENAME;
	}

	@Override
	public String getDBDIR() {
		return ActivityMode.DBDIR;
	}

	public static String getDBDIRs() {
		return ActivityMode.DBDIR;
	}

	@Override
	public int getID() {
		return _ID;
	}

}
