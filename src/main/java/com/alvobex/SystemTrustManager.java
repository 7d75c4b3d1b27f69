/*
 * Implements X509TrustManager by passing client checks, server checks and the accepted-issuer list
 * straight to the platform's default X509 trust manager, so it accepts exactly what that manager
 * accepts. The delegate is found once in the constructor and kept for the object's lifetime. The
 * constructor's two arguments are not used.
 */
package com.alvobex;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SystemTrustManager implements X509TrustManager
{
	// Platform trust manager that performs the actual certificate checks
	private final X509TrustManager systemManager;

	public void checkClientTrusted(X509Certificate[] chain,
			String authType) throws CertificateException
	{
		systemManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain,
			String authType) throws CertificateException
	{
		systemManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		return systemManager.getAcceptedIssuers();
	}

	SystemTrustManager(SystemTrustSocketFactory socketFactory, HttpClientFactory httpClientFactory)
			throws NoSuchAlgorithmException, KeyStoreException
	{
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the system default trust store.
		factory.init((KeyStore) null);
		X509TrustManager found = null;
		for (TrustManager manager : factory.getTrustManagers())
		{
			if (manager instanceof X509TrustManager)
			{
				found = (X509TrustManager) manager;
				break;
			}
		}
		// If the factory yields no X509 manager, construction fails instead of leaving the
		// delegate null.
		if (found == null)
			throw new KeyStoreException("No X509TrustManager available");
		systemManager = found;
	}

}
