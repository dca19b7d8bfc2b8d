/*
 * Uploads a single file through a lazily created shared instance. The network work runs on the
 * calling thread, so the caller must keep it off the Android main thread.
 */
package com.lordavio.fangcheng.utils;

import java.io.File;
import java.util.Collections;

/**
 * 单张图片上传
 */
public class UploadFile {
	private static UploadFile instance;

	public static synchronized UploadFile getInstance() {
		if (instance == null) {
			instance = new UploadFile();
		}
		return instance;
	}

	/** 以fileName为文件名上传一个"file"项，返回服务器的应答，失败返回"" */
	public String uploadFile(File file, String fileName, String url) {
		// The one-element list turns this call into a multi-file post that happens to have one
		// part.
		return UploadUtil.post(url, "file", Collections.singletonList(file), fileName);
	}
}
