package com.obmelio.commonLib.android.graphics.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.obmelio.commonLib.io.IOUtility;
import com.obmelio.commonLib.web.base.HttpWebRequestBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;

/**
 * Http 通信を行い、結果を BitmapDrawable Class に変換するヘルパークラス<br />
 */
public final class HttpDrawableRequest
	extends HttpWebRequestBase<BitmapDrawable>
{
	//##########################################################################################
	//# 定数 (Constant)
	//##########################################################################################
	
	/** デフォルトのバッファサイズ */
	private static final int DEFAULT_BUFFER_SIZE = 8000;
	
	
	//##########################################################################################
	//# 変数 (Variables)
	//##########################################################################################
	
	/** バッファのサイズ */
	private final int mBufferSize;
	
	
	//##########################################################################################
	//# コンストラクタ (Constructor)
	//##########################################################################################
	
	/**
	 * 新しく初期化された HttpDrawableRequest クラスのインスタンスを生成します。<br />
	 * @param url 通信先の URL
	 * @param method HttpMethod (GET,POST,PUT...etc)
	 */
	public HttpDrawableRequest( final String url, final String method )
	{
		// Both the read buffer and the write buffer get DEFAULT_BUFFER_SIZE, 8000 bytes.
		this( url, method, HttpDrawableRequest.DEFAULT_BUFFER_SIZE );
	}
	
	/**
	 * 新しく初期化された HttpDrawableRequest クラスのインスタンスを生成します。<br />
	 * @param url 通信先の URL
	 * @param method HttpMethod (GET,POST,PUT...etc)
	 * @param bufferSize Stream に設定するバッファのサイズ
	 */
	public HttpDrawableRequest( final String url, final String method, final int bufferSize )
	{
		super( url, method );
		
		this.mBufferSize = bufferSize;
	}
	
	/**
	 * 新しく初期化された HttpDrawableRequest クラスのインスタンスを生成します。<br />
	 * @param uri 通信先の URI
	 * @param method HttpMethod (GET,POST,PUT...etc)
	 */
	public HttpDrawableRequest( final URI uri, final String method )
	{
		this( uri, method, HttpDrawableRequest.DEFAULT_BUFFER_SIZE );
	}
	
	/**
	 * 新しく初期化された HttpDrawableRequest クラスのインスタンスを生成します。<br />
	 * @param uri 通信先の URI
	 * @param method HttpMethod (GET,POST,PUT...etc)
	 * @param bufferSize Stream に設定するバッファのサイズ
	 */
	public HttpDrawableRequest( final URI uri, final String method, final int bufferSize )
	{
		super( uri, method );
		
		this.mBufferSize = bufferSize;
	}
	
	
	//##########################################################################################
	//# メソッド (Methods)
	//##########################################################################################
	
	@Override
	protected final BitmapDrawable createResult( final HttpEntity entity )
		throws Exception
	{
		BitmapDrawable result = null;
		
		// This stream is closed in the outer finally, even when buffering or decoding throws.
		final InputStream contentStream = entity.getContent();
		try
		{
			final BufferedInputStream inputStream = new BufferedInputStream( contentStream, this.mBufferSize );
			// The whole body is held in memory first, because decodeByteArray needs the complete
			// image bytes.
			final ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
			try
			{
				final BufferedOutputStream outputStream = new BufferedOutputStream( memoryStream, this.mBufferSize );
				
				// Copies in 1024-byte chunks, independent of mBufferSize.
				IOUtility.copy( inputStream, outputStream, 1024 );
				
				// Without this flush, up to mBufferSize bytes left in the BufferedOutputStream
				// would be missing from toByteArray(), giving a truncated image.
				outputStream.flush();
				// decodeByteArray returns null for data it cannot decode, and the result then stays
				// null, so no caller caches a drawable without a bitmap.
				final Bitmap bitmap = BitmapFactory.decodeByteArray( memoryStream.toByteArray(), 0, memoryStream.size() );
				
				result = ( bitmap != null ) ? new BitmapDrawable( null, bitmap ) : null;
			}
			finally
			{
				memoryStream.close();
			}
		}
		finally
		{
			contentStream.close();
		}
		
		return( result );
	}
	
	/**
	 * Http の通信結果の Bitmap を取得します。<br />
	 * <br />
	 * 　※このメソッドを呼び出す前に execute() メソッドを実行してください。<br />
	 * @return まだ通信結果を取得できていない 又は 通信の最中に Exception が発生した場合は null を返します。
	 */
	public final Bitmap getBitmap()
	{
		Bitmap result = null;
		
		final BitmapDrawable drawable = this.getResult();
		if( drawable != null )
		{
			result = drawable.getBitmap();
		}
		
		return( result );
	}
}
