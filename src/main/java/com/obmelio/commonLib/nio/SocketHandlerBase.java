/*
 * Base for non-blocking channel handlers: a selector thread calls handle() with a ready channel,
 * which finishes a pending connect, then reads, then writes. Reads go through the onPreRead, read
 * and onPostRead hooks, and any non-null result is passed to responseReadData. Writes drain a
 * thread-safe queue that other threads fill through addWriteBuffer. Each selection writes one
 * buffer, and write interest is dropped once the queue is empty and the finish flag is true.
 * Receive listeners are kept in a concurrent map and fed by onReceive.
 */
package com.obmelio.commonLib.nio;

import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.mutable.MutableInt;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SocketChannelを扱う際の基本クラス。
 *
 * @param <TChannel>
 * 			このクラスで扱う"SelectableChannel"
 */
public abstract class SocketHandlerBase<TChannel extends SelectableChannel> implements ISocketHandler {
	
	
	
	// 以下から型の名前がこのクラス名だと都合が悪くなるので
	// ログに使うクラス名をここで持っておく
	protected final String mClassName;
	
	
	/**
	 * Each handler is stored as both key and value, so the map works as a concurrent set: a
	 * duplicate add is refused and removal must match the same instance.
	 */
	private final ConcurrentHashMap<IReceiveHandler, IReceiveHandler> mReceiveHandlers;
	/**
	 * 送信データを持っておくバッファ。
	 * 送信するデータの有無は、SelectionKeyの操作設定で決める。
	 */
	private final ConcurrentLinkedQueue<ByteBuffer> mWriteBufferQueue;
	
	
	/**
	 * Gates the removal of OP_WRITE interest: while false, writeMain keeps write interest even
	 * with an empty queue.
	 */
	private final AtomicBoolean mIsWriteFinish;
	
	
	/**
	 * コンストラクタ。
	 * フィールドの初期化のみ行う。
	 */
	public SocketHandlerBase() {
		mClassName = getClass().getSimpleName();
		mReceiveHandlers = new ConcurrentHashMap<IReceiveHandler, IReceiveHandler>();
		mWriteBufferQueue = new ConcurrentLinkedQueue<ByteBuffer>();
		// Starting as true means write interest is dropped as soon as the queue first runs dry,
		// unless a caller sets it to false.
		mIsWriteFinish = new AtomicBoolean(true);
	}
	
	
	/**
	 * 受信ハンドラーを追加する。
	 * 
	 * @param handler
	 * 			ハンドラー
	 * @return
	 * 			受信ハンドラーリストに正常に追加されたらtrue。失敗ならfalse。
	 */
	public final boolean addReceiveHandler(final IReceiveHandler handler) {
		boolean result = false;
		if (handler != null) {
			// putIfAbsent returns null only when no equal handler was present, so adding the same
			// handler twice yields true and then false.
			result =  mReceiveHandlers.putIfAbsent(handler, handler) == null;
		}
		return result;
	}
	
	
	/**
	 * 書き込みデータを渡す。
	 * 
	 * @param data
	 * 			書き込むByteBuffer。
	 * 			nullは無視される。
	 */
	public final void addWriteBuffer(final ByteBuffer data) {
		if (data != null && mWriteBufferQueue != null) {
			// Delegates to the overridable hook so subclasses can change how data is queued; null
			// data is dropped here and never reaches the hook.
			onAddWriteBuffer(data, mWriteBufferQueue);
		}
	}
	
	
	/**
	 * SocketChannel生成時のコネクトのインターバルを取得するメソッド。
	 * 
	 * @return
	 */
	protected int getConnectIntervalMillis() {
		// 1000ミリ秒 -> 1秒
		return 1000;
	}
	
	
	/**
	 * SocketChannel生成時のコネクトの試行回数を取得するメソッド。
	 * 
	 * @return
	 */
	protected int getConnectTryCount() {
		// 試行回数1回(コネクトを1回だけ試す)
		return 1;
	}
	
	
	/**
	 * 接続・受信・送信の処理を行う。
	 * 
	 * @param handler
	 * 			実際に処理を行うSelectableChannelを持っているチャンネル情報。
	 */
	@Override
	public final void handle(final ChannelBase<? extends SelectableChannel> handler) throws ClosedChannelException, IOException {
		// isValid is checked again before each step because a step can invalidate the key. For
		// example, a read that hits end of stream and cancels it stops the write step from
		// running.
		if (handler.isValid() && handler.isConnectable()) {
			connectMain(handler);
		}
		if (handler.isValid() && handler.isReadable()) {
			readMain(handler);
		}
		if (handler.isValid() && handler.isWritable()) {
			writeMain(handler);
		}
	}
	
	
	/**
	 * {@link #addWriteBuffer(ByteBuffer)}のオーバーライド用メソッド。
	 * 
	 * @param data
	 * 			書き込むByteBuffer。
	 * 			nullチェックは行われないため、内部で実装する場合は注意する事。
	 * @param writeBufferQueue
	 * 			チャンネルが持っている、送信データのキュー。
	 */
	protected void onAddWriteBuffer(ByteBuffer data, ConcurrentLinkedQueue<ByteBuffer> writeBufferQueue) {
		// The default appends to the tail, so buffers are written in the order they were added.
		writeBufferQueue.add(data);
	}
	
	
	/**
	 * {@link #read(SelectableChannel)}メソッドの終了後に呼ばれるメソッド。
	 * サブクラス側でオーバーライドして、処理を実装する。
	 *
	 * @param channel
	 * 			chKeyが持つChannel。
	 */
	protected void onPostRead(final TChannel channel) throws ClosedChannelException, IOException {
		return;
	}
	
	
	/**
	 * {@link #write(SelectableChannel, ByteBuffer)}メソッドの終了後に呼ばれるメソッド。
	 * サブクラス側でオーバーライドして、処理を実装する。
	 * 
	 * @param channel
	 * 			chKeyが持つChannel。
	 */
	protected void onPostWrite(final TChannel channel) throws ClosedChannelException, IOException {
		return;
	}
	
	
	/**
	 * {@link #read(SelectableChannel)}メソッドの開始前に呼ばれるメソッド。
	 * サブクラス側でオーバーライドして、処理を実装する。
	 * 
	 * @param channel
	 * 			chKeyが持つChannel。
	 * @return
	 * 			呼び出し先の処理を続けるならtrue。
	 * 			中断するならfalse。
	 */
	protected boolean onPreRead(final TChannel channel) throws ClosedChannelException, IOException {
		boolean result = channel != null;
		return result;
	}
	
	
	/**
	 * {@link #write(SelectableChannel, ByteBuffer)}メソッドの開始前に呼ばれるメソッド。
	 * サブクラス側でオーバーライドして、処理を実装する。
	 * 
	 * @param channel
	 * 			chKeyが持つChannel。
	 * @return
     *			呼び出し先の処理を続けるならtrue。
	 * 			中断するならfalse。
	 */
	protected boolean onPreWrite(final TChannel channel) throws ClosedChannelException, IOException {
		boolean result = channel != null;
		return result;
	}
	
	
	/**
	 * 受信ハンドラーが設定されている場合、受信データを渡す。
	 * 
	 * @param data
	 * 			受信データ
	 */
	protected final void onReceive(final ByteBuffer data) {
		// Iterating over the values of a ConcurrentHashMap does not throw if handlers are added or
		// removed during delivery; such changes may or may not be seen in this pass.
		Iterator<IReceiveHandler> ite = mReceiveHandlers.values().iterator();
		while (ite.hasNext()) {
			IReceiveHandler handler = ite.next();
			if (handler == null) {
				ite.remove();
				continue;
			}
			handler.onReceive(data);
		}
	}
	
	
	/**
	 * SelectionKeyに動作設定が「受信」だと判断されたら実行される
	 * メインのメソッド。
	 * 
	 * @param channel
	 * 			chKeyが持っているSelectableChannelのキャスト後
	 * @return
	 * 			受取ったデータのByteBuffer。
	 * 			nullを返すとresponseReadDataは呼ばれない。
	 */
	protected abstract ByteBuffer read(final TChannel channel) throws ClosedChannelException, IOException;


