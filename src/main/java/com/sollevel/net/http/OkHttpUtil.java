package com.sollevel.net.http;

import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Utility class for building an OkHttpClient.Builder
 * Java representation of a HTTP client
 * A call is represented as a HTTP Request
 * Once a HTTP Request is submitted it is represented as a Call
 * The call represents the associated Request/Response pair
 * It can be retried or cancelled
 * One of the objects built using the OkHttpClient
 * Once a request is enqueued or executed new type, HTTP Response is created
 * A request is made by converting a HTTP Request to a HTTP Response
 *
 */
class OkHttpUtil {
    private final static String TAG = "SMC.OkHttpUtil";
    private final OkHttpClient mOkHttpClient;
    private static OkHttpUtil mInstance;

    /*
     * For the app instance, you only have one connection pool. For each call, you
     * have one HTTP Request/Response Pair.
     */
    private OkHttpUtil() {
        // Creates a OkHttpClient via a builder
        mOkHttpClient = new OkHttpClient.Builder().build();
    }

    /**
     * Return the instance of the OkHttpSingleton
     *
     * @return mInstance
     */
    public static OkHttpUtil getInstance() {
        // Created on first use and then reused for the life of the process. Every builder handed
        // out derives from its single client.
        if (mInstance == null) {
            mInstance = new OkHttpUtil();
        }
        return mInstance;
    }

    /**
     * Return an OkHttpClient Builder
     *
     * @param socketFactory
     * @return
     */
    OkHttpClient.Builder getOkHttpClient(SocketFactory socketFactory) {
        // newBuilder() shares mOkHttpClient's connection pool and dispatcher, so every client
        // built from any builder returned here uses the same pool.
        OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
        if (socketFactory != null) {
            // A null factory leaves OkHttp's default socket factory in place.
            builder.socketFactory(socketFactory);
        }
        return builder;
    }

    /**
     * Create an unsafe {@code OkHttpClient.Builder}.
     *
     * @param socketFactory
     * @return an OkHttpClient.Builder or throws a new RuntimeException
     */
    OkHttpClient.Builder getUnsafeOkHttpClientBuilder(
        final String requestUrl,
        SocketFactory socketFactory, final String[] protocols) {

        // Returns a new OkHttpClient builder that shares the same connection pool, thread pools, and
        // configuration as this transport.
        OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
        if (socketFactory != null) {
            builder.socketFactory(socketFactory);
        }
        try {
            // Use the platform's default trust manager to validate certificate chains
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initializes the factory from the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) tm;
                    // The first X509TrustManager found is used both to build the socket factory
                    // and as the trust manager passed to OkHttp alongside it.
                    break;
                }
            }
            TLSSocketFactory sslSocketFactory = null;
            if (x509TrustManager != null) {
                try {
                    sslSocketFactory = new TLSSocketFactory(requestUrl,
                            new TrustManager[]{x509TrustManager}, protocols);
                } catch (Exception e) {
                    Log.e(TAG, "Cannot create TLSSocketFactory : ", e.getMessage());
                }
            }
            // Install the TLS socket factory with the default trust manager
            //  otherwise, keeping the default sslsocket factory
            if (sslSocketFactory != null) {
                // Reached only if the factory was built. Otherwise the builder keeps OkHttp's
                // default SSL socket factory, and protocols is ignored.
                builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
            }

        } catch (Exception e) {
            // Any failure getting or initializing the trust manager factory surfaces from this
            // method as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
        return builder;
    }

    /**
     * Factory used for setting TLS version specifically for JellyBean
     * If an existing SSLSocketFactory is used, the TLS version cannot be set.
     */
    private static class TLSSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory internalSSLSocketFactory;
        /**
         * Used as is below SDK level 17, where protocols is ignored and only TLSv1 is enabled.
         */
        private String[] mEnabledProtocols = new String[]{"TLSv1"};
        private final String mRequestUrl;

        TLSSocketFactory(final String requestUrl, TrustManager[] trustManager, String[] protocols)
            throws Exception {
            SSLContext context = null;
            mRequestUrl = requestUrl;
            try {
                context = SSLContext.getInstance("TLS");
                //Initializes this context.
                context.init(null, trustManager, new SecureRandom());
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                Log.e(TAG, "Cannot create SSLContext", e.getMessage());
            }
            if (context == null) {
                // This is caught by getUnsafeOkHttpClientBuilder, which logs it and keeps the
                // default SSL socket factory.
                throw new Exception("Cannot create socketFactory");
            }
            // is used to create sockets encrypted with the TLS protocol
            internalSSLSocketFactory = context.getSocketFactory();
            if (DeviceInfo.getAndroidSdkVersion() >= 17) {
                if (protocols != null && protocols.length > 0) {
                    // The names are passed to setEnabledProtocols unchanged. A name the socket
                    // does not support makes socket creation throw IllegalArgumentException.
                    mEnabledProtocols = protocols;
                } else {
                    // use all the tls protocols above jelly bean
                    mEnabledProtocols = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};
                }
            }
        }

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
            // Every createSocket overload goes through enableTLSOnSocket, so the protocol list
            // applies whichever overload OkHttp calls.
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, host, port,
                    autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost,
                    localPort));
        }

        @Override
        public Socket createSocket(InetAddress address, int port) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                                   int localPort) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port,
                    localAddress, localPort));
        }

        /**
         * Enable/disabled TLS version for the socket
         *
         * @param socket Socket
         * @return the same socket with TLS enabled
         */
        private Socket enableTLSOnSocket(Socket socket) {
            // instanceof is false for null. Sockets that are not SSL sockets are returned
            // unchanged.
            if ((socket != null) && (socket instanceof SSLSocket)) {
                SSLSocket sslSocket = (SSLSocket) socket;
                // Replaces the socket's enabled protocol list outright rather than adding to it.
                sslSocket.setEnabledProtocols(mEnabledProtocols);
                sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                    @Override
                    public void handshakeCompleted(HandshakeCompletedEvent event) {
                        try {
                            if (event != null) {
                                SSLSession sslSession = event.getSession();
                                if (sslSession != null) {
                                    if (mRequestUrl != null) {
                                        Log.i(TAG, String.format
                                            (
                                                "Tls protocol version used for url %s =  %s",
                                                mRequestUrl,
                                                sslSession.getProtocol()
                                            ));
                                    } else {
                                        Log.i(TAG, String.format("Tls protocol version used = %s",
                                                sslSession.getProtocol()));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Errors while logging are swallowed so they never reach the
                            // handshake.
                            Log.e(TAG, "Exception occurred : " + e.getMessage());
                        }
                    }
                });
            }
            return socket;
        }
    }
}
