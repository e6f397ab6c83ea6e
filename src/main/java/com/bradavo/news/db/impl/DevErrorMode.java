/*
 * Records runtime errors into the cqtdevlog table of the developer database. SaveErrorinfo builds
 * a record from the error id and message, stamps it with the current date string and hands it to
 * BaseMode.Save. The getters tell BaseMode where the record goes.
 */
package com.bradavo.news.db.impl;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.unit.DateHelp;

/**
 * 错误发生的时间 错误发生的信息 该类当程序报错时调用方法SaveErrorinfo .记录错误信息
 */
public class DevErrorMode extends BaseMode {
	private static final String TABLENAME = "cqtdevlog";

	private static final String DBDIR = DefaultString.DEVDB;

	public static void SaveErrorinfo(String errorid, String msg) {

		DevErrorMode errormode = new DevErrorMode();
		errormode.errorid = errorid;
		errormode.errortime = DateHelp.getDateString();
		errormode.msg = msg;
		BaseMode.Save(DefaultString.DEVDB, errormode, null);
	}

	public String msg = "";
	public String errortime = "";
	public String errorid = "";

	@Override
	public String getTableName() {
		return DevErrorMode.TABLENAME;
	}

	public static String getTableNames() {
		return DevErrorMode.TABLENAME;
	}

	/**
	 * Returns 0 rather than the inherited _ID.
	 */
	@Override
	public int getID() {
		return 0;
	}

	@Override
	public String getDBDIR() {
		return DevErrorMode.DBDIR;
	}

	public static String getDBDIRs() {
		return DevErrorMode.DBDIR;
	}

}