	/**
	 * 受信ハンドラーを削除する。
	 * 
	 * @param handler
	 * 			ハンドラー
	 * @return
	 * 			受信ハンドラーリストから正常に削除されたらtrue。失敗ならfalse。
	 */
	public final boolean removeReceiveHandler(final IReceiveHandler handler) {
		boolean result = false;
		if (handler != null) {
			// Two-argument remove succeeds only if the handler is currently mapped to itself, so
			// it returns false for a handler that was never added.
			result =  mReceiveHandlers.remove(handler, handler);
		}
		return result;
	}


	protected abstract void responseReadData(final ByteBuffer data);


	/**
	 * Can be called from any thread; the atomic makes the new value visible to the selector thread
	 * on its next write pass.
	 */
	public final void setIsWriteFinish(final boolean isFinish) {
		mIsWriteFinish.set(isFinish);
	}


	/**
	 * SelectionKeyに動作設定が「書き込み」だと判断されたら実行される
	 * メインのメソッド。
	 *
	 * @param channel
	 * 			chKeyが持っているSelectableChannelのキャスト後
	 */
	protected abstract int write(final TChannel channel, final ByteBuffer data)
			throws ClosedChannelException, IOException;


	private final void connectMain(final ChannelBase<? extends SelectableChannel> handler)
			throws ClosedChannelException, IOException {
		// 接続準備が完了しているかの確認のみ行う。
		boolean result = handler.finishConnect(getConnectTryCount(), getConnectIntervalMillis());
		Logger.v(mClassName, "finishConnect in Selector. result = " + result);
		if (result) {
			MutableInt updateOps = new MutableInt();
			// The false and OP_CONNECT arguments go to tryInterestOps, which writes the resulting
			// ops into updateOps. Those ops are applied only if it returns true, and only after
			// finishConnect reported success.
			if (handler.tryInterestOps(false, SelectionKey.OP_CONNECT, updateOps)) {
				handler.interestOps(updateOps.getValue());
			}
		}
	}


