/*
 * Hands each certificate check and issuer query to the Java runtime's default X.509 trust manager.
 * That manager is looked up once per instance, while its field initializes, so a lookup failure
 * surfaces as an IllegalStateException from the constructor.
 */
package com.soltanor.mv.tool.utilities;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificate chains against the Java runtime's default trust store, as an HTTPS call
 * without SSL's factory would. Installed by SSL.
 */
public class TrustManager implements X509TrustManager {
	private final X509TrustManager platform = platformTrustManager();

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}

	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The cast picks the init(KeyStore) overload, and a null key store makes the factory
			// load the runtime's default trust store.
			factory.init((KeyStore) null);
			// The first X.509 manager returned is used.
			for (javax.net.ssl.TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Wrapping the checked exception lets the field initializer throw it unchecked.
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
		throw new IllegalStateException("No X.509 trust manager in the default trust store");
	}
}
