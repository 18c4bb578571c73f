/*
 * Builds an OkHttp client builder whose HTTPS connections use a socket factory that sets a chosen
 * list of TLS protocol versions on every SSL socket it creates. getUnsafeOkHttpClientBuilder takes
 * the first X509TrustManager from the platform's trust manager factory, wraps it with the
 * requested protocols in a TLSSocketFactory, and installs both on the builder. TLSSocketFactory
 * hands each socket creation to an SSLContext-backed factory and then passes the result through
 * enableTLSOnSocket. A URL that is not HTTPS gets a builder with no TLS settings changed.
 */
package com.sollevel.http;

import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.sollevel.util.DeviceInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class OkHttpUtil {

	private static final String TAG = "OkHttpUtil";

	/**
	 * Only the URL's scheme is checked; the URL itself is not set on the builder. A null or empty
	 * enabledProtocols falls back to the factory's default list.
	 */
	public static OkHttpClient.Builder getUnsafeOkHttpClientBuilder(String url, String[] enabledProtocols) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		if (URLUtil.isHttpsUrl(url)) {
			try {
				// Use the platform's default trust manager to validate certificate chains
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
						TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the system's default trusted certificates.
				trustManagerFactory.init((KeyStore) null);
				final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
				X509TrustManager x509TrustManager = null;
				for (TrustManager trustManager : trustManagers) {
					if (trustManager instanceof X509TrustManager) {
						x509TrustManager = (X509TrustManager) trustManager;
						break;
					}
				}
				if (x509TrustManager == null) {
					throw new IllegalStateException("No X509TrustManager available");
				}

				// Install the trust manager
				TLSSocketFactory sslSocketFactory = null;
				// If the factory cannot be built, the error is only logged and the builder is
				// returned without a custom socket factory, so OkHttp's own defaults apply.
				try {
					sslSocketFactory = new TLSSocketFactory(new TrustManager[] {x509TrustManager}, enabledProtocols);
				} catch(Exception e) {
					Log.e(TAG, e.getMessage());
				}
				if(sslSocketFactory != null){
					builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
				}
				return builder;
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		}
		return builder;
	}

	private static class TLSSocketFactory extends SSLSocketFactory{
		private SSLSocketFactory internalSSLSocketFactory;
		/**
		 * This default stays in place on SDK versions below JELLY_BEAN_MR1, where the constructor
		 * leaves it unchanged.
		 */
		private String[] mEnabledProtocols = {"TLSv1"};

		TLSSocketFactory(TrustManager[] trustAllCerts, String[] enabledProtocols) throws Exception {
			SSLContext context = null;
			try {
				context = SSLContext.getInstance("TLS");
				context.init(null, trustAllCerts, new SecureRandom());
			} catch (NoSuchAlgorithmException | KeyManagementException e) {
				Log.e(TAG, e.getMessage());
			}

			if (context != null) {
				internalSSLSocketFactory = context.getSocketFactory();
				// Example: on API 17 or later, enabledProtocols {"TLSv1.2"} limits sockets to
				// TLSv1.2, while null gives TLSv1, TLSv1.1 and TLSv1.2.
				if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (enabledProtocols != null && enabledProtocols.length > 0) {
						mEnabledProtocols = enabledProtocols;
					} else {
						mEnabledProtocols = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};
					}
				}
			} else {
				// Reached when the SSLContext lookup or init failed; the caller catches this and
				// skips installing the factory.
				throw new Exception ("Cannot create socketFactory");
			}
		}

		/**
		 * Cipher suites are not restricted; both lists come straight from the delegate factory.
		 */
		@Override
		public String[] getDefaultCipherSuites() {
			return internalSSLSocketFactory.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return internalSSLSocketFactory.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket() throws IOException {
			return this.enableTLSOnSocket(this.internalSSLSocketFactory.createSocket());
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			return this.enableTLSOnSocket(this.internalSSLSocketFactory.createSocket(socket, host, port, autoClose));
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return this.enableTLSOnSocket(this.internalSSLSocketFactory.createSocket(host, port));
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			return this.enableTLSOnSocket(this.internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return this.enableTLSOnSocket(this.internalSSLSocketFactory.createSocket(host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
				throws IOException {
			return this.enableTLSOnSocket(this.internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
		}

		/**
		 * Null and non-SSL sockets pass through unchanged. SSLSocket.setEnabledProtocols throws
		 * IllegalArgumentException for protocol names the socket does not support.
		 */
		private Socket enableTLSOnSocket(Socket socket) {
			if(socket != null && (socket instanceof SSLSocket)) {
				((SSLSocket)socket).setEnabledProtocols(mEnabledProtocols);
			}
			return socket;
		}
	}
}
