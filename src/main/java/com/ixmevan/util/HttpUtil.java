package com.ixmevan.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts JSON to the contact server.
 */
public class HttpUtil {

	/**
	 * Posts the object's JSON text as UTF-8 and returns the answer; throws unless the server
	 * answers 200.
	 */
	public String postJSONObj(JSONObject obj, String url) throws IOException {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
		entity.setContentType("application/json");
		post.setEntity(entity);
		HttpResponse response = new DefaultHttpClient().execute(post);
		String body = EntityUtils.toString(response.getEntity());
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException(response.getStatusLine().toString());
		}
		return body;
	}
}
