/*
 * Holds an APK download URL, a version code and a version message, all starting empty.
 */
package com.bradavo.news.db;

public class VersionMode {
	
	public String Apkurl = "";
	public String VersionCode ="";  //先惦记当做string处理吧
	public String VersionMessage = "";
	
}
