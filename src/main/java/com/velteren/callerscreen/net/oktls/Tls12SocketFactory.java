/*
 * Wraps another SSLSocketFactory so every socket it creates goes through one step that narrows the
 * enabled protocols to TLSv1.2 and TLSv1.3, where the socket supports them. Each createSocket
 * overload forwards its arguments unchanged to the delegate and passes the new socket to patch.
 * Cipher-suite queries are answered by the delegate directly, so only protocol versions differ
 * from the wrapped factory.
 */
package com.velteren.callerscreen.net.oktls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

    /**
     * Preference list checked by patch; its order decides the order of the enabled array.
     */
    private static String[] TLS_SUPPORT_VERSION = {"TLSv1.2", "TLSv1.3"};
    final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return patch(delegate.createSocket(s, host, port, autoClose));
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
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return patch(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return patch(delegate.createSocket(address, port, localAddress, localPort));
    }

    // 按套接字支持的协议设置 SSL 套接字启用的协议版本
    private Socket patch(Socket s) {
        // Plain sockets are returned untouched; only SSL sockets get their protocol list changed.
        if (s instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) s;
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            List<String> enabled = new ArrayList<>();
            // Keeps the entries of the list that the socket supports; for example, a socket
            // supporting TLSv1, TLSv1.1 and TLSv1.2 ends up with only TLSv1.2 enabled.
            for (String protocol : TLS_SUPPORT_VERSION) {
                if (supported.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            // If neither version is supported, the socket keeps its default protocols rather than
            // being given an empty list.
            if (!enabled.isEmpty()) {
                sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
            }
        }
        return s;
    }
}
