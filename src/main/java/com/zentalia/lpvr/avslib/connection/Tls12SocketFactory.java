/*
 * Wraps another SSLSocketFactory so that every SSL socket it creates allows only TLSv1.2. Each
 * createSocket overload passes its arguments straight to delegate and then narrows the enabled
 * protocols on the result. Cipher suite queries pass through unchanged. delegate must be assigned
 * before any method is called, and its package-private access limits that to this package.
 */
package com.zentalia.lpvr.avslib.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {
    /**
     * The only protocol left enabled, replacing whatever list the delegate set.
     */
    private static final String[] TLS12_PROTOCOLS = {"TLSv1.2"};
    /**
     * Every call is forwarded here, so it must be non-null before use.
     */
    SSLSocketFactory delegate;

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(
            Socket socket,
            String string,
            int i,
            boolean bln) throws IOException {
        // Layers SSL over an existing connected socket: string is the host, i the port, and bln
        // whether closing the result also closes that socket.
        return enableTls12(delegate.createSocket(socket, string, i, bln));
    }

    @Override
    public Socket createSocket(
            String string,
            int i) throws IOException {
        // Connects by host name and port, then narrows protocols.
        return enableTls12(delegate.createSocket(string, i));
    }

    @Override
    public Socket createSocket(
            String string,
            int i,
            InetAddress ia,
            int i1) throws IOException {
        // As above, with ia and i1 as the local address and port to bind.
        return enableTls12(delegate.createSocket(string, i, ia, i1));
    }

    @Override
    public Socket createSocket(
            InetAddress ia,
            int i) throws IOException {
        // Connects by address instead of name.
        return enableTls12(delegate.createSocket(ia, i));
    }

    @Override
    public Socket createSocket(
            InetAddress ia,
            int i,
            InetAddress ia1,
            int i1) throws IOException {
        // Connects by address, binding to local address ia1 and port i1.
        return enableTls12(delegate.createSocket(ia, i, ia1, i1));
    }

    private Socket enableTls12(Socket socket) {
        // A plain socket is returned unchanged. For an SSL socket, setEnabledProtocols throws
        // IllegalArgumentException if the platform does not support TLSv1.2, so that case fails at
        // creation.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS12_PROTOCOLS);
        }
        return socket;
    }
}
