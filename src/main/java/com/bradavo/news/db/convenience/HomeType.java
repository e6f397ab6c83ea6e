/*
 * Maps one convenience page category, with its id, name and child count, to the
 * conveniencehometype table in the data database; the names are available both statically and per
 * instance.
 */
package com.bradavo.news.db.convenience;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;

/**
 * 便民服务页类型
 */
public class HomeType extends BaseMode {

	private static final String TABLENAME = "conveniencehometype";
	private static final String DBDIR = DefaultString.DATADB;

	public String ID = "";
	public String Name = "";
	/**
	 * SonCount is -1 until set.
	 */
	public int SonCount = -1;

	public static String getTableNames() {
		return HomeType.TABLENAME;
	}

	public static String getDBDIRs() {
		return HomeType.DBDIR;
	}

	@Override
	public String getTableName() {
		return HomeType.TABLENAME;
	}

	@Override
	public String getDBDIR() {
		return HomeType.DBDIR;
	}

	@Override
	public int getID() {
		return _ID;
	}

}
