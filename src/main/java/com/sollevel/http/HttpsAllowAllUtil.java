package com.sollevel.http;

import com.sollevel.util.Log;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets the Apache client of OMHttpClient reach hotspot portals whatever their certificate: every
 * certificate and host name is accepted, the given TLS protocols are enabled, and the handshake
 * listener is told of each handshake.
 */
public class HttpsAllowAllUtil
{
    private static final String TAG = "OM.HttpsAllowAllUtil";

    /**
     * The empty check methods accept every chain; the empty issuer array offers no CA list to a
     * server that asks for a client certificate.
     */
    private static final X509TrustManager TRUST_ALL = new X509TrustManager()
    {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
        {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
        {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    };

    private boolean mAllowAllHostname;

    /**
     * Must be called before httpClientAllowAllSSL; the flag is read only when the factory is
     * built, so a later call leaves a registered scheme unchanged.
     */
    public void allowAllHostname()
    {
        mAllowAllHostname = true;
    }

    public void httpClientAllowAllSSL(DefaultHttpClient client, String[] protocols,
            HandshakeCompletedListener listener)
    {
        try
        {
            AllowAllSocketFactory factory = new AllowAllSocketFactory(protocols, listener);
            if (mAllowAllHostname)
            {
                factory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            }
            // Registering "https" replaces the client's earlier scheme of that name; 443 is its
            // default port.
            client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, 443));
        }
        catch (Exception e)
        {
            // On failure nothing is rethrown and the client keeps its earlier https scheme.
            Log.e(TAG, "cannot set up SSL: ", e.getMessage());
        }
    }

    private static class AllowAllSocketFactory extends SSLSocketFactory
    {
        /**
         * getInstance can throw, which is why the constructor declares Exception and
         * httpClientAllowAllSSL catches it.
         */
        private final SSLContext mContext = SSLContext.getInstance("TLS");
        private final String[] mProtocols;
        private final HandshakeCompletedListener mListener;

        AllowAllSocketFactory(String[] protocols, HandshakeCompletedListener listener) throws Exception
        {
            // Sockets do not come from the parent's context: both createSocket overrides go
            // through mContext.
            super((KeyStore) null);
            mContext.init(null, new TrustManager[] { TRUST_ALL }, new SecureRandom());
            mProtocols = protocols;
            mListener = listener;
        }

        /**
         * Protocols are set only for a non-empty array, otherwise the platform defaults stay; the
         * listener is added once per new socket, before any handshake.
         */
        private Socket prepare(Socket socket)
        {
            if (socket instanceof SSLSocket)
            {
                SSLSocket sslSocket = (SSLSocket) socket;
                if (mProtocols != null && mProtocols.length > 0)
                {
                    sslSocket.setEnabledProtocols(mProtocols);
                }
                if (mListener != null)
                {
                    sslSocket.addHandshakeCompletedListener(mListener);
                }
            }
            return socket;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
        {
            return prepare(mContext.getSocketFactory().createSocket(socket, host, port, autoClose));
        }

        @Override
        public Socket createSocket() throws IOException
        {
            return prepare(mContext.getSocketFactory().createSocket());
        }
    }
}
