/*
 * Wraps the news endpoints under ServerInfo's news base address. Each method sends a request
 * through HttpHelp, reads the JSON Code field and returns an InteractionMode, with a list of
 * BaseMode rows when Code is 00000 and the server's Msg otherwise. A missing body or unreadable
 * JSON gives null instead. Posting and listing comments use the same separator string: posting
 * appends it and a client signature to the text, and listing splits on it to get back the text and
 * its source label. The methods share no state.
 */
package com.bradavo.news.net;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.news.NewType;
import com.bradavo.news.db.news.NewsComment;
import com.bradavo.news.db.news.NewsMode;
import com.bradavo.news.unit.DateHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsHelp {
	/**
	 * [获取新闻分类]
	 * @return
	 */
	public static InteractionMode getNewsType(){
		// Returns null when no body comes back or the JSON cannot be parsed; otherwise code 1 with
		// one NewType per lisClass entry, or code -1 with the server's Msg.
		String result=HttpHelp.GET(ServerInfo.$SERVERNNEWSURL+"GetNewsClassList.ashx");
		if(result!=null){
			try{
				InteractionMode imgmode;
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					JSONArray array=json.getJSONArray("lisClass");
					imgmode=new InteractionMode();
					imgmode.code=1;
					imgmode.msg=json.getString("Msg");
					List<BaseMode> list=new ArrayList<BaseMode>(array.length());
					int len=array.length();
					for(int i=0;i<len;i++){
						JSONObject temp=array.getJSONObject(i);
						NewType newstype=new NewType();
						newstype.newsClassid=temp.getString("newsClassid");
						newstype.newsClassName=temp.getString("newsClassName");
						// ext0 keeps each class's position in the server's order, so the first
						// class gets 0 and the third gets 2.
						newstype.ext0=i;
						list.add(newstype);
					}
					imgmode.list=list;
				}else{
					imgmode=new InteractionMode();
					imgmode.code=-1;
					imgmode.msg=json.getString("Msg");
				}
				return imgmode;
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	
	/**
	 * [获取最热新闻列表]
	 * @return
	 */
	public static InteractionMode getHotNewsList(){
		// The query asks for five items, and the items are mapped field by field; one missing
		// field makes getString throw, so the call returns null rather than a partial list.
		String result=HttpHelp.GET(ServerInfo.$SERVERNNEWSURL+"GetHotNewsList.ashx?intHotNewsCount=5");
		if(result!=null){
			try{
				InteractionMode imgmode;
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					JSONArray array=json.getJSONArray("lisHotNewsInfo");
					imgmode=new InteractionMode();
					imgmode.code=1;
					imgmode.msg=json.getString("Msg");
					List<BaseMode> list=new ArrayList<BaseMode>(array.length());
					int len=array.length();
					for(int i=0;i<len;i++){
						JSONObject temp=array.getJSONObject(i);
						NewsMode n=new NewsMode();
						n.NewsTitle=temp.getString("NewsTitle");
						n.NewsContent=temp.getString("NewsContent");
						n.Author=temp.getString("Author");
						n.NewsUrl="http://"+temp.getString("NewsUrl");
						n.Source=temp.getString("Source");
						n.CommCount=temp.getString("CommCount");
						n.EditTime=temp.getString("EditTime");
						n.NewsClassId=temp.getString("NewsClassId");
						n.NewsId=temp.getString("NewsId");
						n.HotNewsPic=temp.getString("HotNewsPic");
						// Hot rows hold the fetch time in epoch seconds in ext0 and the marker
						// hotnews in ext1, while getNewsList sets ext0 to 0 and ext1 to the class
						// id, so the two kinds of row can be told apart.
						n.ext0=(int) (System.currentTimeMillis()/1000);
						n.ext1="hotnews";
						list.add(n);
					}
					imgmode.list=list;
				}else{
					imgmode=new InteractionMode();
					imgmode.code=-1;
					imgmode.msg=json.getString("Msg");
				}
				return imgmode;
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	
	/**
	 * 获取新闻列表
	 * @param type
	 * @param page
	 * @param isquerysubclass
	 * 未使用，始终查询子分类新闻
	 * @return
	 */
	public static InteractionMode getNewsList(String type,int page,boolean isquerysubclass){
		InteractionMode imgmode;
		// A null class id returns null before any request is made.
		if(type==null) return null;
		Map<String,String> parm = new HashMap<String, String>();
		parm.put("NewsClassNo", type);
		parm.put("PageNumber", page+"");
		parm.put("IsQuerySubClass", "true");
		String result=HttpHelp.GET(ServerInfo.$SERVERNNEWSURL+"GetNewsList.ashx",parm);
		if(result!=null){
			try{
				JSONObject json=new JSONObject(result);
				String code=json.getString("Code");
				if(code.equals("00000")){
					JSONArray array=json.getJSONArray("lisNews");
					imgmode=new InteractionMode();
					imgmode.code=1;
					imgmode.msg=json.getString("Msg");
					int len=array.length();
					List<BaseMode> list=new ArrayList<BaseMode>(len);
					for(int i=0;i<len;i++){
						JSONObject temp=array.getJSONObject(i);
						NewsMode n=new NewsMode();
						n.NewsTitle=temp.getString("NewsTitle");
						n.NewsContent=temp.getString("NewsContent");
						n.Author=temp.getString("Author");
						n.NewsUrl="http://"+temp.getString("NewsUrl");
						n.Source=temp.getString("Source");
						n.CommCount=temp.getString("CommCount");
						n.EditTime=temp.getString("EditTime");
						n.NewsClassId=temp.getString("NewsClassId");
						n.NewsId=temp.getString("NewsId");
						n.ext0=0;
						n.ext1=type;
						list.add(n);
					}
					imgmode.list=list;
				}else if(code.equals("20002")){
					imgmode=new InteractionMode();
					imgmode.code=-1;
					imgmode.msg="全部新闻已显示";
				}else{
					imgmode=new InteractionMode();
					imgmode.code=-1;
					imgmode.msg=json.getString("Msg");
				}
				return imgmode;
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	
	/**
	 * 
	 * 发表新闻评论
	 * @param newsid
	 * @param userid
	 * @param content
	 * @return
	 * */
	public static InteractionMode imAddNewsComment(String newsid,String userid,String content){
		InteractionMode imgmode=null;
		Map<String,String> parm = new HashMap<String, String>();
		parm.put("InfoID", newsid);
		parm.put("UserID", userid);
		// getNewsCommentList splits on this separator, so changing it here must be matched there,
		// or listed comments lose their source label.
		parm.put("Content", content+"<br><br>========================<br>来自时报微门户(Android)");
		String result=HttpHelp.GET(ServerInfo.$SERVERNNEWSURL+"AddNewsCommentHandler.ashx", parm);
		if(result!=null){
			try{
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					imgmode=new InteractionMode();
					imgmode.code=1;
					imgmode.msg=json.getString("Msg");
				}else{
					imgmode=new InteractionMode();
					// A refused post is reported with code 2 rather than the -1 used elsewhere
					// here; a missing body or unreadable JSON leaves imgmode null.
					imgmode.code=2;
					imgmode.msg=json.getString("Msg");
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return imgmode;
	}
	
	
	
	/**
	 * 获取新闻评论列表
	 * @param newsid
	 * @param page
	 * @return
	 */
	public static InteractionMode getNewsCommentList(String newsid,int page){
		String url=ServerInfo.$SERVERNNEWSURL+"GetNewsCommentListHandler.ashx?InfoID="+newsid+"&PageNumber="+page;
		String result=HttpHelp.GET(url);
		try{
			if(result!=null){
				JSONObject json=new JSONObject(result);
				if(json.getString("Code").equals("00000")){
					JSONArray array=json.getJSONArray("NewsCommentList");
					InteractionMode imgmode=new InteractionMode();
					imgmode.code=1;
					imgmode.msg=json.getString("Msg");
					int len=array.length();
					List<BaseMode> list=new ArrayList<BaseMode>(len);
					for(int i=0;i<len;i++){
						JSONObject temp=array.getJSONObject(i);
						
						NewsComment newcomm=new NewsComment();
						newcomm.Commid=temp.getString("Commid");
						newcomm.ID=temp.getInt("ID");
						newcomm.InfoID=temp.getInt("InfoID");
						newcomm.Content=temp.getString("Content");
						// The raw creatTime string goes through DateHelp.compare_date before it is
						// stored.
						newcomm.creatTime=DateHelp.compare_date(temp.getString("creatTime"));
						newcomm.IP=temp.getString("IP");
						newcomm.UserName=temp.getString("UserName");
						newcomm.SonCount=temp.getInt("SonCount");
						// The separator has no regex metacharacters, so split matches it as
						// written: "Nice<br><br>====…<br>Phone" yields [Nice, Phone] and ext1
						// becomes Phone. Text without the separator, or text ending with it (split
						// drops trailing empty strings), yields one piece and gets the fixed
						// default label; with several separators only the first two pieces are
						// kept.
						String[] str=newcomm.Content.split("<br><br>========================<br>");
						if(str.length == 1){
							newcomm.ext1="来自时报网";
							newcomm.Content=str[0];
						}else{
							newcomm.ext1=str[1];
							newcomm.Content=str[0];
						}
						
						list.add(newcomm);
					}
					imgmode.list=list;
					return imgmode;
				}else{
					InteractionMode imgmode=new InteractionMode();
					imgmode.code=-1;
					imgmode.msg=json.getString("Msg");
					return imgmode;
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
}
