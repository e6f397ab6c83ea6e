/*
 * Downloads web resources. Two methods save a URL to a file named after the URL-encoded address,
 * and a third reads a text page into a String. DownFile returns the full saved path and deletes
 * the file on an error, while down returns only the file name and keeps the file only when the
 * byte count matches the server's Content-Length. Each call opens its own connection and shares no
 * state.
 */
package com.bradavo.news.net;

import com.bradavo.news.unit.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class NetFileManager {
	private static final String TAG = NetFileManager.class.getName();

	/**
	 * 从url地址处下载文件 返回保存的路径
	 * 
	 * @param url
	 * @param saveFileDir
	 * @return 保存的文件路径
	 */
	public static String DownFile(String url, String saveFileDir) {
		String savefile = null;
		if (url != null && saveFileDir != null) {
			LOG.e(TAG, "down file:" + url);
			LOG.e(TAG, "svae file:" + saveFileDir);
			String filename;
			try {
				filename = URLEncoder.encode(url, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return savefile;
			}
			savefile = saveFileDir + filename;
			try {
				URL myURL = new URL(url);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				if (is == null) {
					throw new RuntimeException("stream is null");
				}
				OutputStream os = new FileOutputStream(savefile);
				byte buf[] = new byte[128];
				try {
					do {
						int numread = is.read(buf);
						if (numread == -1) {
							break;
						}
						os.write(buf, 0, numread);
					} while (true);
				} finally {
					is.close();
					os.close();
				}
			} catch (MalformedURLException e) {
				LOG.e(TAG, "DownFile  MalformedURLException ....");
				e.printStackTrace();
				// Any partly written file is removed, and savefile becomes null to signal the
				// failure to the caller.
				File f = new File(savefile);
				if (f.exists())
					f.delete();
				savefile = null;
			} catch (IOException e) {
				LOG.e(TAG, "DownFile IOException ....");
				File f = new File(savefile);
				if (f.exists())
					f.delete();
				e.printStackTrace();
				savefile = null;
			}
		} else {
			savefile = null;
			LOG.e(TAG, "down file parameter  error");
		}
		return savefile;
	}

	/**
	 * 用IO流的方式下载网络文件 返回所下载的文件的文件名
	 * 
	 * @param address
	 * @param savedir
	 * @return 保存的文件名
	 * */
	public static String down(String address, String savedir) {
		HttpURLConnection connection = null;
		RandomAccessFile output = null;
		InputStream input = null;
		int downloadedSize = 0;
		// totalSize stays -1 unless the server answers 200 with a positive length, so any early
		// exit makes the final size check fail.
		int totalSize = -1;
		String filename = "";
		try {
			URL url = new URL(address);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			if (connection.getResponseCode() == 200) {
				int responselen = connection.getContentLength();
				// 这里需要拿到响应的文件长度
				if (responselen < 1) {
					// A length of -1 (unknown) or 0 is refused because the completeness check
					// needs a known size.
					return null;
				}
				totalSize = responselen;
				try {
					filename = URLEncoder.encode(address, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					return null;
				}
				output = new RandomAccessFile(savedir + filename, "rw");
				input = connection.getInputStream();
				if (input != null) {
					byte[] buf = new byte[512];
					while (true) {
						int read = input.read(buf);
						if (read == -1) {
							break;
						}
						output.write(buf, 0, read);
						downloadedSize += read;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) try {
				output.close();
			} catch (Exception e) {
			}
			if (input != null) try {
				input.close();
			} catch (Exception e) {
			}
		}
		// Example: a Content-Length of 5000 with a stream that ends at 3000 bytes gives 3000 !=
		// 5000, so the file is deleted and null is returned. A non-200 reply gives 0 != -1 and
		// also returns null.
		if (downloadedSize != totalSize) {
			// 文件名未生成时不删除，避免删掉保存目录本身
			if (filename.length() > 0) {
				File f = new File(savedir + filename);
				f.delete();
			}
			return null;
		} else {
			return filename;
		}
	}

	/**
	 * 通过web地址获取网络文件内容
	 * 
	 * @param address
	 *            web地址
	 * @return 地址内容
	 * */
	public String getNetworkFile(String address) {
		// Decodes the page as GB2312 and joins its lines without line breaks. Unlike the
		// downloaders this is an instance method, and a URL or I/O error returns null after
		// logging.
		String retFile = null;

		StringBuilder aBuffer = new StringBuilder(800);
		InputStream urlStream = null;
		LOG.e(TAG, address);
		try {
			URL url = new URL(address);
			// 读取网络上的文件数据
			urlStream = url.openStream();
			InputStreamReader isr = new InputStreamReader(urlStream, "GB2312");
			BufferedReader reader = new BufferedReader(isr);
			String strTxt = null;
			while ((strTxt = reader.readLine()) != null) {
				aBuffer.append(strTxt);
			}
			retFile = aBuffer.toString();
		} catch (MalformedURLException e) {
			LOG.e(TAG, e.getMessage());
		} catch (IOException e) {
			LOG.e(TAG, e.getMessage());
		} finally {
			if (urlStream != null) {
				try {
					urlStream.close();
				} catch (IOException e) {
					LOG.e(TAG, e.getMessage());
				}
			}
		}
		return retFile;
	}
}
