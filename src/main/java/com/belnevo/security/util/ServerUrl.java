package com.belnevo.security.util;

/**
 * The one place that reads the server setting: the JVM system property belnevo.server
 * (e.g. http://127.0.0.1:8080). When it is set, it replaces the scheme and host of a server
 * address; unset, the address stays as the code names it.
 */
public class ServerUrl {

	public static String of(String url) {
		String server = System.getProperty("belnevo.server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		int host = url.indexOf("://");
		int path = url.indexOf('/', host + 3);
		// A url with no path after the host becomes the server plus "/".
		return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
	}
}
