/*
 * Blocking HTTP GET that streams a URL into a file and then reports the outcome through a Handler.
 * It must run on a worker thread because it waits on the network. Every path ends in exactly one
 * message, 3 on success or 2 on failure, and the connection is always disconnected.
 */
package com.belnevo.security.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到本地，在调用者的工作线程中执行
 */
public class FileDownloader {

	/** 下载失败 */
	private static final int DOWNLOAD_FAILED = 2;
	/** 下载成功 */
	private static final int DOWNLOAD_SUCCESS = 3;

	/**
	 * 把url下载到destPath，结束后向handler发送DOWNLOAD_SUCCESS(3)或DOWNLOAD_FAILED(2)
	 */
	public static void downloadFile(String url, String destPath, Handler handler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Six seconds for connecting and six for each read. A stalled server ends up in the
			// catch and reports failure instead of blocking forever.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			// Any status other than 200, including redirects, counts as failure before any file is
			// created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				handler.sendEmptyMessage(DOWNLOAD_FAILED);
				return;
			}
			File dest = new File(destPath);
			// A bare file name has no parent, which is why the null check comes first. mkdirs
			// failing is not checked here; the FileOutputStream open would then throw and report
			// failure.
			if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(dest);
			// The inner finally closes both streams even if a write fails. The exception still
			// reaches the outer catch, so a partly written file is left behind and failure is
			// reported.
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DOWNLOAD_FAILED);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
