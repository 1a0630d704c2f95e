/*
 * Sends a string body by HTTP POST and reads the reply. Helpers percent-encode non-ASCII text,
 * DES-encrypt a message for sending, and check network and proxy state. doPost gets its connection
 * from getURLConnection. That method routes through the system default HTTP proxy when
 * isUsingProxy reports a connected mobile network with a proxy host set, and it applies both
 * timeouts. Request and reply bodies are GBK text, and the request is gzip-compressed only when
 * asked and not going through the proxy.
 */
package com.norbelia.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norbelia.common.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class HttpUtils {
	/**
	 * In milliseconds, as is the read timeout below; getURLConnection applies both to every
	 * connection.
	 */
	public static final int CONNECTION_TIMEOUT = 5000;

	// 远程服务器处理并返回的时间
	public static final int CONNECTION_READ_TIMEOUT = 20000;

	/**
	 * Leaves chars 0–127 untouched, spaces and '&' included, and writes each UTF-8 byte of any
	 * other char as %XX. Example: 'é' is the bytes 0xC3 0xA9, giving "%C3%A9".
	 */
	public static String Utf8URLencode(String text) {
		
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch >= 0 && ch <= 127) {
				result.append(ch);
			}
			else {
				// Stays empty if encoding fails, which drops the char from the result.
				byte[] b = new byte[0];
				try {
					b = Character.toString(ch).getBytes("UTF-8");
				}
				catch (Exception ex) { 
					MyLog.d("",text);
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Java bytes are signed: 0xC3 reads as -61, and adding 256 restores 195 so
					// toHexString gives "C3". These bytes are all at least 0x80, so each always
					// has two hex digits.
					if (k < 0) k += 256;
					result.append("%" + Integer.toHexString(k).toUpperCase(Locale.getDefault()));
				}

			}
		}
		return result.toString();
	}

	public static String doPost(Context context, final String httpUrl,
			String pair, boolean useGzip) throws IOException {
		// 要访问的服务器的URL
		String serverUrl = httpUrl;
		HttpURLConnection conn = null;
		String result = null;

		conn = HttpUtils.getURLConnection(context, serverUrl);

		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		// GBK matches the charset used to read the reply.
		byte[] bytes = pair.getBytes("gbk");

		if (useGzip && !HttpUtils.isUsingProxy(context)) {
			conn.setRequestProperty("Content-Encoding", "gzip");
			OutputStream out = conn.getOutputStream();
			GZIPOutputStream gzout = new GZIPOutputStream(out);

			gzout.write(bytes);
			gzout.flush();
			// finish writes the gzip trailer without closing the connection's stream; without it
			// the server would get a truncated gzip body.
			gzout.finish();
		} else {
			OutputStream out = conn.getOutputStream();
			out.write(bytes);

			out.flush();
			out.close();
		}

		conn.connect();

		BufferedReader reader = null;
		// Any status other than 200 returns null rather than throwing, and the error body is not
		// read.
		int rspStatus = conn.getResponseCode();
		if (rspStatus == HttpURLConnection.HTTP_OK) {
			// 使用GBK进行解码
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "gbk"));

			StringBuilder strBuilder = new StringBuilder();
			String line = null;
			try {
				// readLine drops line breaks, so a multi-line reply comes back joined without
				// separators.
				while ((line = reader.readLine()) != null) {
					MyLog.d("HttpTools", "read line:" + line);
					strBuilder.append(line);
				}
			} catch (IOException e) {
				// A body cut off midway is a failed call, not a shorter answer
				MyLog.e("HttpTools", "read line error", e);
				reader.close();
				conn.disconnect();
				throw e;
			}

			result = strBuilder.toString();
			MyLog.d("HttpTools", "success response:" + result);
		} else {
			MyLog.d("HttpTools", "status code error:" + rspStatus);
		}
		if (null != reader) {
			reader.close();
		}
		if (null != conn) {
			conn.disconnect();
		}
		return result;
	}

	public static String encodeMessage(String msg)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// Base64 output can hold '+', '/', '=' and spaces, so it is URL-encoded to go into a query
		// or form value.
		return URLEncoder.encode(new Crypto("YOUR_DES_KEY").encrypt(msg));
	}

	/**
	 * 当前网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo net = getNetWorkInfo(context);
		if (net != null) {
			if (net.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取网络服务对象
	 */
	public static NetworkInfo getNetWorkInfo(Context context) {
		return ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
	}

	public static HttpURLConnection getURLConnection(Context context, String url)
			throws IOException {
		HttpURLConnection conn = null;
		// Only a connected mobile network with a system proxy host routes through that proxy; all
		// other cases connect directly.
		if (isUsingProxy(context)) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					android.net.Proxy.getDefaultHost(),
					android.net.Proxy.getDefaultPort()));
			URL wapUrl = new URL(url);
			conn = (HttpURLConnection) wapUrl.openConnection(proxy);
			MyLog.d("HttpTools", "wap detected...");
		} else {
			URL wapUrl = new URL(url);
			conn = (HttpURLConnection) wapUrl.openConnection();
			MyLog.d("HttpTools", "net/wifi detected...");
		}

		conn.setConnectTimeout(HttpUtils.CONNECTION_TIMEOUT);
		conn.setReadTimeout(HttpUtils.CONNECTION_READ_TIMEOUT);
		return conn;
	}

	/**
	 * 是否使用代理访问
	 */
	public static boolean isUsingProxy(Context context) {
		final String proxy = android.net.Proxy.getDefaultHost();
		NetworkInfo net = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getDefaultHost is null when no proxy is set, so a missing proxy or a missing active
		// network both give false.
		if (net != null && proxy != null) {

			if (net.getState() == NetworkInfo.State.CONNECTED) {
				// 仅移动网络下使用代理
				if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
					return true;
				}
			}
		}
		return false;
	}

}
