/*
 * Supplies TLS sockets to the Apache HTTP client through its LayeredSocketFactory interface. One
 * lazily built SSLContext, using the platform's default key and trust managers, backs every
 * socket. connectSocket opens a direct TLS connection. The layered createSocket wraps an existing
 * plain socket, runs the handshake at once, and checks the host name with the default
 * HttpsURLConnection verifier before handing the socket back.
 */
package com.jallatix.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class HttpsSocketFactory implements LayeredSocketFactory {
	/**
	 * Built on first use by getSslContext. It stays null if context creation failed, so the next
	 * call tries again.
	 */
	private SSLContext sslContext = null;

	private static SSLContext createDefaultContext() {
		SSLContext sslcontext = null;

		try {

			sslcontext = SSLContext.getInstance("TLS");
			// Default trust managers verify the server certificate chain
			sslcontext.init(null, null,
					new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return sslcontext;
	}
	
	private SSLContext getSslContext() {
		if (this.sslContext == null) {
			this.sslContext = HttpsSocketFactory.createDefaultContext();
		}
		return this.sslContext;
	}

	public final Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		if (params == null) throw new IllegalArgumentException("Parameters may not be null");
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		
		// To connection the Socket
		SSLSocketFactory ssfactory = getSslContext().getSocketFactory();
		Socket connection_socket;
		// In HttpConnectionParams a timeout of zero means no timeout, so the socket is created and
		// connected in one call. Otherwise it is created unconnected, bound to the local address,
		// then connected with the timeout in milliseconds.
		if (connTimeout == 0) {
			connection_socket = ssfactory.createSocket(host, port, localAddress, localPort);
		} else {
			connection_socket = ssfactory.createSocket();
			SocketAddress localAddr = new InetSocketAddress(localAddress, localPort);
			SocketAddress remoteAddr = new InetSocketAddress(host, port);
			connection_socket.bind(localAddr);
			connection_socket.connect(remoteAddr, connTimeout);
		}
		return connection_socket;
	}

	public final Socket createSocket() throws IOException {
		SSLSocketFactory ssfactory = getSslContext().getSocketFactory();
		return ssfactory.createSocket();
	}

	/**
	 * Never returns false: a socket that is null, not an SSLSocket, or already closed is rejected
	 * with an exception instead.
	 */
	public final boolean isSecure(Socket sock) throws IllegalArgumentException {
		if (sock == null) throw new IllegalArgumentException("Socket may not be null");
		
		if (!(sock instanceof SSLSocket)) throw new IllegalArgumentException("Socket not created by this factory");
		
		if (sock.isClosed()) throw new IllegalArgumentException("Socket is closed");
		return true;
	}

	public final Socket createSocket(Socket socket, String target, int port, boolean autoClose) throws IOException, UnknownHostException {
		SSLSocketFactory sslfactory = getSslContext().getSocketFactory();
		Socket connection_socket = sslfactory.createSocket(socket, target, port, autoClose);
		SSLSocket sslSocket = (SSLSocket) connection_socket;
		// The handshake must finish before the session exists for the host-name check. On a
		// mismatch the socket is closed before SSLPeerUnverifiedException is thrown.
		sslSocket.startHandshake();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, sslSocket.getSession())) {
			sslSocket.close();
			throw new SSLPeerUnverifiedException("Hostname " + target + " not verified");
		}
		return connection_socket;
	}
}
