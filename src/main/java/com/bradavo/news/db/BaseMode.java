/*
 * Maps the public fields of subclasses to SQLite columns by reflection and builds create, insert,
 * update, delete and select SQL as plain strings. Fields named with the exclude_ prefix never
 * become columns, and _ID is the autoincrement key that insert skips and that update and delete
 * match on. String values have single quotes swapped for RKEY on every write and restored on read,
 * because values are concatenated straight into the SQL. Each call opens the database file at
 * dbpath, runs one statement or query and closes it again.
 */
package com.bradavo.news.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradavo.news.unit.LOG;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseMode {

	private static final String TAG = BaseMode.class.getName();

	/**
	 * Stays -1 until a row is read back through SelectList; getID in subclasses returns it, and
	 * Update and Delete match rows on it.
	 */
	public int _ID = -1;
	
	/*
	 * 关于extX的说明
	 * 默认ext0~ext4在create table和update table中始终存在 不必关心其数据结构
	 * 如需要其他扩展列请继承
	 * */
	public int ext0 = -1;
	public String ext1 = "";
	public String ext2 = "";
	public String ext3 = "";
	public String ext4 = "";

	/**
	 * Added to every exclude set because the create SQL declares this column itself as the
	 * autoincrement key; getUpdateSQL also keeps it out of the set list.
	 */
	private static final String ID = "_ID";

	/* 单引号在库中存储时的替代串 */
	private static final String RKEY = "&68";

	/**
	 * Any public field whose name starts with this prefix is left out of create, insert, update
	 * and the default select set.
	 */
	private static final String EXCLUDEFIELD = "exclude_";

	/* abstract function */
	public abstract String getTableName();

	public abstract String getDBDIR();

	public abstract int getID();

	/**
	 * The statement uses "if not exists", so repeated calls leave an existing table unchanged;
	 * getCreateSQL adds "_ID" to the passed excludeField set itself.
	 */
	public static void CreateTable(String dbpath, Class clz, String tableName,
			Set<String> excludeField) {
		final String sql = BaseMode.getCreateSQL(clz, tableName, excludeField);
		ExeclSql(dbpath, sql);
	}

	/**
	 * _ID is never inserted, so SQLite assigns it and mode._ID keeps its old value.
	 */
	public static void Save(String dbpath, BaseMode mode, Set<String> excludeField) {
		final String sql = BaseMode.getInsertSQL(mode,excludeField);
		ExeclSql(dbpath, sql);
	}

	public static void Update(String dbpath, BaseMode mode, Set<String> updateField) {
		final String sql = BaseMode.getUpdateSQL(mode,updateField);
		ExeclSql(dbpath, sql);
	}

	/**
	 * The row is chosen by getID(); with the default -1 no row matches.
	 */
	public static void Delete(String dbpath, BaseMode mode) {
		final String sql = "DELETE FROM " + mode.getTableName()
				+ " where _ID=" + mode.getID();
		ExeclSql(dbpath, sql);
	}
	
	
	/**
	 * Clears every row but keeps the table.
	 */
	public static void DeleteAll(String dbpath, BaseMode mode) {
		final String sql = "DELETE FROM " + mode.getTableName();
		ExeclSql(dbpath, sql);
	}

	/**
	 * Builds one instance of clz per result row through its no-arg constructor and fills only the
	 * fields in selectField, which defaults to every public field without the exclude_ prefix, _ID
	 * included. Returns null, not an empty list, when the query gives no rows. A row that throws
	 * while being filled is logged and left out of the list.
	 */
	public static List<BaseMode> SelectList(String dbpath, String sql,
			Class clz, Set<String> selectField) {
		LOG.v(TAG, "dbpath:" + dbpath);
		LOG.v(TAG, "sql:" + sql);
		SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(dbpath,
				null);
		Cursor cursor = sqlbase.rawQuery(sql, null);
		Field[] field = clz.getFields();
		if (selectField == null) {
			selectField = new HashSet<String>();
			for (Field f : field) {
				if (!f.getName().startsWith(EXCLUDEFIELD)) {
					selectField.add(f.getName());
				}
			}
		}
		List<BaseMode> list = null;
		// moveToFirst is false on an empty result, which leads to the else branch and a null
		// return.
		if (cursor.moveToFirst() && cursor.getCount() > 0) {
			list = new ArrayList<BaseMode>(cursor.getCount());
			do {

				try {
					Class<? extends BaseMode> realClass = clz
							.asSubclass(clz);
					BaseMode mode = realClass.newInstance();

					for (Field f : field) {
						String fieldName = f.getName();
						if (selectField.contains(fieldName)) {
							Class type = f.getType();
							// getColumnIndex gives -1 for a column missing from the query result,
							// so every selected field must appear among the selected columns.
							String data = cursor.getString(cursor
									.getColumnIndex(fieldName));
							// Example: a stored "O&68Neil" is read back as "O'Neil"; a null String
							// becomes "".
							if (type == String.class) {
								data = data == null ? "" : data.replace(RKEY, "'");
								f.set(mode, data);
							}
							// A null or empty int column becomes 0; a null double becomes 0.0, and
							// fields of any other type keep their defaults.
							if (type == int.class) {
								data = data == null ? "" : data;
								data = data.length() == 0 ? "0" : data;
								f.set(mode, Integer.parseInt(data));
							}
							if (type == double.class) {
								data = data == null ? "0" : data;
								f.set(mode, Double.parseDouble(data));
							}
						}
					}

					list.add(mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
			cursor.close();
			sqlbase.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			if (sqlbase != null) {
				sqlbase.close();
			}
			LOG.e(TAG, "SelectList find resultset is null");
		}
		return list;
	}

	/**
	 * Builds "select a,b from <table> <where>" and maps only the listed fields. where is appended
	 * after one space, so it must contain the keyword itself or be empty; for example fileds
	 * {"id","type"} and "where type=1" on MutualMode give "select id,type from mutualtable where
	 * type=1".
	 */
	public List<BaseMode> SelectList(String dbpath, Class clz,
			String[] fileds, String where) {
		final StringBuilder sb = new StringBuilder();
		sb.append("select ");
		boolean isfirst = true;
		Set<String> selectset = new HashSet<String>(fileds.length);
		for (String filed : fileds) {
			selectset.add(filed);
			if (isfirst) {
				sb.append(filed);
				isfirst = false;
			} else {
				sb.append("," + filed);
			}
		}
		sb.append(" from " + getTableName());
		sb.append(" " + where);
		return SelectList(dbpath, sb.toString(), clz,selectset);
	}

	/**
	 * Writes the key column first, then one column per remaining field: int or Integer as integer,
	 * String as varchar(64), double as double. For MutualMode this yields "create  table if   not
	 * exists mutualtable( _ID INTEGER PRIMARY KEY autoincrement,type integer,id integer,ext0
	 * integer,ext1 varchar(64),..." in the order getFields returns.
	 */
	public static String getCreateSQL(Class clz, String tableName,
			Set<String> excludeField) {
		final StringBuilder builder = new StringBuilder();
		final Field[] f = clz.getFields();
		if (excludeField == null) {
			excludeField = new HashSet<String>();
		}

		excludeField.add(ID);

		builder
				.append("create  table if   not   exists "
						+ tableName
						+ "( _ID INTEGER PRIMARY KEY autoincrement,");

		for (Field fd : f) {
			if (!excludeField.contains(fd.getName())
					&& !fd.getName().startsWith(EXCLUDEFIELD)) {
				Class type = fd.getType();
				if (type == int.class || type == Integer.class) {
					builder.append(fd.getName() + " integer");
				}
				if (type == String.class) {
					builder.append(fd.getName() + " varchar(64)");
				}
				if (type == double.class) {
					builder.append(fd.getName() + " double");
				}
				builder.append(",");
			}
		}

		// Drops the comma left after the last column before closing the bracket.
		builder.deleteCharAt(builder.length() - 1);
		builder.append(")");
		return builder.toString();

	}

	/**
	 * Builds the column list in sb and the matching value list in sb2 in the same field order,
	 * then joins them. A null String is written as '' and a null number as 0; a title "it's" is
	 * stored as 'it&68s'.
	 */
	public static String getInsertSQL(BaseMode mode, Set<String> excludeField) {
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();

		sb.append("insert into  "+ mode.getTableName()+" (");
		sb2.append(" values (");

		Field[] field = mode.getClass().getFields();

		if (excludeField == null) {
			excludeField = new HashSet<String>();
		}
		
		excludeField.add(ID);

		for (Field fd : field) {
			try {
				if (!excludeField.contains(fd.getName())
						&& !fd.getName().startsWith(EXCLUDEFIELD)) {
					sb.append(fd.getName() + ",");

					Class type = fd.getType();

					String value = fd.get(mode) == null ? null : fd.get(mode) + "";
					if (type == String.class) {
						if (value == null) {
							value = "";
						} else {
							value = value.replace("'", RKEY);
						}
						sb2.append("'" + value + "',");
					}
					if (type == int.class || type == Integer.class) {
						int i = value == null ? 0 : Integer.parseInt(value);
						sb2.append(i + ",");
					}
					if (type == double.class || type == Double.class) {
						double i = value == null ? 0 : Double.parseDouble(value);
						sb2.append(i + ",");
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		// Both lists end with a comma, which is removed before each closing bracket.
		sb.deleteCharAt(sb.length() - 1);
		sb.append(")");

		sb2.deleteCharAt(sb2.length() - 1);
		sb2.append(")");
		return sb.append(sb2.toString()).toString();

	}
	
	
	/*
	 * 
	 * 根据映射关系生成update字符串
	 * 
	 * */
	public static String getUpdateSQL(BaseMode mode, Set<String> updateField) {
		
		// Writes "name=value" for each field in updateField, quoting strings with the same RKEY
		// replacement as insert.
		StringBuilder buff = new StringBuilder();
		buff.append("update "+mode.getTableName()+" set ");
		
		Field[] fs = mode.getClass().getFields();
		
		// With no updateField given, every public field except _ID and exclude_ fields is written.
		if(updateField == null){
			updateField = new HashSet<String>(fs.length);
			for (Field f : fs) {
				if (!f.getName().equals(ID) && !f.getName().startsWith(EXCLUDEFIELD)) {
					updateField.add(f.getName());
				}
			}
		}
		
		for (Field f : fs) {
			// _ID and exclude_ fields are skipped even when the caller names them in updateField.
			if (!f.getName().equals(ID) && !f.getName().startsWith(EXCLUDEFIELD)) {
			
			if(updateField.contains(f.getName())){	
				try {
					Class type = f.getType();
	

					String value = f.get(mode) == null ? null : f.get(mode) + "";
					if (type == String.class) {
						if (value == null) {
							value = "";
						} else {
							value = value.replace("'", RKEY);
						}
						buff.append(f.getName() + "='"
								+ value + "'" +  ",");
					}
					if (type == int.class || type == Integer.class) {
						int i = value == null ? 0 : Integer.parseInt(value);
						buff.append(f.getName() + "="
								+ i + "" +  ",");
					}
					if (type == double.class || type == Double.class) {
						double i = value == null ? 0 : Double.parseDouble(value);
						buff.append(f.getName() + "="
								+ i + "" +  ",");
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
			}
		}
		
		// Removes the trailing comma and targets the row by getID(); with type 2 and _ID 5 on
		// MutualMode the result is "update mutualtable set type=2 where _ID =5".
		buff.deleteCharAt(buff.length()-1);
		buff.append(" where "+ID+" ="+mode.getID());
		
		return buff.toString();
	}

	/**
	 * Logs every public field, exclude_ fields included, at error level between start and end
	 * markers.
	 */
	public void println() {
		Field f[] = this.getClass().getFields();

		try {
			LOG.e(TAG, "------------------start print----------------");
			for (Field fd : f) {
				LOG.e(TAG, fd.getName() + ":" + fd.get(this));
			}
			LOG.e(TAG, "------------------end print----------------");
			LOG.e(TAG, "");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the class, so statements run through here execute one at a time across
	 * threads; SelectList opens its own connection without this lock. The finally block closes the
	 * database even when execSQL throws, and the exception still reaches the caller.
	 */
	public static synchronized void ExeclSql(String dbpath, String sql) {
		if (sql == null) {
			LOG.e(TAG, "Execlsql find sql is null");
		}
		LOG.i(TAG, "dbpath:" + dbpath);
		LOG.i(TAG, "sql:" + sql);
		SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(dbpath,
				null);
		try {
			sqlbase.execSQL(sql);
		} finally {
			sqlbase.close();
		}
	}

}
