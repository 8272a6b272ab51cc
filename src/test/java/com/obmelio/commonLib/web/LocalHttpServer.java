/*
 * Starts a JDK HttpServer when built and adds one handler per serve() call; each handler reads the
 * whole request body, records the request, waits on the gate and then sends the fixed status and
 * body.
 */
package com.obmelio.commonLib.web;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP peer for the tests on the loopback address and a free port: it serves the bodies given
 * to serve() and records each request as "METHOD /path body".
 */
public final class LocalHttpServer implements AutoCloseable {
	public final List<String> mRequests = new CopyOnWriteArrayList<>();
	private final HttpServer mServer;
	/** Each response waits until this is counted down. */
	private final CountDownLatch mGate;

	public LocalHttpServer() throws IOException {
		// A latch at zero lets every await return at once, so responses are never held.
		this(new CountDownLatch(0));
	}

	public LocalHttpServer(CountDownLatch release) throws IOException {
		// Port 0 lets the system choose a free port.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.start();
		mGate = release;
	}

	public String serve(String path, int status, byte[] body) {
		mServer.createContext(path, exchange -> {
			byte[] request;
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				request = out.toByteArray();
			}
			mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ new String(request, StandardCharsets.ISO_8859_1));
			try {
				// The await result is ignored, so after 10 seconds the response goes out even if
				// the gate is still closed.
				mGate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			// In HttpServer a length of 0 would mean a chunked reply, so an empty body is sent as
			// -1, meaning no body.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		mServer.stop(0);
	}
}
