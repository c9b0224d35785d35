/*
 * Builds one TLS SSLContext when the class loads, initialized with this package's TrustManager and
 * default key managers and random source, and hands out its socket factory to every caller.
 */
package com.soltanor.mv.tool.utilities;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Supply SSL socket factory
 */
public class SSL {
	private static final SSLContext CONTEXT;
	private static final SSLSocketFactory FACTORY;

	static {
		SSLContext context = null;
		try {
			context = SSLContext.getInstance("tls");
			// Null key managers and a null SecureRandom make the context use its defaults for
			// those parts.
			context.init(null,
					new TrustManager[] { new TrustManager() }, null);
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
		}
		CONTEXT = context;
		// If getInstance or init threw, CONTEXT is null here and this call throws, which fails
		// initialization of the class.
		FACTORY = CONTEXT.getSocketFactory();
	}

	/**
	 * Get a socket factory
	 * 
	 * @return the factory
	 */
	public static SSLSocketFactory getFactory() {
		// All callers share the same factory instance created once at class load.
		return FACTORY;
	}

}
