package com.galvivo.impl.auth;

import com.galvivo.base.HttpClient;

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

	public void referrer(HttpClient.HttpRequestListener listener) {
	}

	public static class ResponseReferrer {
		public int errno;
		public String error;

		public ResponseReferrer(String content) {
		}
	}
}
