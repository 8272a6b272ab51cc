/*
 * Shows images by URL in views, trying a memory cache, then PNG files in a cache directory, then a
 * download on the given executor. displayImage handles cache hits at once on the calling thread,
 * and a file hit is also copied into the memory cache. On a miss it starts at most one download
 * per URL and records each waiting view in mTasks, guarded by mSyncRoot. The download task fills
 * both caches, posts drawing of every recorded view to the Handler, and always removes the URL's
 * entry when it ends.
 */
package com.obmelio.commonLib.android.graphics.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.obmelio.commonLib.StringUtility;
import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.caching.SoftCache;
import com.obmelio.commonLib.io.IOUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public final class HttpImageManager<TView extends View>
{
	//##########################################################################################
	//# インターフェース (Interface)
	//##########################################################################################
	
	public interface IDrawable<TView extends View>
	{
		/**
		 * Called on the caller's thread for cache hits and through the Handler after a download,
		 * with the BitmapDrawable from the cache or the request.
		 */
		void draw( String url, TView view, BitmapDrawable image );
	}
	
	
	//##########################################################################################
	//# 内部クラス (Inner Class)
	//##########################################################################################
	
	private final static class TaskInfo<TView extends View>
	{
		private final String url;
		private final Future<?> future;
		/**
		 * The views that requested the URL while it was pending, the first one included, in the
		 * order of their requests. Each is drawn when the download finishes.
		 */
		private final ArrayList<TView> views = new ArrayList<TView>();
		
		/**
		 * The first requesting view is stored here, and later views are appended by displayImage
		 * while the URL is still pending.
		 */
		TaskInfo( final String url, final Future<?> future, final TView view )
		{
			super();
			
			this.url = url;
			this.future = future;
			this.views.add( view );
		}
	}
	
	
	//##########################################################################################
	//# 変数 (Variables)
	//##########################################################################################
	
	/** 同期オブジェクト */
	private final Object mSyncRoot = new Object();
	/** 自クラス名 */
	private final String mClassName = this.getClass().getSimpleName();
	
	/** Context オブジェクト */
	private final Context mContext;
	/** 非同期での処理を実行する ScheduledExecutorService */
	private final ScheduledExecutorService mExecutor;
	/** 画像の描画を担う処理 */
	private final IDrawable<TView> mDrawer;
	/** Uiスレッドでの処理を実行する Handler */
	private final Handler mHandler;
	/** メモリキャッシュ */
	private final SoftCache<String,BitmapDrawable> mCache;
	/** ファイルキャッシュを格納する Directory */
	private final File mCacheDir;
	
	/** 現在実行中のタスク */
	private final HashMap<String,TaskInfo<TView>> mTasks = new HashMap<String,TaskInfo<TView>>();
	/** ログ出力の可否 */
	private boolean mIsLogging = false;
	
	
	//##########################################################################################
	//# コンストラクタ (Constructor)
	//##########################################################################################
	
	/**
	 * 新しく初期化された HttpImageManager Class のインスタンスを生成します。<br />
	 * @param context Context
	 * @param executor 非同期スレッドを実行する ScheduledExecutorService
	 * @param drawer 画像の描画を担う処理
	 * @param handler UIスレッドで実行するためのハンドラークラス
	 * @param cache 非同期通信結果であるBitmapDrawableをキャッシュするためのクラス
	 * @param cacheDir ファイルキャッシュを格納する Directory File
	 */
	public HttpImageManager( final Context context, final ScheduledExecutorService executor, final IDrawable<TView> drawer, final Handler handler, final SoftCache<String,BitmapDrawable> cache, final File cacheDir )
	{
		super();
		
		if( context != null ){ /* no op */ }
		else
		{
			throw new IllegalArgumentException( "Context Object is null." );
		}
		if( executor != null ){ /* no op */ }
		else
		{
			throw new IllegalArgumentException( "ScheduledExecutorService Object is null." );
		}
		if( drawer != null ){ /* no op */ }
		else
		{
			throw new IllegalArgumentException( "IDrawable Object is null." );
		}
		if( handler != null ){ /* no op */ }
		else
		{
			throw new IllegalArgumentException( "Handler Object is null." );
		}
		if( cache != null ){ /* no op */ }
		else
		{
			throw new IllegalArgumentException( "Cache Object is null." );
		}
		
		this.mContext = context;
		this.mExecutor = executor;
		this.mDrawer = drawer;
		this.mHandler = handler;
		this.mCache = cache;
		// cacheDir is not checked; when it is null, getFile, getFileCache and setFileCache all
		// return early, so only the memory cache is used.
		this.mCacheDir = cacheDir;
	}
	
	
	//##########################################################################################
	//# メソッド (Methods)
	//##########################################################################################
	
	private final Runnable createTask( final String url )
	{
		// displayImage already filters blank URLs, so this only guards other callers.
		if( StringUtility.isNullOrWhiteSpace( url ) )
		{
			throw new IllegalArgumentException( "URL is null or empty." );
		}
		
		// These fields are copied into final locals so the anonymous Runnable can capture them.
		final Object syncRoot = this.mSyncRoot;
		final HashMap<String,TaskInfo<TView>> tasks = this.mTasks;
		final Handler handler = this.mHandler;
		final IDrawable<TView> drawer = this.mDrawer;
		final File cacheDir = this.mCacheDir;
		
		final HttpImageManager<TView> root = this;
		final Runnable result = new Runnable()
		{
			final HttpImageManager<TView> mRoot = root;
			
			@Override
			public final void run()
			{
				try
				{
					// Downloads always use GET here, whatever method other callers of
					// HttpDrawableRequest use.
					final HttpDrawableRequest request = new HttpDrawableRequest( url, "GET" );
					request.execute();
					final BitmapDrawable image = request.getResult();
					
					if( image != null )
					{
						// Both caches are filled on the executor thread before any view is drawn,
						// so a displayImage call made in the meantime finds the memory entry.
						this.mRoot.setMemoryCache( url, image );
						this.mRoot.setFileCache( url, image, cacheDir );
						
						TaskInfo<TView> task;
						// The entry is read under the lock; if none was stored for this URL, the
						// posted action draws nothing.
						synchronized( syncRoot )
						{
							task = tasks.get( url );
						}
						// Drawing is posted to the Handler, so views are touched on its thread,
						// not the executor's.
						handler.post( new Runnable()
						{
							@Override
							public final void run()
							{
								if( task != null )
								{
									for( final TView view : task.views )
									{
										drawer.draw( task.url, view, image );
									}
								}
							}
						} );
					}
				}
				catch( final Exception ex )
				{
					// Any exception from the download ends the task without drawing, and it is
					// logged only when logging is enabled.
					root.log( ex );
				}
				finally
				{
					// The entry is removed on success, on a null image and on an exception, so a
					// later displayImage for the URL starts a fresh download. The posted action
					// keeps its own reference to the entry.
					synchronized( syncRoot )
					{
						tasks.remove( url );
					}
				}
			}
		};
		
		return( result );
	}
	
	private final File getFile( final String url, final File cacheDir )
	{
		File result = null;
		
		if( StringUtility.isNullOrWhiteSpace( url ) || cacheDir == null )
		{
			result = null;
		}
		else
		{
			// The name is the decimal form of the URL's hash code, so it may start with a minus
			// sign.
			final String fileName = String.valueOf( url.hashCode() );
			result = new File( cacheDir, fileName );
		}
		
		return( result );
	}
	
	private final BitmapDrawable getFileCache( final String url, final File cacheDir )
	{
		BitmapDrawable result = null;
		
		if( StringUtility.isNullOrWhiteSpace( url ) || cacheDir == null )
		{
			/* no op */
		}
		else
		{
			final File file = this.getFile( url, cacheDir );
			if( file != null )
			{
				// decodeFile gives null for a missing or undecodable file, which is treated as a
				// cache miss.
				final Bitmap bitmap = BitmapFactory.decodeFile( file.getPath() );
				if( bitmap != null )
				{
					result = new BitmapDrawable( null, bitmap );
				}
			}
		}
		
		return( result );
	}
	
	private final BitmapDrawable getMemoryCache( final String url )
	{
		BitmapDrawable result = null;
		
		if( StringUtility.isNullOrWhiteSpace( url ) )
		{
			/* no op */
		}
		else
		{
			result = this.mCache.getValue( url );
		}
		
		return( result );
	}
	
	private final void log( final String msg )
	{
		if( this.mIsLogging )
		{
			Logger.v( this.mClassName, msg );
		}
	}
	
	private final void log( final String msg, final Throwable ex )
	{
		if( this.mIsLogging )
		{
			Logger.v( this.mClassName, msg, ex );
		}
	}
	
	private final void log( final Throwable ex )
	{
		if( this.mIsLogging )
		{
			Logger.v( this.mClassName, ex );
		}
	}
	
	private final void setFileCache( final String url, final BitmapDrawable image, final File cacheDir )
	{
		if( StringUtility.isNullOrWhiteSpace( url ) || image == null || cacheDir == null )
		{
			/* no op */
		}
		else
		{
			// mkdirs returns false when the directory already exists, so success is judged by
			// exists() instead.
			cacheDir.mkdirs();
			if( !cacheDir.exists() )
			{
				this.log( String.format( "Failed to create cache directory. path = [%1$s]", cacheDir.getPath() ) );
			}
			else
			{
				final File file = this.getFile( url, cacheDir );
				if( file != null )
				{
					// Any earlier file for this URL is deleted before the new image is written.
					IOUtility.deleteFiles( file.getPath() );
					try
					{
						OutputStream stream = null;
						// The stream stays null if the FileOutputStream constructor throws, so the
						// finally block checks it before flushing and closing.
						try
						{
							stream = new FileOutputStream( file );
							
							/* PNG 形式でファイルに保存 */
							image.getBitmap().compress( Bitmap.CompressFormat.PNG, 100, stream );
						}
						finally
						{
							if( stream != null )
							{
								stream.flush();
								stream.close();
							}
						}
						
					}
					catch( final Exception ex )
					{
						// A failed write is only logged; the image remains in the memory cache and
						// has already been returned to the task.
						this.log( "Failed to file cache.", ex );
					}
				}
			}
		}
	}
	
	private final void setMemoryCache( final String url, final BitmapDrawable image )
	{
		if( StringUtility.isNullOrWhiteSpace( url ) || image == null )
		{
			/* no op */
		}
		else
		{
			this.mCache.setValue( url, image );
		}
	}
	
	/**
	 * Drawableを View に描画します。<br />
	 * <br />
	 * 以下の順番に従ってキャッシュを取得します。
	 * <ol>
	 *	<li>メモリキャッシュ</li>
	 *	<li>ファイルキャッシュ</li>
	 *	<li>非同期でのHttpでのBitmapDrawableの取得</li>
	 * </ol>
	 *　　<br />
	 * <br />
	 * @param url URL
	 * @param view 描画する View
	 */
	public final void displayImage( final String url, final TView view )
	{
		// A blank URL or a null view ends the call with only a log line, and nothing is drawn.
		if( StringUtility.isNullOrWhiteSpace( url ) )
		{
			this.log( "URL is null or empty." );
		}
		else if( view == null )
		{
			this.log( "View Object is null." );
		}
		else
		{
			/* メモリキャッシュの利用 */
			BitmapDrawable image = this.getMemoryCache( url );
			if( image != null )
			{
				// A memory hit is drawn at once on the calling thread without touching the file
				// cache or the executor.
				this.mDrawer.draw( url, view, image );
				this.log( String.format( "Used a memory cache. url = [%1$s]", url ) );
			}
			else
			{
				/* ファイルキャッシュの利用 */
				image = this.getFileCache( url, this.mCacheDir );
				if( image != null )
				{
					// Copying the decoded file into the memory cache lets the next call skip
					// reading the file again.
					this.setMemoryCache( url, image );
					this.mDrawer.draw( url, view, image );
					
					this.log( String.format( "Used a file cache. url = [%1$s]", url ) );
				}
				/* 通信での新規取得 */
				else
				{
					// The task is built before taking the lock even when the URL is already
					// pending, in which case it is discarded.
					final Runnable action = this.createTask( url );
					
					synchronized( this.mSyncRoot )
					{
						// A pending URL is not resubmitted; this view is added to its entry instead,
						// so every view that asked for the URL is drawn when the download finishes.
						if( !this.mTasks.containsKey( url ) )
						{
							// Submitting inside the lock means the task's synchronized lookup and
							// removal wait until the entry has been put. If submit returned null,
							// no entry is stored and the task finds none.
							final Future<?> future = this.mExecutor.submit( action );
							if( future != null )
							{
								final TaskInfo<TView> info = new TaskInfo<TView>( url, future, view );
								this.mTasks.put( url, info );
							}
						}
						else
						{
							this.mTasks.get( url ).views.add( view );
						}
					}
					this.log( String.format( "Cache is not exist. url = [%1$s]", url ) );
				}
			}
		}
	}
	
	/**
	 * Returns the directory given to the constructor, which may be null when the file cache is
	 * disabled.
	 */
	public final File getCacheDirectory()
	{
		return( this.mCacheDir );
	}
	
	/**
	 * ログ出力の可否を設定します。<br />
	 * @param isLiogging 設定する値
	 */
	public final void setIsLogging( final boolean isLiogging )
	{
		// This flag is read by all three log overloads, so it controls every message this class
		// writes.
		this.mIsLogging = isLiogging;
	}
}
