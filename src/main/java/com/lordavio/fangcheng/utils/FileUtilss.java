/*
 * A Java serialization helper: saveObject creates the file's parent directories and writes one
 * object with ObjectOutputStream. The object graph must be Serializable; otherwise the
 * NotSerializableException, an IOException, is only logged.
 */
package com.lordavio.fangcheng.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import com.lordavio.fangcheng.application.MyApplication;

public class FileUtilss {
	/** 缓存文件目录 */
	public static final String CACHEFILEPATH = MyApplication.getApplication().getCacheDir().getAbsolutePath();

	/** 把可序列化的对象写入文件 */
	public static void saveObject(Object object, File file) {
		try {
			file.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
