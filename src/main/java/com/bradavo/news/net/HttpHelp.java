/*
 * Carries out the app's HTTP requests: a form POST and a GET through Apache's DefaultHttpClient, a
 * GET variant that turns a map into a query string, and a multipart file upload over
 * HttpURLConnection. POST and GET share one static HttpParams object with 12-second connect and
 * read timeouts. Each of them creates a fresh client per call and shuts its connection manager
 * down afterwards. Every request method reports failure by returning null rather than throwing,
 * and POST and GET return a body only for status 200.
 */
package com.bradavo.news.net;

import com.bradavo.news.unit.LOG;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelp {

	public static final String TAG = HttpHelp.class.getName();
	// http 网络链接相关
	// 设置参数，设置链接超时，连接超时
	private static final int timeoutConnection = 1000 * 12;
	private static final int timeoutSocket = 1000 * 12;
	/**
	 * Shared by every POST and GET call and written only in the static initializer, so all those
	 * calls use the same timeouts.
	 */
	private static HttpParams httpParameters = new BasicHttpParams();
	static {
		// 参数设置
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	}

	/**
	 * Sends nameValuePairs as a UTF-8 url-encoded form body. The body of a 200 reply is trimmed
	 * and each &quot; entity is turned back into a double quote, while any other status or an
	 * exception gives null.
	 */
	public static String POST(String url, List<NameValuePair> nameValuePairs) {
		String result = null;
		if (url == null) {
			LOG.e(TAG, "Post find url is null");
			return result;
		} else {
			LOG.e(TAG, url);
		}
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.setParams(httpParameters);

		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			int back=response.getStatusLine().getStatusCode();
			if(back==200){
				result = EntityUtils.toString(response.getEntity());
				if(result==null){
					LOG.e(TAG, "http post result is null");
				}else{
					// Example: a body of {&quot;Code&quot;:1} followed by a newline becomes
					// {"Code":1}.
					result = result.trim().replace("&quot;","\"");
				}
			}else{
				LOG.e(TAG, "http post back error errorid:"+back);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LOG.e(TAG, "UnsupportedEncodingException ........");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			LOG.e(TAG, "ClientProtocolException ........");
		} catch (IOException e) {
			e.printStackTrace();
			LOG.e(TAG, "IOException ........");
		} finally {
			// Runs on success and on failure alike, releasing the connections of the per-call
			// client, which is never reused.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Unlike POST, the 200 body is returned as is, with no trim and no &quot; replacement, and it
	 * is logged in full after the connection closes.
	 */
	public static String GET(String url) {
		String result = null;
		if (url == null) {
			LOG.e(TAG, "GET find url is null");
			return result;
		} else {
			LOG.e(TAG, url);
		}
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.setParams(httpParameters);
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse response = httpclient.execute(httpget);
			int back=response.getStatusLine().getStatusCode();
			if(back==200){
				result = EntityUtils.toString(response.getEntity());
			}else{
				LOG.e(TAG, "http get back error errorid:"+back);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			LOG.e(TAG, "ClientProtocolException ........");
		} catch (IOException e) {
			e.printStackTrace();
			LOG.e(TAG, "IOException ........");
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		if(result!=null){
			LOG.e(TAG, result);
		}else{
			LOG.e(TAG, "GET返回数据为空");
		}
		return result;
	}
	
	
	/**
	 * 以原地址为基础连接 + map 的内容形成GET的数据集连接 
	 * @param url 网络地址
	 * @param map 数据集
	 * @return 网络返回的数据
	 */
	public static String GET(String url,Map<String,String> map){
		// Builds ?k1=v1&k2=v2 in the map's iteration order, with ? before the first pair and &
		// before the rest. Only values are encoded, using the one-argument URLEncoder.encode and
		// the platform default charset. For example, {q=a b} gives ?q=a+b.
		if(map!=null&&map.size()>0){
			StringBuilder strget			= new StringBuilder();
			strget.append("?");
			boolean isfirst=true;
			for (String key : map.keySet()) {
				if(isfirst){
					strget.append(key+"=" + URLEncoder.encode(map.get(key)));
					isfirst=false;
				}else{
					strget.append("&"+key+"=" + URLEncoder.encode(map.get(key)));
				}			
			}
			url=url+strget.toString();
		}
		return GET(url);
	}
	
	/**
	   * 上传文件
	   *
	   * @param actionUrl
	   * @param files
	   * @param params
	   */
	  public static String post(String actionUrl, List<File> files,Map<String, String> params) throws IOException {
		  DefaultHttpClient httpclient = new DefaultHttpClient();
	      try {
	    	  // Uploads each file as a multipart/form-data part named img[] after adding params to
	    	  // the URL, the same way GET(String, Map) does. Any exception is printed and turned
	    	  // into null.
	    	  if(params!=null&&params.size()>0){
				StringBuilder strget			= new StringBuilder();
				strget.append("?");
				boolean isfirst=true;
				for (String key : params.keySet()) {
					if(isfirst){
						strget.append(key+"=" + URLEncoder.encode(params.get(key)));
						isfirst=false;
					}else{
						strget.append("&"+key+"=" + URLEncoder.encode(params.get(key)));
					}
				}
				actionUrl=actionUrl+strget.toString();
			 }
	    	 
	         // The same boundary goes into the Content-Type header and every part delimiter, and
	         // it must not occur inside any file's bytes or the server would split the part there.
	         String BOUNDARY ="------------------------7dc2fd5c0894";
	         String MULTIPART_FROM_DATA = "multipart/form-data";
	         String end_line = "\r\n";
	         StringBuilder sb = new StringBuilder();
	         sb.append(end_line);
	         // end_data is the closing delimiter (CRLF, then --BOUNDARY--, then CRLF), written
	         // once after all parts.
	         sb.append("--").append(BOUNDARY).append("--").append(end_line);
	         byte[] end_data = sb.toString().getBytes();
	         URL url = new URL(actionUrl);
	         LOG.e(TAG, actionUrl);
	         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	         conn.setDoOutput(true);// 允许输出
	         conn.setDoInput(true);
	         conn.setUseCaches(false);
	         conn.setRequestMethod("POST");
	         conn.setRequestProperty("connection", "Keep-Alive");
	         conn.setRequestProperty("user-agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Win64; x64; Trident/5.0)");
	         conn.setRequestProperty("Charsert", "UTF-8");
	         conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + "; boundary=" +BOUNDARY);
	         
	         //发送文件数据  
	         DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	         // Each part is a delimiter line, then headers naming the file, a blank line, the raw
	         // bytes in 1024-byte chunks and a CRLF. An empty files list sends only the closing
	         // delimiter.
	         for (File file : files) {
	        	 	StringBuilder fileSb = new StringBuilder();
	             fileSb.append("--");
	             fileSb.append(BOUNDARY);
	             fileSb.append("\r\n");
	             fileSb.append("Content-Disposition: form-data;name=\"img[]\";filename=\""
	                     + file.getName() + "\"\r\n");
	             fileSb.append("Content-Type:image/pjpeg\r\n\r\n");
	           
	            dos.write(fileSb.toString().getBytes()); 
	            DataInputStream in = new DataInputStream(new FileInputStream(file));
	            int bytes = 0;
	            byte[] bufferOut = new byte[1024];
	            try {
	                while ((bytes = in.read(bufferOut)) != -1) {
	                     dos.write(bufferOut, 0, bytes);
	                }
	            } finally {
	                in.close();
	            }
	            dos.write("\r\n".getBytes());
	        }
	         
	         
	         dos.write(end_data);
	         dos.flush();
	         dos.close();
	         // 得到返回结果  
	         BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	         StringBuilder result = new StringBuilder();
	         String line = null;
	         while ((line = br.readLine()) != null) {
	             result.append(line);
	         }
	         br.close();
	         conn.disconnect();
	         String endresult=result.toString();
	         LOG.e(TAG, endresult);
	         return endresult;
	     } catch (Exception e) {
	         System.out.println("发送POST请求出现异常！" + e);
	         e.printStackTrace();
	         return null;   
	     }
	  }

}
