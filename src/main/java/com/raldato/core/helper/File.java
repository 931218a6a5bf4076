/*
 * Static file helpers: an existence check, an overwriting write, and whole-file reads from a path
 * or from assets. Both reads go through one loop that closes the stream.
 */
package com.raldato.core.helper;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写
 */
public class File {

	/** 外部存储根目录 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean exists(String path) {
		return new java.io.File(path).exists();
	}

	/** 写入（覆盖）文件 */
	public static void write(String path, byte[] bytes) throws IOException {
		// An existing file is truncated, and the stream is closed even if write throws.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bytes);
		}
	}

	public static byte[] readFile(String path) throws IOException {
		// A missing file throws FileNotFoundException before read is entered.
		return read(new FileInputStream(path));
	}

	/** 读取 assets 中的文件 */
	public static byte[] getAssetsByte(String name, Context context) throws IOException {
		return read(context.getAssets().open(name));
	}

	private static byte[] read(InputStream input) throws IOException {
		// try-with-resources closes the stream passed in for both callers, including on failure.
		// Bytes are read in 8192-byte chunks until read returns -1.
		try (InputStream in = input) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
	}
}
