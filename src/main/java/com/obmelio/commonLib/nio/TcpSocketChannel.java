/*
 * Opens a TCP SocketChannel with a blocking connect, retried on timeout. It then switches the
 * channel to non-blocking mode so that a selector can take it over. The selector side calls
 * finishConnect to settle a connection that is still pending, and getRevisedOps strips the
 * interest bits a connected TCP socket should not register.
 */
package com.obmelio.commonLib.nio;

import com.obmelio.commonLib.Utility;
import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.exception.CommonRuntimeException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;

/**
 * java.nio.channels.SocketChannelの接続をこのクラス経由で行う。
 */
final class TcpSocketChannel extends ChannelBase<SocketChannel> {


    /**
     * IPアドレス
     */
    private final String mAddress;


    /**
     * ポート番号
     */
    private final int mPort;


    /**
     * 接続試行回数
     */
    private final int mTryCount;
    
    
    /**
     * 接続タイムアウト時間
     */
    private final int mTimeout;


    /**
     * コンストラクタ
     *
     * @param address
     * 			IPアドレス
     * @param port
     * 			ポート番号
     * @param tryCount
     * 			接続試行回数
     * @param timeout
     * 			接続タイムアウト時間
     * @param socketHandler
     * 			ソケットハンドラー
     */
	TcpSocketChannel(final String address, final int port, final int tryCount, final int timeout, final ISocketHandler socketHandler) {
		super(socketHandler);
		// Requires at least one attempt and a non-negative timeout; by the Socket API, a timeout
		// of 0 waits without limit.
		if (tryCount <= 0) {
			throw new CommonRuntimeException(new IllegalArgumentException("try count must be more than 1."));
		}
		if (timeout < 0) {
			throw new CommonRuntimeException(new IllegalArgumentException("timeout must be more than 0."));
		}
		mAddress = address;
		mPort = port;
		mTryCount = tryCount;
		mTimeout = timeout;
		return;
    }


	@Override
	protected final void doConnect() throws IOException {
		// The host is resolved once before the loop, so an unknown host fails immediately as an
		// IOException with no retries.
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(mAddress), mPort);
		SocketChannel ch = null;
		// A new channel is opened on each attempt. Only a timeout is retried; any other
		// IOException from connect propagates at once.
		for (int i = 1; i <= mTryCount; i++) {
			Logger.v(mClassName, "connect count = " + i);
			// チャンネルを初期化する
			ch = openChannel();
			if (ch == null) {
				Logger.w(mClassName, "doConnect() end, because channel object is null.");
				break;
			}
			// SocketChannelからSocketを取得する。
			Socket socket = ch.socket();
			// 接続の確認
			try {
				// The channel is still in blocking mode here, so this call waits up to mTimeout
				// milliseconds. Example: with 3 tries, two timeouts followed by a success exits on
				// the third attempt.
				socket.connect(address, mTimeout);
				break;
			}
			catch (SocketTimeoutException e) {
				Logger.w(mClassName, "connect failed.", e);
				// On the last attempt the timeout is rethrown, so doConnect never returns normally
				// after timing out on every attempt.
				if (i == mTryCount) {
					throw e;
				}
			}
		}
		// The channel is left non-blocking only after the loop, so that selector-based reads and
		// writes do not block.
		if (ch != null) {
			// 接続関連の処理はSelectorに委ねるため、ノンブロッキングに切り替えておく。
			ch.configureBlocking(false);
		}
	}


	@Override
	final boolean finishConnect(final int tryCount, final int interval) throws IOException {
		SocketChannel ch = getChannel();
		boolean result = false;
		if (ch == null) {
			result = false;
		}
		else {
			// An already connected channel returns true without entering the retry loop.
			result = ch.isConnected();
			if (result == false) {
				// Example with a try count of 1 and an interval of 1000: finishConnect is called
				// once, and if the connection is still pending the method sleeps one second and
				// returns false. Exceptions are retried until the last attempt, where they are
				// rethrown.
				for (int i = 1; i <= tryCount; i++) {
					try {
						Logger.v(mClassName, "finishConnect count = " + i);
						result = ch.finishConnect();
						// 保留中じゃなくなったらループを抜ける
						if (ch.isConnectionPending() == false) {
							break;
						}
					}
					catch (IOException e) {
						Logger.w(mClassName, "finishConnect failed.", e);
						if (i == tryCount) {
							throw e;
						}
					}
					// インターバルの時間までスリープ
					Utility.sleep(interval);
				}
			}
			Logger.v(mClassName, "finishConnect result = " + result);
		}
		return result;
	}


	/**
	 * TCPで接続する場合、OP_ACCEPTとOP_CONNECTは無効。
	 */
    @Override
	protected final int getRevisedOps(final int ops) {
		// Example: OP_READ | OP_CONNECT, which is 1 | 8 = 9, becomes 1; OP_WRITE (4) passes
		// through unchanged.
		return ops & ~SelectionKey.OP_ACCEPT & ~SelectionKey.OP_CONNECT;
	}


    @Override
    final boolean isConnected() {
    	SocketChannel ch = getChannel();
    	return ch == null ? false : ch.isConnected();
    }


	@Override
	protected final SocketChannel onOpenChannel() throws IOException {
		// Channels opened by the default provider start in blocking mode, which is what
		// doConnect's timed connect relies on.
		return SelectorProvider.provider().openSocketChannel();
	}


}
