package com.belbevan.charcol;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class ch_utils {
	//posts to the url and returns the answer's body, read in full, or null when no answer comes
	public static HttpEntity http_post(String url) {
		CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties().build();
		try {
			HttpResponse response = client.execute(new HttpPost(url));
			HttpEntity entity = response.getEntity();
			if(entity==null) return null;
			return new BufferedHttpEntity(entity);
		} catch (IOException e) {
			return null;
		} finally {
			try { client.close(); } catch (IOException e) {}
		}
	}
	public static void launch_website(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	public static boolean is_connected_to_internet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info!=null && info.isConnected();
	}
	public static int clamp(int value, int min, int max) {
		if(value<min) return min;
		if(value>max) return max;
		return value;
	}
}
