/*
 * Holds one sub-item of a convenience service, with title, content, type, price and unit, and maps
 * it to the conveniencesubmode table in the data database. The instance getters serve BaseMode,
 * and the static ones give the same names without an object.
 */
package com.bradavo.news.db.convenience;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;

/**
 * 便民服务子信息数据模型
 */
public class ConvenienceSubMode extends BaseMode {

	private static final String TABLENAME = "conveniencesubmode";
	private static final String DBDIR = DefaultString.DATADB;

	public String NewsID = "";
	public String NewsTitle = "";
	public String Content = "";
	public String ConvenienceType = "";
	public String Price = "";
	public String Unit = "";

	@Override
	public String getTableName() {
		return ConvenienceSubMode.TABLENAME;
	}

	@Override
	public String getDBDIR() {
		return ConvenienceSubMode.DBDIR;
	}

	@Override
	public int getID() {
		return _ID;
	}

	public static String getTableNames() {
		return ConvenienceSubMode.TABLENAME;
	}

	public static String getDBDIRs() {
		return ConvenienceSubMode.DBDIR;
	}

}
