/*
 * Carries a result code, a message and a list of BaseMode rows; code starts at -1, msg empty and
 * list null.
 */
package com.bradavo.news.db;

import java.util.List;

public class InteractionMode {
	
	public int code = -1;
	public String msg = "" ;
	public List<BaseMode> list;
	
}
