/*
 * Each createClient call builds a new client with its own thread-safe connection manager, so
 * several threads can share that one client.
 */
package com.alvobex;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP client for page and apk requests: http on port 80, https on 443 through
 * SystemTrustSocketFactory, which checks certificates against what the system trusts.
 */
class HttpClientFactory
{
	HttpClient createClient()
	{
		try {
			// load(null, null) makes an empty keystore of the default type; here it only reaches
			// SSLSocketFactory's constructor through SystemTrustSocketFactory.
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", new SystemTrustSocketFactory(this, keyStore), 443));
			HttpParams params = new BasicHttpParams();
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(manager, params);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
