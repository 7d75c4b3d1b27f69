/*
 * An SSLSocketFactory for HttpClient's https scheme whose two createSocket overrides take sockets
 * from its own TLS SSLContext; that context's only trust manager is a SystemTrustManager.
 */
package com.alvobex;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class SystemTrustSocketFactory extends SSLSocketFactory
{		
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}


	/**
	 * Layers TLS over an already connected socket to host s on port i; flag tells whether closing
	 * the TLS socket also closes the one beneath.
	 */
	public Socket createSocket(Socket socket, String s, int i, boolean flag)
			throws IOException
	{
		return sslContext.getSocketFactory().createSocket(socket, s, i, flag);
	}


	final SSLContext sslContext;
	
	public SystemTrustSocketFactory(HttpClientFactory httpClientFactory, KeyStore keyStore)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
	{
		super(keyStore);
		sslContext = SSLContext.getInstance("TLS");
		X509TrustManager x509TrustManager = new SystemTrustManager(this, httpClientFactory);
		sslContext.init(null, new TrustManager[] { x509TrustManager }, null);
	}
}
