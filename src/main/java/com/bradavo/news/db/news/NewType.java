/*
 * Maps one news category, its name and id, to the newtype table in the data database, with
 * instance getters for BaseMode and static ones for building queries.
 */
package com.bradavo.news.db.news;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;

/**
 * 新闻分类模型
 */
public class NewType extends BaseMode {

	private static final String TABLENAME = "newtype";
	private static final String DBDIR = DefaultString.DATADB;

	public String newsClassName = "";
	public String newsClassid = "";

	@Override
	public String getTableName() {
		return NewType.TABLENAME;
	}

	public static String getTableNames() {
		return NewType.TABLENAME;
	}

	@Override
	public String getDBDIR() {
		return NewType.DBDIR;
	}

	@Override
	public int getID() {
		return _ID;
	}

	public static String getDBDIRs() {
		return NewType.DBDIR;
	}
}
