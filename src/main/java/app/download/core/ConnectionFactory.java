/*
 * Opens an HttpURLConnection for a URL string without connecting, returning null for a malformed
 * URL, a non-HTTP scheme or an I/O failure.
 */
package app.download.core;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

class ConnectionFactory {
	
	public static HttpURLConnection openConnection(Context context, String url) {
		try {
			return (HttpURLConnection) new URL(url).openConnection();
		} catch (Exception e) {
			return null;
		}
	}
}
