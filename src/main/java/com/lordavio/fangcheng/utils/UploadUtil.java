/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection. Each file becomes one part,
 * all parts share one random boundary, and a closing boundary line ends the body. A status other
 * than 200, or any exception, gives the empty string, so callers get either the reply body or "".
 */
package com.lordavio.fangcheng.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.util.Log;

/**
 * 以multipart/form-data方式POST上传图片
 */
public class UploadUtil {
	private static final String TAG = "UploadUtil";
	private static final String LINE_END = "\r\n";

	/** 多图上传，每个文件一个"file[]"项，返回服务器的应答，失败返回"" */
	public static String uploadFile(ArrayList<File> files, String url) {
		return post(url, "file[]", files, null);
	}

	/**
	 * @param fileName 上传时用的文件名，null时用各文件自己的名字
	 */
	static String post(String url, String field, List<File> files, String fileName) {
		// With a random UUID as the boundary, the separator is practically sure not to appear
		// inside the JPEG bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// This boundary must be the same one that is written before each part, or the server
			// cannot split the body into parts.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (File file : files) {
				// When fileName is fixed, every part of a multi-file post carries that same name.
				String name = fileName != null ? fileName : file.getName();
				// A blank line (two CRLFs) ends each part header before the raw bytes follow;
				// Content-Type is always image/jpeg, whatever the file holds.
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + name + "\"" + LINE_END
						+ "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				// The CRLF after each file's data belongs in front of the next delimiter, so it
				// has to follow every part.
				out.write(LINE_END.getBytes("UTF-8"));
			}
			// The final delimiter carries two trailing dashes; without it the server sees an
			// unfinished body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			// getResponseCode waits for the reply; only 200 counts as success, so a 201 or a
			// redirect also returns "".
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "上传失败 code=" + code);
				conn.disconnect();
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				result.write(buf, 0, len);
			}
			in.close();
			conn.disconnect();
			return result.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "上传出错", e);
			return "";
		}
	}
}
