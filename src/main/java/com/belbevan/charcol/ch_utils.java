/*
 * Small static helpers for Android code: an HTTP POST that returns the whole answer body, opening
 * a web page, checking for a network, and clamping an int. Each call stands alone and keeps no
 * state between calls.
 */
package com.belbevan.charcol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class ch_utils {
	//posts to the url and returns the answer's body, read in full, or null when no answer comes
	//(HttpURLConnection follows the JVM's http proxy setting; HttpClient 4.5's builder fails where
	//Android's older org.apache.http classes come first, as in android-all under Robolectric)
	public static HttpEntity http_post(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			// Closing the output stream at once sends the POST with an empty body before the
			// response code is asked for.
			c.getOutputStream().close();
			// Statuses of 400 and above are read from the error stream, so their body is still
			// returned as an entity rather than thrown away.
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The null check covers an error status that has no error stream; the body is then
			// empty.
			for(int n; in!=null && (n = in.read(buffer))>0; ) body.write(buffer, 0, n);
			if(in!=null) in.close();
			c.disconnect();
			return new ByteArrayEntity(body.toByteArray());
		} catch (IOException e) {
			return null;
		}
	}
	public static void launch_website(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	public static boolean is_connected_to_internet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no network at all, getActiveNetworkInfo gives null, which counts as not connected.
		return info!=null && info.isConnected();
	}
	public static int clamp(int value, int min, int max) {
		// The low bound is checked first, so clamp(12, 0, 10) gives 10 and clamp(-3, 0, 10) gives
		// 0.
		if(value<min) return min;
		if(value>max) return max;
		return value;
	}
}
