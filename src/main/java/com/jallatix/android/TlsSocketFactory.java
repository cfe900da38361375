/*
 * Supplies TLS sockets to Apache HttpClient as a LayeredSocketFactory, using one SSLContext that
 * is created on first use and then reused. Each method that connects or layers a socket passes it
 * through verifyHostname. That method checks the host name against the server certificate with the
 * browser-compatible verifier. On a mismatch it closes the socket before rethrowing.
 */
package com.jallatix.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class TlsSocketFactory implements LayeredSocketFactory
{
	private SSLContext	sslContext	= null;

	private static SSLContext createTlsContext()
	{
		SSLContext sslContext = null;
		try
		{
			sslContext = SSLContext.getInstance("TLS");
			// default trust managers: server certificates are verified
			sslContext.init(null, null, new SecureRandom());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (KeyManagementException e)
		{
			e.printStackTrace();
		}
		// Returns null if TLS is unavailable or initialisation fails; the exception is only
		// printed.
		return sslContext;
	}

	private static Socket verifyHostname(Socket socket, String host)
			throws IOException
	{
		try
		{
			SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(
					host, (SSLSocket) socket);
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
		return socket;
	}

	private SSLContext getSslContext()
	{
		// A null result from createTlsContext is not kept as a failure, so the next call tries to
		// create the context again.
		if (sslContext == null)
		{
			sslContext = createTlsContext();
		}
		return sslContext;

	}

	@Override
	public final Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddr, int localPort, HttpParams params)
			throws IOException, UnknownHostException,
			ConnectTimeoutException
	{
		if (params == null)
		{
			throw new IllegalArgumentException(
					"Parameters may not be null");
		}
		int connectionTimeout = HttpConnectionParams
				.getConnectionTimeout(params);
		SocketFactory socketfactory = getSslContext()
				.getSocketFactory();
		// A timeout of 0 uses the factory's connecting createSocket with no limit. Any other value
		// creates an unconnected socket, binds the local address and connects with that timeout in
		// milliseconds; for example, 5000 gives up with an exception after five seconds.
		if (connectionTimeout == 0)
		{
			return verifyHostname(socketfactory.createSocket(host, port,
					localAddr, localPort), host);
		}
		else
		{
			Socket tSocket = socketfactory.createSocket();
			InetSocketAddress tInetSocketAddress1 = new InetSocketAddress(
					localAddr, localPort);
			InetSocketAddress tInetSocketAddress2 = new InetSocketAddress(
					host, port);
			tSocket.bind(tInetSocketAddress1);
			tSocket.connect(tInetSocketAddress2, connectionTimeout);
			return verifyHostname(tSocket, host);
		}
	}

	@Override
	public final Socket createSocket() throws IOException
	{
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public final boolean isSecure(Socket socket)
			throws IllegalArgumentException
	{
		if (socket == null)
			throw new IllegalArgumentException(
					"Socket may not be null");
		if (!(socket instanceof SSLSocket))
			throw new IllegalArgumentException(
					"Socket not created by this factory");
		// Any open SSLSocket counts as secure, including one this factory did not create.
		if (socket.isClosed())
			throw new IllegalArgumentException("Socket is closed");
		return true;
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException
	{
		// Layers TLS over an already connected socket, such as one tunnelled through a proxy;
		// autoClose decides whether closing the TLS socket also closes the socket beneath it.
		return verifyHostname(getSslContext().getSocketFactory()
				.createSocket(socket, host, port, autoClose), host);
	}
}
