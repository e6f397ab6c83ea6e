/*
 * Fetches and submits convenience-service data over HTTP GET and turns each JSON reply into an
 * InteractionMode. Every method builds its URL from ServerInfo.$CONVENIENCEHOME plus a handler
 * name, calls HttpHelp.GET, and reads the reply's "Code" and "Msg" fields. The three list methods
 * also map a JSON array into a List of BaseMode. A Code of "00000" becomes code 1 and any other
 * Code becomes an error mode, while a null reply or unparseable JSON yields null, so callers must
 * handle all three outcomes.
 */
package com.bradavo.news.net;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.convenience.ConvenienceSubMode;
import com.bradavo.news.db.convenience.HomeType;
import com.bradavo.news.db.impl.DevErrorMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvenienceHelp {

	
	
	private final static String TAG = "ConvenienceHelp";
	
	
	/**
	 * 获取便民服务分类信息
	 * @return  获取便民服务分类信息
	 */
	public static InteractionMode	getConvenienceHomeType(){
		 String postUrl = ServerInfo.$CONVENIENCEHOME + "GetConvenienceTypeListHandler.ashx";
		 // HttpHelp.GET returns null on a non-200 status or a network error, which skips parsing
		 // and reaches the return null at the end.
		 String postResult = HttpHelp.GET(postUrl);
         if (postResult != null) {
       	  try {
    			JSONObject result = new JSONObject(postResult);
    			String code = result.getString("Code");
    			// Only the exact string "00000" counts as success, and the returned code is set to
    			// 1 rather than the server's value.
    			if (code.equals("00000")) {		
    				JSONArray array = result.getJSONArray("ConvenienceTypeList");
    				InteractionMode mode = new InteractionMode();
    				mode.code = 1;
    				mode.msg = result.getString("Msg");
    				int size = array.length();
    				List<BaseMode> splist = new ArrayList<BaseMode>(size);
    				// Each element must carry ID, Name and SonCount. getString or getInt throws
    				// JSONException for a missing key, so one bad element makes the whole call
    				// return null instead of a partial list.
    				for (int k = 0; k < size; k++) {
    					JSONObject collObject = array.getJSONObject(k);
    					HomeType coll = new HomeType();
    					coll.ID = collObject.getString("ID");
    					coll.Name = collObject.getString("Name");
    					coll.SonCount = collObject.getInt("SonCount");
    					splist.add(coll);
    				}
    				mode.list = splist;
    				return mode;
    			} else {
    				InteractionMode mode = new InteractionMode();
    				// Every non-success Code becomes -1 here, so the server's specific code is
    				// lost, but Msg is still passed on.
    				mode.code = -1;
    				mode.msg = result.getString("Msg");
    				return mode;
    			}
    		}catch (JSONException e) {
    			// Parse failures are recorded through DevErrorMode and then fall through to the
    			// return null below.
    			DevErrorMode.SaveErrorinfo(DefaultString.I, "获取便民主页分类信息解析json出错");
    			e.printStackTrace();
    		}

         }	
		
		return null;
	}
	
	
	
	/**
	 * 获取便民子项目分类信息
	 * @param id  父类ID
	 * @return 便民子项目分类信息
	 */
	public static InteractionMode getConvenienceSubList(String id){
		 // id goes into the ClassID query parameter exactly as given.
		 String postUrl = ServerInfo.$CONVENIENCEHOME + "GetConvenienceListHandler.ashx?ClassID="+id;
		 String postResult = HttpHelp.GET(postUrl);
        if (postResult != null) {
      	  try {
      		JSONObject result = new JSONObject(postResult);
      		String code = result.getString("Code");
      		if (code.equals("00000")) {		
      			JSONArray array = result.getJSONArray("ConvenienceModelList");
				InteractionMode mode = new InteractionMode();
				mode.code = 1;
				mode.msg = result.getString("Msg");
				int size = array.length();
				List<BaseMode> splist = new ArrayList<BaseMode>(size);
				// Six string fields are read per item, and as above a missing one aborts the list
				// with null.
				for (int k = 0; k < size; k++) {
					JSONObject collObject = array.getJSONObject(k);
					ConvenienceSubMode coll = new ConvenienceSubMode();
					coll.NewsID = collObject.getString("NewsID");
					coll.NewsTitle = collObject.getString("NewsTitle");
					coll.Content = collObject.getString("Content");
					coll.ConvenienceType = collObject.getString("ConvenienceType");
					coll.Price = collObject.getString("Price");
					coll.Unit = collObject.getString("Unit");
					splist.add(coll);
				}
				mode.list = splist;
				return mode;
				} else {
					InteractionMode mode = new InteractionMode();
					mode.code = -1;
					mode.msg = result.getString("Msg");
					return mode;
				}
			}catch (JSONException e) {
				DevErrorMode.SaveErrorinfo(DefaultString.I, "获取便民子项目分类信息解析json出错");
	    		e.printStackTrace();
			}
        }	
	    return null;
	}
	
	
	/**
	 * 获取当季最热便民服务列表
	 * @return   模块列表
	 */
	public static InteractionMode	getHotConvenienceSubList(){
		 String postUrl = ServerInfo.$CONVENIENCEHOME + "GetHotConvenienceListHandler.ashx";
		 String postResult = HttpHelp.GET(postUrl);
       if (postResult != null) {
       	  try {
    			JSONObject result = new JSONObject(postResult);
    			String code = result.getString("Code");
    			if (code.equals("00000")) {		
    				JSONArray array = result.getJSONArray("ConvenienceModelList");
    				InteractionMode mode = new InteractionMode();
    				mode.code = 1;
    				mode.msg = result.getString("Msg");
    				int size = array.length();
    				List<BaseMode> splist = new ArrayList<BaseMode>(size);
    				for (int k = 0; k < size; k++) {
    					JSONObject collObject = array.getJSONObject(k);
    					ConvenienceSubMode coll = new ConvenienceSubMode();
    					coll.NewsID = collObject.getString("NewsID");
    					coll.NewsTitle = collObject.getString("NewsTitle");
    					coll.Content = collObject.getString("Content");
    					coll.ConvenienceType = collObject.getString("ConvenienceType");
    					coll.Price = collObject.getString("Price");
    					coll.Unit = collObject.getString("Unit");
    					// Only this hot list sets ext0 to 1, so code that reads ConvenienceSubMode
    					// can tell these items apart from those built by getConvenienceSubList,
    					// which does not set ext0.
    					coll.ext0 = 1;
    					splist.add(coll);
    				}
    				mode.list = splist;
    				return mode;
    			} else {
    				InteractionMode mode = new InteractionMode();
    				mode.code = -1;
    				mode.msg = result.getString("Msg");
    				return mode;
    			}
    		}catch (JSONException e) {
    			 DevErrorMode.SaveErrorinfo(DefaultString.I, "获取当季最热便民服务列表解析json出错");
    			e.printStackTrace();
    		}

       }	
		
		return null;
	}
	
	
	
	
	/**
	 * 发送便民预订
	 * @param map 数据集
	 * @return 发送是否成功
	 */
	public static InteractionMode sendBook(Map<String,String> map){
		 String postUrl = ServerInfo.$CONVENIENCEHOME + "AddBookingHandler.ashx";
		 // The map entries become the query string through HttpHelp.GET(String, Map), and a null
		 // or empty map sends the bare URL.
		 String postResult = HttpHelp.GET(postUrl,map);
      if (postResult != null) {
    	  try {
  			JSONObject result = new JSONObject(postResult);
  			String code = result.getString("Code");
  			// Success carries only Code and Msg, and no list is read from the reply.
  			if (code.equals("00000")) {		
  				InteractionMode mode = new InteractionMode();
				mode.code = 1;
				mode.msg = result.getString("Msg");
				return mode;
  			} else {
  				InteractionMode mode = new InteractionMode();
				// Unlike the list methods, this keeps the server's numeric code, so "00012"
				// becomes 12. A Code that is not an integer makes parseInt throw
				// NumberFormatException, which the JSONException catch does not handle, so it
				// reaches the caller.
				mode.code = Integer.parseInt(code);
				mode.msg = result.getString("Msg");
				return mode;
  			}
  		}catch (JSONException e) {
  			DevErrorMode.SaveErrorinfo(DefaultString.I, "发送便民预订解析json出错");
  			e.printStackTrace();
  		}

     }	
		
		return null;
	}
	
	
	/**
	 * 通知后台服务器用户拨打了便民热线
	 * @param map  数据集
	 * @return    拨打日志是否能记录成功
	 */
	public static InteractionMode sendPhoneCall(Map<String,String> map){
		 String postUrl = ServerInfo.$CONVENIENCEHOME + "AddPhoneBookingLogHandler.ashx";
		 String postResult = HttpHelp.GET(postUrl,map);
       if (postResult != null) {
     	  try {
   			JSONObject result = new JSONObject(postResult);
   			String code = result.getString("Code");
   			if (code.equals("00000")) {		
   				InteractionMode mode = new InteractionMode();
				mode.code = 1;
				mode.msg = result.getString("Msg");
				return mode;
   			} else {
   				InteractionMode mode = new InteractionMode();
				// Same mapping as sendBook: non-success codes keep their numeric value.
				mode.code = Integer.parseInt(code);
				mode.msg = result.getString("Msg");
				return mode;
   			}
   		}catch (JSONException e) {
   			DevErrorMode.SaveErrorinfo(DefaultString.I, "通知后台服务器用户拨打了便民热线 ，解析json出错");
   			e.printStackTrace();
   		}

      }	
		
		return null;
	}
	
	
}
