/*
 * Wraps the server's activity endpoints as static calls. Each public method builds a URL, mostly
 * from ServerInfo.$SERVERNACTIVITYSURL, fetches the reply with HttpHelp.GET or HttpHelp.post, and
 * turns the JSON into an InteractionMode, an ActivityDetail, a list of BaseMode or a map. Replies
 * are judged by their "Code" string: "00000" maps to code 1 or a filled result, and other codes
 * are kept as an int or collapsed to -1 depending on the method. Every method returns null when no
 * reply arrives or the JSON cannot be parsed. No state is shared except TAG. Comment posting and
 * comment parsing rely on the same separator string.
 */
package com.bradavo.news.net;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.activity.ActivityCommentMode;
import com.bradavo.news.db.activity.ActivityDetail;
import com.bradavo.news.db.activity.ActivityMode;
import com.bradavo.news.db.activity.ActivityType;
import com.bradavo.news.db.activity.ActivityUser;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.DateHelp;
import com.bradavo.news.unit.LOG;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHelp {
	/**
	 * Tag passed to LOG.e for every log line written by this class.
	 */
	private static final String TAG = "ActivityHelp";

	// ========= ==========活动模块接口 ============
	public static InteractionMode getActivityList(Map<String, String> map) {
		// The caller's map goes to HttpHelp.GET together with the URL, and the reply, or null,
		// goes straight to AnalyzeActivityList.
		String url = ServerInfo.$SERVERNACTIVITYSURL + "GetActiveList.ashx";
		String json = HttpHelp.GET(url, map);
		return AnalyzeActivityList(json);
	}

	public static List<BaseMode> getActivityType() {
		// Returns ActivityType entries only when Code is "00000". A missing reply, any other Code
		// or malformed JSON all give null, so callers cannot tell these cases apart.
		String url = ServerInfo.$SERVERNACTIVITYSURL + "GetActiveClassList.ashx";
		String json = HttpHelp.GET(url);
		try {
			if (json != null) {
				JSONObject obj = new JSONObject(json);
				if (obj.getString("Code").equals("00000")) {
					JSONArray array = obj.getJSONArray("lisActiveClass");
					int count = array.length();
					JSONObject activityinfo;
					List<BaseMode> list = new ArrayList<BaseMode>(count);
					for (int i = 0; i < count; i++) {
						activityinfo = array.getJSONObject(i);
						ActivityType mode = new ActivityType();
						mode.ClassName = activityinfo.getString("ClassName");
						// The entry's own id is stored in both ParentID and id, while the server's
						// ParentID is kept as a string in ext1; for example {"id":7,"ParentID":2}
						// gives ParentID 7, id 7 and ext1 "2".
						mode.ParentID = activityinfo.getInt("id");
						mode.id = activityinfo.getInt("id");
						mode.ext1 = activityinfo.getInt("ParentID") + "";
						// ext0 is 1 for every type entry here and 3 for every area entry in
						// getActivityArea; it is the only field set by both methods that always
						// differs between the two kinds of ActivityType.
						mode.ext0 = 1;
						list.add(mode);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<BaseMode> getActivityArea() {
		// This call uses ServerInfo.$SERVERURL as its base rather than the activity base, but
		// follows the same null rules as getActivityType.
		String url = ServerInfo.$SERVERURL + "GetAreaForActiveList.ashx";
		String json = HttpHelp.GET(url);
		try {
			if (json != null) {
				JSONObject obj = new JSONObject(json);
				if (obj.getString("Code").equals("00000")) {
					JSONArray array = obj.getJSONArray("lisAreaModelForActiveList");
					int count = array.length();
					JSONObject activityinfo;
					List<BaseMode> list = new ArrayList<BaseMode>(count);
					for (int i = 0; i < count; i++) {
						activityinfo = array.getJSONObject(i);
						ActivityType mode = new ActivityType();
						// AreaName and AreaID reuse the ClassName and ParentID fields, and id and
						// ext1 are left unset.
						mode.ClassName = activityinfo.getString("AreaName");
						mode.ParentID = activityinfo.getInt("AreaID");
						mode.ext0 = 3;
						list.add(mode);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Code "00000" gives code 1 with the reply's Msg and a list of ActivityMode. Any other Code is
	 * parsed as an int and returned with Msg but no list. Every key read below must be present,
	 * because getString and getInt throw JSONException on a missing key, and the whole result then
	 * becomes null.
	 */
	private static InteractionMode AnalyzeActivityList(String json) {
		InteractionMode info = null;
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				String code = obj.getString("Code");
				if (code.equals("00000")) {
					JSONArray array = obj.getJSONArray("lisActive");
					info = new InteractionMode();
					info.code = 1;
					info.msg = obj.getString("Msg");
					int count = array.length();
					JSONObject activityinfo;
					List<BaseMode> list = new ArrayList<BaseMode>(count);
					for (int i = 0; i < count; i++) {
						activityinfo = array.getJSONObject(i);
						ActivityMode mode = new ActivityMode();
						mode.AtiveId = activityinfo.getInt("AtiveId");
						mode.AtiveName = activityinfo.getString("AtiveName");
						mode.Content = activityinfo.getString("Content");
						mode.GenActivePerson = activityinfo.getString("GenActivePerson");
						mode.StartTime = activityinfo.getString("StartTime");
						// The reply's EndTime key is stored in the field named EndTiem.
						mode.EndTiem = activityinfo.getString("EndTime");
						mode.Money = activityinfo.getString("Money");
						mode.ProvinceCity = activityinfo.getString("ProvinceCity");
						mode.AreaName = activityinfo.getString("AreaName");
						mode.AtiveState = activityinfo.getString("AtiveState");
						mode.Clicks = activityinfo.getString("Clicks");
						mode.joinPersonCount = activityinfo.getString("joinPersonCount");
						mode.CommetPersonCount = activityinfo.getString("CommetPersonCount");
						mode.ActivePicture1 = activityinfo.getString("ActivePicture1");
						mode.ActivePicture2 = activityinfo.getString("ActivePicture2");
						mode.ActivePicture3 = activityinfo.getString("ActivePicture3");
						mode.ActiveAdress = activityinfo.getString("ActiveAdress");
						mode.PublicEntity = activityinfo.getString("PublicEntity");
						if (!mode.ActivePicture1.startsWith("http://") && !mode.ActivePicture1.startsWith("https://")) {
							mode.ActivePicture1 = "http://" + mode.ActivePicture1;
						}
						if (!mode.ActivePicture2.startsWith("http://") && !mode.ActivePicture2.startsWith("https://")) {
							mode.ActivePicture2 = "http://" + mode.ActivePicture2;
						}
						if (!mode.ActivePicture3.startsWith("http://") && !mode.ActivePicture3.startsWith("https://")) {
							mode.ActivePicture3 = "http://" + mode.ActivePicture3;
						}
						list.add(mode);
					}
					// An empty lisActive array still yields code 1 with an empty, non-null list.
					info.list = list;
				} else {
					info = new InteractionMode();
					info.code = Integer.parseInt(code);
					info.msg = obj.getString("Msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				info = null;
			}
		}
		return info;
	}

	// 获取活动详情
	public static ActivityDetail getActivityDetail(int AtiveId) {
		// The ID is appended to the query string, and the reply, or null, is handed to
		// AnalyzeActivityDetail.
		String url = ServerInfo.$SERVERNACTIVITYSURL + "GetActiveDetail.ashx?ActiveId=" + AtiveId;
		String json = HttpHelp.GET(url);
		return AnalyzeActivityDetail(json);
	}

	/**
	 * Returns null when there is no reply, when Code is not "00000", or when any key is missing.
	 * Fields come from two levels: first the activeDetail object, then its nested ActiveHInfo
	 * object, which carries the same fields as a list entry plus WebSitePath.
	 */
	private static ActivityDetail AnalyzeActivityDetail(String json) {
		ActivityDetail info = null;
		if (json == null) {
			return info;
		}
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.getString("Code").equals("00000")) {
				JSONObject adjson = obj.getJSONObject("activeDetail");
				info = new ActivityDetail();
				info.ActiveClassName = adjson.getString("ActiveClassName");
				info.EnjoyEndTime = adjson.getString("EnjoyEndTime");
				info.EnjoyStartTime = adjson.getString("EnjoyStartTime");
				info.GenActivePersonActiveCount = adjson.getInt("GenActivePersonActiveCount");
				info.GenActivePersonGrade = adjson.getString("GenActivePersonGrade");
				info.GenActivePersonGradePhoto = adjson.getString("GenActivePersonGradePhoto");
				info.GenActivePersonId = adjson.getInt("GenActivePersonId");
				info.GenActivePersonPhoto1 = adjson.getString("GenActivePersonPhoto1");
				info.GenActivePersonPhoto2 = adjson.getString("GenActivePersonPhoto2");
				info.GenActivePersonPhoto3 = adjson.getString("GenActivePersonPhoto3");
				info.PersonCount = adjson.getInt("PersonCount");
				info.ActivityType = adjson.getInt("ActivityType");

				// Both enrolment times are written through LOG.e on every parse that reaches this
				// point.
				LOG.e(TAG, "报名开始时间==" + info.EnjoyStartTime);
				LOG.e(TAG, "报名结束时间==" + info.EnjoyEndTime);

				JSONObject ActiveHInfo = adjson.getJSONObject("ActiveHInfo");
				info.AtiveId = ActiveHInfo.getInt("AtiveId");
				info.AtiveName = ActiveHInfo.getString("AtiveName");
				info.Content = ActiveHInfo.getString("Content");
				info.GenActivePerson = ActiveHInfo.getString("GenActivePerson");
				info.StartTime = ActiveHInfo.getString("StartTime");
				info.EndTime = ActiveHInfo.getString("EndTime");
				info.Money = ActiveHInfo.getString("Money");
				info.ProvinceCity = ActiveHInfo.getString("ProvinceCity");
				info.AreaName = ActiveHInfo.getString("AreaName");
				info.AtiveState = ActiveHInfo.getString("AtiveState");
				info.Clicks = ActiveHInfo.getString("Clicks");
				info.joinPersonCount = ActiveHInfo.getString("joinPersonCount");
				info.CommetPersonCount = ActiveHInfo.getString("CommetPersonCount");
				info.ActivePicture1 = ActiveHInfo.getString("ActivePicture1");
				info.ActivePicture2 = ActiveHInfo.getString("ActivePicture2");
				info.ActivePicture3 = ActiveHInfo.getString("ActivePicture3");
				info.ActiveAdress = ActiveHInfo.getString("ActiveAdress");
				info.PublicEntity = ActiveHInfo.getString("PublicEntity");
				info.WebSitePath = ActiveHInfo.getString("WebSitePath");

				if (!info.GenActivePersonGradePhoto.startsWith("http://") && !info.GenActivePersonGradePhoto.startsWith("https://")) {
					info.GenActivePersonGradePhoto = "http://" + info.GenActivePersonGradePhoto;
				}
				// =====================用户列表=================
				JSONArray array = obj.getJSONArray("lisUserInfoForActiveDetail");
				// lisUserInfoForActiveDetail is read from the top level of the reply, not from
				// activeDetail.
				int count = array.length();
				// userlist is assigned only when at least one user is present; with an empty array
				// it keeps whatever value ActivityDetail gives it by default.
				if (count > 0) {
					JSONObject userjson;
					info.userlist = new ArrayList<ActivityUser>(count);

					for (int i = 0; i < count; i++) {
						userjson = array.getJSONObject(i);
						ActivityUser muser = new ActivityUser();
						muser.UserName = userjson.getString("UserName");
						muser.UserAddress = userjson.getString("UserAddress");
						muser.Presentation = userjson.getString("Presentation");
						muser.UserIntegral = userjson.getInt("UserIntegral");
						muser.UserGradePhoto = userjson.getString("UserGradePhoto");
						muser.UserGrade = userjson.getString("UserGrade");
						muser.AttentionCount = userjson.getInt("AttentionCount");
						muser.FansCount = userjson.getInt("FansCount");
						muser.LogCount = userjson.getInt("LogCount");
						muser.UserPhoto1 = userjson.getString("UserPhoto1");
						muser.UserPhoto2 = userjson.getString("UserPhoto2");
						muser.UserPhoto3 = userjson.getString("UserPhoto3");

						info.userlist.add(muser);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	// 获取活动评论列表
	public static InteractionMode GetAtiveCommentList(String atiId, String parentid, int PageNumber) {
		// The three arguments are concatenated into the query as given. The reply goes to
		// AnalyzeCommentList, which is public so that replies of the same shape can be parsed
		// elsewhere.
		String url = ServerInfo.$SERVERNACTIVITYSURL + "GetAtiveCommentListHandler.ashx?AtiveID=" + atiId + "&ParentID=" + parentid + "&PageNumber=" + PageNumber;
		String json = HttpHelp.GET(url);
		return AnalyzeCommentList(json);
	}

	/**
	 * There are three non-null outcomes. Comments present give code 1 with the list. Code "00000"
	 * with an empty array gives code -1 and a message saying all comments are already shown. Any
	 * other Code gives code -1 with msg left unset. A null reply or a JSON error gives null.
	 */
	public static InteractionMode AnalyzeCommentList(String json) {
		InteractionMode info = null;
		if (json == null) {
			return info;
		}
		try {
			JSONObject obj = new JSONObject(json);
			String code = obj.getString("Code");
			if (code.equals("00000")) {
				JSONArray array = obj.getJSONArray("ActiveCommentList");
				int count = array.length();
				JSONObject comment;
				// The list is allocated before the empty check but is attached to info only when
				// count is above zero.
				List<BaseMode> list = new ArrayList<BaseMode>(count);
				if (count > 0) {
					info = new InteractionMode();
					info.code = 1;
					info.msg = obj.getString("Msg");

					for (int i = 0; i < count; i++) {
						comment = array.getJSONObject(i);
						ActivityCommentMode mode = new ActivityCommentMode();
						mode.ID = comment.getInt("ID");
						mode.AtiveID = comment.getString("AtiveID");
						mode.UserID = comment.getInt("UserID");
						mode.ParentID = comment.getString("ParentID");
						mode.PostIP = comment.getString("PostIP");
						// PostTime is not stored raw; it first passes through
						// DateHelp.compare_date.
						mode.PostTime = DateHelp.compare_date(comment.getString("PostTime"));
						mode.Content = comment.getString("Content");
						mode.SonCount = comment.getInt("SonCount");
						mode.UserName = comment.getString("UserName");
						mode.PhotoPath_0 = comment.getString("PhotoPath_0");
						mode.PhotoPath_1 = comment.getString("PhotoPath_1");
						mode.PhotoPath_2 = comment.getString("PhotoPath_2");
						// 附加图片地址
						JSONArray imglist = comment.getJSONArray("ImgList");
						// attimg is always a fresh list, empty when ImgList is empty, but ImgList
						// itself must be present or the whole parse fails.
						mode.attimg = new ArrayList<String>();
						int listlength = imglist.length();
						for (int k = 0; k < listlength; k++) {
							mode.attimg.add(imglist.getString(k));
						}
						// Each comment's raw content is logged through LOG.e before it is split.
						LOG.e(TAG, mode.Content);
						// 正文与来源之间以分隔线隔开
						String[] contents = mode.Content.split("<br><br>========================<br>");
						// With no separator, ext1 gets a fixed default source label; in both
						// branches the body goes through AndroidHelp.SubHtmlA.
						if (contents.length == 1) {
							mode.ext1 = "来自时报网";
							mode.Content = AndroidHelp.SubHtmlA(contents[0]);
						} else {
							mode.ext1 = contents[1];
							mode.Content = AndroidHelp.SubHtmlA(contents[0]);
						}
						list.add(mode);
					}
					info.list = list;
				} else {
					info = new InteractionMode();
					info.code = -1;
					info.msg = "评论数据已全部显示";
				}
			} else {
				// A non-"00000" Code yields -1, and neither msg nor list is set.
				info = new InteractionMode();
				info.code = -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * 
	 * JoinActivity:( 报名活动). <br/>
	 * 
	 * @param activityid
	 *            活动的ID
	 * @param userid
	 *            用户ID
	 * @return 成功时 code 为 1，否则为返回的 Code；msg 为返回的提示信息
	 */
	public static InteractionMode JoinActivity(int activityid, int userid) {
		// A null reply from HttpHelp.GET returns null at once, as does a JSON error; otherwise the
		// server's code is kept as an int unless it is "00000".
		String url = ServerInfo.$SERVERNACTIVITYSURL + "EnjoyActive.ashx?intActiveId=" + activityid + "&intUserId=" + userid;
		String json = HttpHelp.GET(url);
		InteractionMode info = null;
		if (json == null) {
			return info;
		}
		try {
			JSONObject obj = new JSONObject(json);
			String code = obj.getString("Code");
			if (code.equals("00000")) {
				info = new InteractionMode();
				info.code = 1;
				info.msg = obj.getString("Msg");
			} else {
				info = new InteractionMode();
				info.code = Integer.parseInt(code);
				info.msg = obj.getString("Msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * 
	 * AttentionActivity:( 关注活动). <br/>
	 * 
	 * @param activityid
	 *            活动的ID
	 * @param userid
	 *            用户ID
	 * @return 成功时 code 为 1，否则为返回的 Code；msg 为返回的提示信息
	 */
	public static InteractionMode AttentionActivity(int activityid, int userid) {
		// Parsing is identical to JoinActivity; only the endpoint differs.
		String url = ServerInfo.$SERVERNACTIVITYSURL + "GenActiveAttention.ashx?intActiveId=" + activityid + "&intUserId=" + userid;
		String json = HttpHelp.GET(url);
		InteractionMode info = null;
		if (json == null) {
			return info;
		}
		try {
			JSONObject obj = new JSONObject(json);
			String code = obj.getString("Code");
			if (code.equals("00000")) {
				info = new InteractionMode();
				info.code = 1;
				info.msg = obj.getString("Msg");
			} else {
				info = new InteractionMode();
				info.code = Integer.parseInt(code);
				info.msg = obj.getString("Msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * 
	 * sendActivityComment:(发送活动评论). <br/>
	 * 
	 * @param userid
	 * @param activityid
	 * @param parentid
	 * @param content
	 *            评论内容
	 * @param att
	 *            附件
	 * @return 成功时 code 为 1，否则为 -1
	 */
	public static InteractionMode sendActivityComment(int userid, String activityid, String parentid, String content, List<File> att) {
		// The separator and the fixed source suffix appended here are what AnalyzeCommentList
		// splits back into Content and ext1, so both places must use the same separator; content
		// "hi" is sent as "hi" followed by the separator and the suffix.
		String contentWithSource = content + "<br><br>========================<br>" + "来自时报微门户(Android)";
		String url = ServerInfo.$SERVERNACTIVITYSURL + "AddActiveCommentHandler.ashx";
		Map<String, String> par = new HashMap<String, String>();
		par.put("UserID", userid + "");
		par.put("ActiveID", activityid);
		par.put("ParentID", parentid);
		par.put("Content", contentWithSource);

		InteractionMode info = null;
		String json = null;
		try {
			// An IOException from HttpHelp.post is logged and leaves json null, so the method
			// returns null.
			json = HttpHelp.post(url, att, par);
		} catch (IOException e1) {
			e1.printStackTrace();
			LOG.e(TAG, "发送活动评论发现 IOException......");
		}
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				String code = obj.getString("Code");
				if (code.equals("00000")) {
					info = new InteractionMode();
					info.code = 1;
					info.msg = obj.getString("Msg");
				} else {
					info = new InteractionMode();
					// Any Code other than "00000" collapses to -1 here, unlike JoinActivity, which
					// keeps the server's code; msg still carries the server's text.
					info.code = -1;
					info.msg = obj.getString("Msg");
				}
			} catch (JSONException e) {
				// Only a log message is written here, with no stack trace, and the result becomes
				// null.
				LOG.e(TAG, "发送活动评论发现 JSONException......");
				info = null;
			}
		} else {
			LOG.e(TAG, "发送活动评论发现 返回数据为空......");
		}
		return info;
	}

	/**
	 * 
	 * setActivityGrade:(设置活动评分). <br/>
	 * 
	 * @return 成功时 code 为 1，否则为 -1
	 */
	public static InteractionMode setActivityGrade(String userid, String activityid, String evaluate1, String evaluate2, String evaluate3,
			String evaluate4) {
		// The six values are concatenated into the query as given; a missing reply or a JSON error
		// returns null.
		String url = ServerInfo.$SERVERNACTIVITYSURL + "ActiveGrade.ashx?intUserId=" + userid + "&intAtiveId=" + activityid + "&intEvaluate1=" + evaluate1
				+ "&intEvaluate2=" + evaluate2 + "&intEvaluate3=" + evaluate3 + "&intEvaluate4=" + evaluate4;
		InteractionMode info = null;
		String json = null;
		json = HttpHelp.GET(url);
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				String code = obj.getString("Code");
				if (code.equals("00000")) {
					info = new InteractionMode();
					info.code = 1;
					info.msg = obj.getString("Msg");
				} else {
					info = new InteractionMode();
					info.code = -1;
					info.msg = obj.getString("Msg");
				}
			} catch (JSONException e) {
				LOG.e(TAG, "发送活动评分发现 JSONException......");
				info = null;
			}
		}
		return info;
	}

	/**
	 * 
	 * getActivityGrade:(获取活动评分). <br/>
	 * 
	 * @param activityid
	 * @return key AtiveBadCommentCount, AtiveCommentCount,
	 *         AtiveGoodCommentCount, AtiveGradeAvg1, AtiveGradeAvg2,
	 *         AtiveGradeAvg3, AtiveGradeCount, AtiveID
	 */
	public static Map<String, Integer> getActivityGrade(String activityid) {
		// The map is built only for Code "00000"; any other Code, a missing reply or a JSON error
		// returns null.
		String url = ServerInfo.$SERVERNACTIVITYSURL + "GetActiveGrade.ashx?intAtiveId=" + activityid;
		String json = null;
		json = HttpHelp.GET(url);
		Map<String, Integer> info = null;
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				String code = obj.getString("Code");
				if (code.equals("00000")) {
					JSONObject gradinfo = obj.getJSONObject("AtiveGradeInfo");
					info = new HashMap<String, Integer>(6);
					info.put("AtiveBadCommentCount", gradinfo.getInt("AtiveBadCommentCount"));
					info.put("AtiveCommentCount", gradinfo.getInt("AtiveCommentCount"));
					info.put("AtiveGoodCommentCount", gradinfo.getInt("AtiveGoodCommentCount"));
					// getInt truncates a fractional value, so an average of 4.6 in the reply is
					// stored as 4.
					info.put("AtiveGradeAvg1", gradinfo.getInt("AtiveGradeAvg1"));
					info.put("AtiveGradeAvg2", gradinfo.getInt("AtiveGradeAvg2"));
					info.put("AtiveGradeAvg3", gradinfo.getInt("AtiveGradeAvg3"));
					info.put("AtiveGradeCount", gradinfo.getInt("AtiveGradeCount"));
					info.put("AtiveID", gradinfo.getInt("AtiveID"));
				}
			} catch (JSONException e) {
				LOG.e(TAG, "获取活动评分发现 JSONException......");
				info = null;
			}
		}
		return info;
	}

	/**
	 * 
	 * addNewActivity:(新建活动). <br/>
	 * 
	 * @return key code key msg
	 */
	public static InteractionMode addNewActivity(Map<String, String> map, List<File> files) {
		// The caller's fields and files are posted through HttpHelp.post. An IOException is
		// printed and leaves json null, so the method returns null. A non-"00000" Code is kept as
		// an int.
		String url = ServerInfo.$SERVERNACTIVITYSURL + "CreateAtiveHandler.ashx";
		String json = null;
		try {
			json = HttpHelp.post(url, files, map);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		InteractionMode info = null;
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				String code = obj.getString("Code");
				if (code.equals("00000")) {
					info = new InteractionMode();
					info.code = 1;
					info.msg = obj.getString("Msg");
				} else {
					info = new InteractionMode();
					info.code = Integer.parseInt(code);
					info.msg = obj.getString("Msg");
				}
			} catch (JSONException e) {
				LOG.e(TAG, "新建活动发现 JSONException......");
				info = null;
			}
		}
		return info;
	}

	/**
	 * 
	 * editNewActivity:(编辑活动). <br/>
	 * 
	 * @return key code key msg
	 */
	public static InteractionMode editNewActivity(Map<String, String> map, List<File> files) {
		// Follows the same posting and parsing steps as addNewActivity, against the edit endpoint.
		String url = ServerInfo.$SERVERNACTIVITYSURL + "EditAtiveHandler.ashx";
		String json = null;
		try {
			json = HttpHelp.post(url, files, map);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		InteractionMode info = null;
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				String code = obj.getString("Code");
				if (code.equals("00000")) {
					info = new InteractionMode();
					info.code = 1;
					info.msg = obj.getString("Msg");
				} else {
					info = new InteractionMode();
					info.code = Integer.parseInt(code);
					info.msg = obj.getString("Msg");
				}
			} catch (JSONException e) {
				LOG.e(TAG, "编辑活动评分发现 JSONException......");
				info = null;
			}
		}
		return info;
	}

	public static InteractionMode deleteJoinActivity(int activityid, int UserID) {
		InteractionMode info = null;
		// Both IDs go into the query. Parsing follows JoinActivity: "00000" gives code 1, any
		// other Code is kept as an int, and a null reply or a JSON error returns null.
		String url = ServerInfo.$SERVERNACTIVITYSURL + "DeleteActiveMemberHandler.ashx?ActiveID=" + activityid + "&UserID=" + UserID;
		String json = HttpHelp.GET(url);
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				String code = obj.getString("Code");
				if (code.equals("00000")) {
					info = new InteractionMode();
					info.code = 1;
					info.msg = obj.getString("Msg");
				} else {
					info = new InteractionMode();
					info.code = Integer.parseInt(code);
					info.msg = obj.getString("Msg");
				}
			} catch (JSONException e) {
				LOG.e(TAG, "取消报名发现 JSONException......");
				e.printStackTrace();
				info = null;
			}
		}
		return info;
	}

}
