/*
 * Wraps another SSLSocketFactory so that sockets come out limited to TLS 1.2. Each of its five
 * createSocket overloads delegates to the wrapped factory, then passes the result through
 * enableTls12. Cipher-suite queries go straight to the delegate.
 */
package com.nh.tadu.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

    private static final String[] TLS_PROTOCOLS = {"TLSv1.2"};

    /**
     * Set once in the constructor; it does all socket creation and answers the cipher-suite
     * queries.
     */
    final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }


    /**
     * setEnabledProtocols replaces the whole enabled set, so every other protocol version is
     * switched off. Sockets that are not SSLSocket are returned untouched.
     */
    private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }


    /**
     * Layers over the already connected socket s; autoClose is passed to the delegate unchanged.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localport)
            throws IOException, UnknownHostException {
        return enableTls12(delegate.createSocket(host, port, localHost, localport));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }
}
