/*
 * Lazily builds one shared HTTP client and hands the same instance to every caller; creation is
 * synchronized so two threads never build two clients.
 */
package com.dorlavia.office.key.utils;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The one client that login and the calls after it share, so the server's session cookie goes with
 * every request. Thread-safe: tasks and the auth service call it at once.
 */
public class IntegratedHttpClient {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			// Waits at most 3000 ms for a free pooled connection, 5000 ms to connect and 5000 ms
			// between reads.
			ConnManagerParams.setTimeout(httpParams, 3000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			// The pooling manager is what lets concurrent requests each get their own connection
			// from this one client.
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), httpParams);
		}
		return httpClient;
	}
}
