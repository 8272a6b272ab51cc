/*
 * Runs SocketHelper against a loopback ServerSocket. setUp opens the server on a free port,
 * installs the recording error handler and starts the helper; tearDown shuts the helper down and
 * closes the server. Each test connects a TextHandler, accepts the peer on the server side and
 * checks data in both directions, cancellation or error delivery.
 */
package com.obmelio.commonLib.nio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketHelperTest {
	/**
	 * A minimal handler that reads at most 256 bytes per call, passes them to its receive handlers
	 * and writes with a plain channel write.
	 */
	static final class TextHandler extends SocketHandlerBase<SocketChannel> {
		boolean mFails;

		@Override
		protected ByteBuffer read(SocketChannel channel) throws IOException {
			ByteBuffer buffer = ByteBuffer.allocate(256);
			int length = channel.read(buffer);
			buffer.flip();
			// flip makes the bytes just read readable. Reading 0 bytes, or -1 once the peer has
			// closed, yields null instead of a buffer.
			return length > 0 ? buffer : null;
		}

		@Override
		protected void responseReadData(ByteBuffer data) {
			// With mFails set, every received chunk throws, and the test expects that to reach
			// handleChannelException.
			if (mFails) {
				throw new IllegalStateException("handler failed");
			}
			onReceive(data);
		}

		@Override
		protected int write(SocketChannel channel, ByteBuffer data) throws IOException {
			return channel.write(data);
		}
	}

	static final class ErrorRecorder implements ISelectorErrorHandler {
		final BlockingQueue<Exception> mChannelErrors = new LinkedBlockingQueue<>();

		public void handleRegisterException(Exception ex) {}

		public void handleReleaseSelectorException(Exception ex) {}

		/**
		 * Returns false, and the failing-handler test then sees the connection closed, its peer
		 * read returning -1.
		 */
		public boolean handleChannelException(Exception ex) {
			mChannelErrors.add(ex);
			return false;
		}

		public void handleException(Exception ex) {}

		public void handleSelectException(Exception ex) {}

		public void handleDeregisterException(IOException ex) {}
	}

	private final ErrorRecorder mErrors = new ErrorRecorder();
	private ServerSocket mServer;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port, with a backlog of 5, on loopback only. The accept timeout
		// fails a test within 5 seconds when no connection arrives.
		mServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		mServer.setSoTimeout(5000);
		assertTrue(SocketHelper.setErrorHandler(mErrors));
		assertTrue(SocketHelper.start());
	}

	@After
	public void tearDown() throws Exception {
		SocketHelper.shutdown();
		mServer.close();
	}

	private SocketHelper.ConnectionInfo connect(TextHandler handler) {
		// Always registers for reads, with 2000 as the connect timeout.
		return SocketHelper.connectSocket("127.0.0.1", mServer.getLocalPort(), SelectionKey.OP_READ, 2000, handler);
	}

	private static String text(ByteBuffer data) {
		return data == null ? null : StandardCharsets.UTF_8.decode(data).toString();
	}

	/**
	 * Loops because one read can return fewer bytes than asked for; at end of stream it returns
	 * what arrived.
	 */
	private static String readPeer(Socket peer, int length) throws IOException {
		byte[] data = new byte[length];
		int read = 0;
		while (read < length) {
			int n = peer.getInputStream().read(data, read, length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		return new String(data, 0, read, StandardCharsets.UTF_8);
	}

	@Test
	public void connectWriteReceiveAndCancel() throws Exception {
		TextHandler handler = new TextHandler();
		BlockingQueue<ByteBuffer> received = new LinkedBlockingQueue<>();
		assertTrue(handler.addReceiveHandler(received::add));

		SocketHelper.ConnectionInfo info = connect(handler);
		assertTrue(info.isSuccess());
		assertNotNull(info.getChannelKey());
		// The client speaks first, while the selector may not have registered the channel yet.
		SocketHelper.writeSocket(info.getChannelKey(), ByteBuffer.wrap("hello;".getBytes(StandardCharsets.UTF_8)));
		SocketHelper.writeSocket(info.getChannelKey(), ByteBuffer.wrap("world;".getBytes(StandardCharsets.UTF_8)));
		try (Socket peer = mServer.accept()) {
			peer.setSoTimeout(5000);
			// Both writes arrive in order as 12 bytes.
			assertEquals("hello;world;", readPeer(peer, 12));

			peer.getOutputStream().write("ping".getBytes(StandardCharsets.UTF_8));
			assertEquals("ping", text(received.poll(5, TimeUnit.SECONDS)));

			SocketHelper.cancelSocket(info.getChannelKey());
			// Cancelling closes the channel, so the peer reads end of stream.
			assertEquals(-1, peer.getInputStream().read());
		}
		// The first shutdown stops the selector thread, and a second one has nothing to stop;
		// tearDown's later call ignores the result.
		assertTrue(SocketHelper.shutdown());
		assertFalse(SelectableThread.getInstance().isAlive());
		assertFalse(SocketHelper.shutdown());
	}

	@Test
	public void cancelRightAfterConnectClosesTheConnection() throws Exception {
		// Cancels before the selector may have taken up the connection; the peer must still see it
		// closed.
		SocketHelper.cancelSocket(connect(new TextHandler()).getChannelKey());
		try (Socket peer = mServer.accept()) {
			peer.setSoTimeout(5000);
			assertEquals(-1, peer.getInputStream().read());
		}
	}

	@Test
	public void failingHandlerReachesTheErrorHandlerAndIsDropped() throws Exception {
		TextHandler handler = new TextHandler();
		handler.mFails = true;
		assertTrue(connect(handler).isSuccess());
		try (Socket peer = mServer.accept()) {
			peer.setSoTimeout(5000);
			peer.getOutputStream().write(1);
			Exception error = mErrors.mChannelErrors.poll(5, TimeUnit.SECONDS);
			assertTrue(error instanceof IllegalStateException);
			assertEquals(-1, peer.getInputStream().read());
		}
	}

	@Test
	public void connectionRulesAndHandlerSets() throws Exception {
		// Binds and closes a server to get a port with no listener, so the connect is refused and
		// gives no key.
		int closedPort;
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = closed.getLocalPort();
		}
		SocketHelper.ConnectionInfo refused = SocketHelper.connectSocket("127.0.0.1", closedPort,
				SelectionKey.OP_READ, 2000, new TextHandler());
		assertFalse(refused.isSuccess());
		assertNull(refused.getChannelKey());

		// A null error handler is refused, and a write to a key that names no connection does not
		// throw.
		assertFalse(SocketHelper.setErrorHandler(null));
		SocketHelper.writeSocket("unknown", ByteBuffer.allocate(1));

		TextHandler handler = new TextHandler();
		SocketHandlerBase.IReceiveHandler receiver = data -> {};
		assertTrue(handler.addReceiveHandler(receiver));
		assertFalse(handler.addReceiveHandler(receiver));
		assertTrue(handler.removeReceiveHandler(receiver));
		assertFalse(handler.removeReceiveHandler(receiver));
		// Autoboxing makes this the same as asserting false.
		assertSame(Boolean.FALSE, handler.addReceiveHandler(null));
	}
}
