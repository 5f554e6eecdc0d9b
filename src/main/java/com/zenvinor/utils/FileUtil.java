package com.zenvinor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvinor.model.Chapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件读取与期刊数据包下载
 */
public class FileUtil {

	/**
	 * 读取整个文本文件（UTF-8，不是UTF-8时按GBK），文件不存在返回""
	 */
	public static String getStringFromFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try {
			InputStream is = new FileInputStream(file);
			byte[] bytes = readAll(is);
			is.close();
			int start = 0;
			if (bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
				start = 3;
			}
			ByteBuffer buffer = ByteBuffer.wrap(bytes, start, bytes.length - start);
			try {
				return Charset.forName("UTF-8").newDecoder()
						.onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT)
						.decode(buffer).toString();
			} catch (CharacterCodingException e) {
				return new String(bytes, start, bytes.length - start, "GBK");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 下载期刊数据包，解压到 存储路径/mag_id 目录（章节文件 1.txt、2.txt……，
	 * 包中的 N.xml 章节另存为 N.txt），完成后发送 what=2、obj=目录路径 的消息；失败发送 what=0
	 */
	public static void downloadZip(String mag_id, String zipUrl, Context context, Handler handler) {
		File dir = new File(DataUtil.getStoragePath(context), mag_id);
		HttpURLConnection conn = null;
		try {
			deleteChildren(dir);
			dir.mkdirs();
			conn = (HttpURLConnection) new URL(zipUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			ZipInputStream zis = new ZipInputStream(conn.getInputStream());
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				String name = new File(entry.getName()).getName();
				OutputStream os = new FileOutputStream(new File(dir, name));
				byte[] buffer = new byte[4096];
				int len;
				while ((len = zis.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
			}
			zis.close();
			// 章节为xml时，取出正文存为同序号的txt
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					String name = f.getName();
					if (name.matches("[0-9]+\\.xml")) {
						File txt = new File(dir, name.replace(".xml", ".txt"));
						if (!txt.exists()) {
							InputStream is = new FileInputStream(f);
							Chapter chapter = ParseFactory.parseXml(is);
							is.close();
							OutputStream os = new FileOutputStream(txt);
							if (chapter != null && chapter.getContent() != null) {
								os.write(chapter.getContent().getBytes("UTF-8"));
							}
							os.close();
						}
					}
				}
			}
			Message msg = new Message();
			msg.what = 2;
			msg.obj = dir.getAbsolutePath();
			handler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "下载失败";
			handler.sendMessage(msg);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteChildren(f);
				}
				f.delete();
			}
		}
	}
}
