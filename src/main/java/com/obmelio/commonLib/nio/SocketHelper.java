/*
 * Static facade over the SelectableThread singleton: it starts and stops the selector loop, opens
 * TCP connections and registers them, and routes outgoing data to a registered channel by its
 * string key. connectSocket returns a ConnectionInfo whose key is then passed to writeSocket and
 * cancelSocket. Data only reaches the socket while the selector thread is running, because
 * writeSocket just queues it and sets write interest.
 */
package com.obmelio.commonLib.nio;

import com.obmelio.commonLib.android.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/**
 * java.nio.channels.Selectorの実装を隠蔽するためのクラス。
 * このクラスを通して単純なSocketの通信が行えます。
 */
public final class SocketHelper {


    private static final String CLS_NM = SocketHelper.class.getSimpleName();


	/**
	 * インスタンス化させないためのコンストラクタ。
	 */
	private SocketHelper() {
		return;
	}


    /**
     * 指定のチャンネル情報に対する通信を停止するメソッド。
     *
     * @param channelKey
     * 			チャンネル情報のキー
     */
    public static final void cancelSocket(final String channelKey) {
        SelectableThread selector = SelectableThread.getInstance();
        selector.deregister(channelKey);
    }


    /**
     * 接続を行う。
     * selectorOptionの詳細は"java.nio.channels.SelectionKey"内のstatic変数を参照。
     *
     * @param address
     * @param port
     * @param selectorOption
     * @param tryCount
     * @param timeout
     * @param handler
     * @return
     */
    public static final ConnectionInfo connectSocket(
    		final String address, final int port, final int selectorOption, final int tryCount,
    		final int timeout, final ISocketHandler handler) {
    	ConnectionInfo result = null;
		// The constructor throws CommonRuntimeException for a try count below 1 or a negative
		// timeout. This is not an IOException, so it escapes this method instead of being logged.
		TcpSocketChannel channel = new TcpSocketChannel(address, port, tryCount, timeout, handler);
		boolean connectFlag = false;
		String connectionKey = null;
		try {
			channel.connect();
			// The connection state is read before registration, so an IOException from
			// registerChannel still yields success true with a null key.
			connectFlag = channel.isConnected();
			if (connectFlag) {
				SelectableThread selector = SelectableThread.getInstance();
				// selectorOption is the SelectionKey interest set. For a TCP channel, OP_ACCEPT
				// and OP_CONNECT are stripped by its getRevisedOps.
				connectionKey = selector.registerChannel(channel, selectorOption);
			}
		}
		catch (IOException e) {
			// IO failures are only logged; the caller detects them through isSuccess and a null
			// key.
			Logger.w(CLS_NM, e);
		}
		result = new ConnectionInfo(connectionKey, connectFlag);
    	return result;
    }


	/**
	 * 接続を行う。
	 * selectorOptionの詳細は"java.nio.channels.SelectionKey"内のstatic変数を参照。
     *
     * @param address
     * @param port
     * @param selectorOption
     * @param timeout
     * @param handler
	 * @return
	 */
	public static final ConnectionInfo connectSocket(
			final String address, final int port, final int selectorOption, final int timeout, final ISocketHandler handler) {
		// Tries the connection exactly once.
		return connectSocket(address, port, selectorOption, 1, timeout, handler);
	}


	/**
	 * チャンネル情報のキーを渡すと、そのチャンネル情報に合ったハンドラーが返される。
	 * 
	 * @param channelKey
	 * 			チャンネル情報のキー
	 * @return
	 */
	private static final ISocketHandler getSocketHandler(final String channelKey) {
		ChannelBase<? extends SelectableChannel> channelBase = SelectableThread.getInstance().getChannel(channelKey);
		// An unknown key gives a null channel and therefore a null handler.
		return channelBase == null ? null : channelBase.getSocketHandler();
	}
	
	
	/**
	 * エラーハンドラーを設定できるメソッド。
	 * 
	 * @param errorHandler
	 * 			エラーハンドラー
	 */
	public static final boolean setErrorHandler(final ISelectorErrorHandler errorHandler) {
		SelectableThread selector = SelectableThread.getInstance();
		return selector.setErrorHandler(errorHandler);
	}


    /**
     * {@link java.nio.channels.Selector#select()}を停止させるメソッド。
     * 
     * @return
     * 			Threadの停止要求成功ならtrue。失敗ならfalse。
     */
    public static final boolean shutdown() {
    	SelectableThread selector = SelectableThread.getInstance();
    	return selector.shutdown();
    }


    /**
     * {@link java.nio.channels.Selector#select()}を開始させるメソッド。
     * Threadが実行状態の時はtrue。
     * 
     * @return
     * 		Threadの実行状態
     */
    public static final boolean start() {
    	SelectableThread selector = SelectableThread.getInstance();
    	return selector.start();
    }


    /**
     * 対になるソケットに書き込みするデータを渡すメソッド。
     * 送信データをハンドラーのキューに追加し、SelectionKeyにOP_WRITEを設定する。
     * 
     * @param channelKey
     * 			チャンネル情報のキー
     * @param data
     * 			書き込むデータ
     */
    public static final void writeSocket(
    		final String channelKey, final ByteBuffer data) {
    	ISocketHandler handler = getSocketHandler(channelKey);
    	// instanceof is false for null, so an unknown key or a handler of another type silently
    	// drops the data and leaves the interest ops unchanged.
    	if (handler instanceof SocketHandlerBase<?>) {
    		// 送信データをリストに追加する(この処理はノンブロッキング)
			((SocketHandlerBase<?>)handler).addWriteBuffer(data);
			// SelectorにOP_WRITEを設定する
			SelectableThread selector = SelectableThread.getInstance();
    		// Data is queued before OP_WRITE is set, so the selector finds it when the channel
    		// becomes writable. With null data nothing is queued, and the first write pass clears
    		// OP_WRITE again if the finish flag is true.
    		selector.changeOps(channelKey, true, SelectionKey.OP_WRITE);
    	}
    }
    
    
    /**
     * 接続情報保持クラス
     *
     * コネクションのIDと接続の成功/失敗を保持する。
     */
    public static final class ConnectionInfo {


    	/**
    	 * コネクションのID
    	 */
    	private final String mChannelKey;


    	/**
    	 * 接続の成功/失敗
    	 */
    	private final boolean mIsSuccess;


    	/**
    	 * コンストラクタ
    	 *
    	 * @param channelKey
    	 * 			コネクションのID
    	 * @param isSuccess
    	 * 			接続の成功/失敗
    	 */
    	public ConnectionInfo(final String channelKey, final boolean isSuccess) {
    		// Immutable pair built once per connectSocket call; a failed connect holds a null key.
    		mChannelKey = channelKey;
    		mIsSuccess = isSuccess;
    	}


    	/**
    	 * コネクションのIDを返す
    	 *
    	 * @return
    	 * 			コネクションのID
    	 */
    	public final String getChannelKey() {
    		return mChannelKey;
    	}


    	/**
    	 * 接続の成功/失敗を返す
    	 *
    	 * @return
    	 * 			接続の成功/失敗
    	 */
    	public final boolean isSuccess() {
    		return mIsSuccess;
    	}
    }


}
