/*
 * Registers an "https" scheme on port 443 in the given Apache client. Its sockets come from a TLS
 * context built with the platform's default trust managers. CheckedSocketFactory makes each
 * socket, narrows its protocols when a non-empty list is given, and adds the handshake listener;
 * for layered sockets it also checks the host name with the inherited verifier. A failure during
 * set-up is logged, not thrown.
 */
package com.sollevel.http;

import com.sollevel.util.Log;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Sets up HTTPS for the Apache client of OMHttpClient: certificates are checked against the
 * platform's trusted authorities and host names by the factory's verifier, the given TLS protocols
 * are enabled, and the handshake listener is told of each handshake.
 */
public class HttpsAllowAllUtil
{
    private static final String TAG = "OM.HttpsAllowAllUtil";

    public void httpClientAllowAllSSL(DefaultHttpClient client, String[] protocols,
            HandshakeCompletedListener listener)
    {
        try
        {
            // Getting or initialising the TLS context can throw here; the catch below only logs
            // the message, and the scheme is then not registered.
            CheckedSocketFactory factory = new CheckedSocketFactory(protocols, listener);
            client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, 443));
        }
        catch (Exception e)
        {
            Log.e(TAG, "cannot set up SSL: ", e.getMessage());
        }
    }

    private static class CheckedSocketFactory extends SSLSocketFactory
    {
        private final SSLContext mContext = SSLContext.getInstance("TLS");
        private final String[] mProtocols;
        private final HandshakeCompletedListener mListener;

        CheckedSocketFactory(String[] protocols, HandshakeCompletedListener listener) throws Exception
        {
            super((KeyStore) null);
            // Null key and trust managers mean no client certificate and the default installed
            // trust managers.
            mContext.init(null, null, new SecureRandom());
            mProtocols = protocols;
            mListener = listener;
        }

        private Socket prepare(Socket socket)
        {
            if (socket instanceof SSLSocket)
            {
                SSLSocket sslSocket = (SSLSocket) socket;
                // A null or empty list leaves the socket's default protocols in place.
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
            Socket sslSocket = prepare(mContext.getSocketFactory().createSocket(socket, host, port, autoClose));
            // The cast holds because prepare returns the socket it was given and the context's
            // factory makes SSL sockets. A name mismatch throws out of verify, so such a socket is
            // never returned.
            getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException
        {
            // The socket is not yet connected, so only protocols and the listener are set here.
            return prepare(mContext.getSocketFactory().createSocket());
        }
    }
}
