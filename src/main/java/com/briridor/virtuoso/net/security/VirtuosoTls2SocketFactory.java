/*
 * Wraps another SSLSocketFactory so that each socket it creates has its enabled protocols set
 * before it is returned. Cipher suite queries pass straight to the delegate. Every createSocket
 * overload calls the delegate and then wrapSocket. Sockets that are not SSLSockets come back
 * unchanged.
 */
package com.briridor.virtuoso.net.security;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An {@link javax.net.ssl.SSLSocketFactory} that delegates calls to socket factories.  
 * If a TLS connection is possible on the socket then it is limited to TLS v1 and newer.
 */
public  class VirtuosoTls2SocketFactory extends SSLSocketFactory {

    private static final String[] tlsv1Protocols = {"TLSv1"};
    private static final String[] tls11And12Protocols = {"TLSv1.1", "TLSv1.2"};
    
    /**
     * Performs all socket creation; this class only adjusts the sockets it returns.
     */
    final SSLSocketFactory delegate;

    VirtuosoTls2SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        return wrapSocket(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(final String host, final int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return wrapSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(final InetAddress host, final int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return wrapSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket wrapSocket(final Socket socket) {
        // For an SSLSocket on API 16 or later that supports TLSv1.1 or TLSv1.2, the enabled list
        // is replaced with those two and TLSv1 is dropped; otherwise only TLSv1 is enabled.
        if (socket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket) socket;

            // Enable secure protocols which are disabled by default
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && sslSocket != null && supportsTls11Or12(sslSocket)) {
                sslSocket.setEnabledProtocols(tls11And12Protocols);
            } else {
                sslSocket.setEnabledProtocols(tlsv1Protocols);
            }
        }

        return socket;
    }
    
    /**
     * Returns true as soon as either version appears in the socket's supported list; for example,
     * a list of "TLSv1" and "TLSv1.2" gives true, while "TLSv1" alone gives false.
     */
    private boolean supportsTls11Or12(SSLSocket sslSocket) {
        for (final String supportedProtocol : sslSocket.getSupportedProtocols()) {
            if (supportedProtocol.equals("TLSv1.1") || supportedProtocol.equals("TLSv1.2")) {
                return true;
            }
        }
        return false;
    }
    

}
