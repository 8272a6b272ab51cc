package com.obmelio.commonLib.android.graphics;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obmelio.commonLib.StringUtility;
import com.obmelio.commonLib.android.graphics.web.HttpDrawableRequest;
import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.caching.SoftCache;

/**
 * グラフィック用のユーティリティクラス<br />
 */
public final class GraphicsUtility
{
	//##########################################################################################
	//# 変数 (Variables)
	//##########################################################################################
	
	/** クラス名 */
	private static final String CLS_NM = GraphicsUtility.class.getSimpleName();
	/** Drawable のキャッシュ */
	private static final SoftCache<String,Drawable> sDrawableCache = new SoftCache<String,Drawable>();
	/** Bitmap のキャッシュ */
	private static final SoftCache<String,Bitmap> sBitmapCache = new SoftCache<String,Bitmap>();
	
	
	//##########################################################################################
	//# コンストラクタ (Constructor)
	//##########################################################################################
	
	/**
	 * 新しく初期化された GraphicsUtility クラスのインスタンスを生成します。<br />
	 */
	private GraphicsUtility()
	{
	}
	
	
	//##########################################################################################
	//# メソッド (Methods)
	//##########################################################################################
	
	/**
	 * Http(GET)を介してリクエストした Bitmap をキャッシュ管理し、 GraphicsUtility クラス のインスタンス変数に保持して、管理し続けます。<br />
	 * @param url リクエストする URL
	 * @return 指定した引数の値が null または空の場合は null を返します。
	 */
	public static final Bitmap getHttpCacheBitmap( final String url )
	{
		// Shorthand for the GET overload. The caching rules are described there.
		return( GraphicsUtility.getHttpCacheBitmap( url, "GET" ) );
	}
	
	/**
	 * Http を介してリクエストした Bitmap をキャッシュ管理し、 GraphicsUtility クラス のインスタンス変数に保持して、管理し続けます。<br />
	 * @param url リクエストする URL
	 * @param method Http Method (GET,POST...etc)
	 * @return 指定した引数の値が null または空の場合は null を返します。
	 */
	public static final Bitmap getHttpCacheBitmap( final String url, final String method )
	{
		Bitmap result = null;
		
		// A null or whitespace-only URL returns null without touching the cache or the network.
		if( !StringUtility.isNullOrWhiteSpace( url ) )
		{
			// The cache key is the URL alone, so a hit is returned whatever method is passed.
			// Bitmaps and Drawables are kept in separate caches, so asking for both forms of one
			// URL downloads it twice.
			result = GraphicsUtility.getSoftBitmap( url );
			if( result != null ){ /* no op */ }
			else
			{
				final HttpDrawableRequest request = new HttpDrawableRequest( url, method );
				request.execute();
				// This is read right after execute(). It is null when the fetch failed or the data
				// did not decode.
				result = request.getBitmap();
				
				if( result != null ){ /* no op */ }
				else
				{
					Logger.w( CLS_NM, "getHttpCacheBitmap(): Http Bitmap is null. url = " + url );
				}
				// The result is passed to the cache even when null. Only the warning above marks
				// that case.
				GraphicsUtility.setSoftBitmap( url, result );
				
				Logger.i( CLS_NM, "getHttpCacheBitmap(): Bitmap Cache done. url = " + url );
			}
		}
		
		return( result );
	}
	
	/**
	 * Http(GET)を介してリクエストした Drawable をキャッシュ管理し、 GraphicsUtility クラス のインスタンス変数に保持して、管理し続けます。<br />
	 * @param url リクエストする URL
	 * @return 指定した引数の値が null または空の場合は null を返します。
	 */
	public static final Drawable getHttpCacheDrawable( final String url )
	{
		return( GraphicsUtility.getHttpCacheDrawable( url, "GET" ) );
	}
	
	/**
	 * Http を介してリクエストした Drawable をキャッシュ管理し、 GraphicsUtility クラス のインスタンス変数に保持して、管理し続けます。<br />
	 * @param url リクエストする URL
	 * @param method Http Method (GET,POST...etc)
	 * @return 指定した引数の値が null または空の場合は null を返します。
	 */
	public static final Drawable getHttpCacheDrawable( final String url, final String method )
	{
		Drawable result = null;
		
		if( !StringUtility.isNullOrWhiteSpace( url ) )
		{
			// Same rules as the Bitmap overload, using the Drawable cache. A cached Bitmap for
			// this URL is not reused here.
			result = GraphicsUtility.getSoftDrawable( url );
			if( result != null ){ /* no op */ }
			else
			{
				final HttpDrawableRequest request = new HttpDrawableRequest( url, method );
				request.execute();
				result = request.getResult();
				
				if( result != null ){ /* no op */ }
				else
				{
					Logger.w( CLS_NM, "getHttpCacheDrawable(): Http Drawable is null. url = " + url );
				}
				// The result is passed to the cache even when null.
				GraphicsUtility.setSoftDrawable( url, result );
				
				Logger.i( CLS_NM, "getHttpCacheDrawable(): Drawable Cache done. url = " + url );
			}
		}
		
		return( result );
	}
	
	/**
	 * キャッシュされた Bitmap を取得します。<br />
	 * @param key Bitmap のキー (フルパス等)
	 * @return Bitmap が存在しない場合は null を返します。
	 */
	public static final Bitmap getSoftBitmap( final String key )
	{
		Bitmap result = null;
		
		// getHttpCacheBitmap also calls this for its first lookup, so every download is preceded
		// by this miss warning.
		result = sBitmapCache.getValue( key );
		if( result != null ){ /* no op */ }
		else
		{
			Logger.w( CLS_NM, "getSoftBitmap(): Bitmap is null. key = " + key );
		}
		
		return( result );
	}
	
	/**
	 * キャッシュされた Drawable を取得します。<br />
	 * @param key Drawable のキー (URL等)
	 * @return Drawable が存在しない場合は null を返します。
	 */
	public static final Drawable getSoftDrawable( final String key )
	{
		Drawable result = null;
		
		result = sDrawableCache.getValue( key );
		if( result != null ){ /* no op */ }
		else
		{
			Logger.w( CLS_NM, "getSoftDrawable(): Drawable is null. key = " + key );
		}
		
		return( result );
	}
	
	/**
	 * Bitmap をキャッシュに保存します。<br />
	 * 指定された引数の内、 bitmap が null の場合は Warning Log を出力します。<br />
	 * @param key 保存するキー (フルパス等)
	 * @param bitmap 保存する Bitmap
	 */
	public static final void setSoftBitmap( final String key, final Bitmap bitmap )
	{
		if( bitmap != null ){ /* no op */ }
		else
		{
			Logger.w( CLS_NM, "setSoftBitmap(): Bitmap is null. key = " + key );
		}
		// Null is not rejected. It is handed to the cache with only a warning.
		sBitmapCache.setValue( key, bitmap );
	}
	
	/**
	 * Drawable をキャッシュに保存します。<br />
	 * 指定された引数の内、 drawable が null の場合は Warning Log を出力します。<br />
	 * @param key 保存するキー (URL等)
	 * @param drawable 保存する Drawable
	 */
	public static final void setSoftDrawable( final String key, final Drawable drawable )
	{
		if( drawable != null ){ /* no op */ }
		else
		{
			Logger.w( CLS_NM, "setSoftDrawable(): Drawable is null. key = " + key );
		}
		// Null is not rejected. It is handed to the cache with only a warning.
		sDrawableCache.setValue( key, drawable );
	}
}
