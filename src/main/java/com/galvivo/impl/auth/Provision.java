package com.galvivo.impl.auth;

import com.galvivo.base.HttpClient;
import com.galvivo.base.Property;
import com.galvivo.base.UrlManager;
import com.galvivo.impl.ConfigurationImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provisioning requests to the auth server.
 */
public class Provision {
	private static final Provision provision = new Provision();

	private Provision() {
	}

	public static Provision getInstance() {
		return provision;
	}

	/** Sends the stored install referrer with the device and app ids; the listener runs on the request's thread. */
	public void referrer(HttpClient.HttpRequestListener listener) {
		JSONObject body = new JSONObject();
		try {
			body.put("appid", ConfigurationImpl.getInstance().getAppId());
			body.put("did", Property.getInstance().getValue("auth.did"));
			body.put("referrer", Property.getInstance().getValue("auth.referrer"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.AUTH_REFERRER)).requestHttp(body, listener);
	}

	/** The server's answer: errno 0 on success, else errno and error tell why. */
	public static class ResponseReferrer {
		public int errno;
		public String error;

		public ResponseReferrer(String content) {
			try {
				JSONObject json = new JSONObject(content);
				errno = json.optInt("errno", -1);
				error = json.optString("error");
			} catch (Exception e) {
				errno = -1;
				error = String.valueOf(e);
			}
		}
	}
}