	@SuppressWarnings("unchecked")
	private final void readMain(final ChannelBase<? extends SelectableChannel> handler)
			throws ClosedChannelException, IOException {
		SelectableChannel ch = handler.getChannel();
		// The channel cast is unchecked, so a channel of the wrong type fails only inside the
		// subclass method. onPostRead runs only when onPreRead allowed the read, even if read
		// returned null.
		if (onPreRead((TChannel)ch)) {
			ByteBuffer data = read((TChannel)ch);
			if (data != null) {
				// データが取れている場合、サブクラスに通知
				responseReadData(data);
			}
			onPostRead((TChannel)ch);
		}
	}


	@SuppressWarnings("unchecked")
	private final void writeMain(final ChannelBase<? extends SelectableChannel> handler)
			throws ClosedChannelException, IOException {
		SelectableChannel ch = handler.getChannel();
		if (onPreWrite((TChannel)ch)) {
			// ここではwrite()を1回のみ呼ぶに留める。
			ByteBuffer data = mWriteBufferQueue.poll();
			// Only one buffer is written per selection. Remaining buffers wait for the next
			// writable event, which keeps one channel from holding the selector thread.
			if (data != null) {
				write((TChannel)ch, data);
			}

			// peek rather than poll, so the next buffer stays queued while deciding whether write
			// interest is still needed.
			data = mWriteBufferQueue.peek();
			// Example: with two queued buffers, the first pass writes one and keeps OP_WRITE
			// because peek is non-null. The second pass writes the other and drops OP_WRITE if the
			// flag is true.
			if (mIsWriteFinish.get() && data == null) {
				// 書き込みするデータがなくなったら書き込み対象リストから削除する
				MutableInt updateOps = new MutableInt();
				if (handler.tryInterestOps(false, SelectionKey.OP_WRITE, updateOps)) {
					handler.interestOps(updateOps.getValue());
				}
			}
			// onPostWrite runs after every allowed pass, whether or not a buffer was written or
			// interest was changed.
			onPostWrite((TChannel)ch);
		}
	}


	/**
	 * 受信ハンドラーインターフェース
	 */
	public static interface IReceiveHandler {
		/**
		 * 受信データを受け取れるメソッド。
		 * 
		 * @param data
		 * 			受信データ
		 */
		void onReceive(ByteBuffer data);
	}
	
	
}
