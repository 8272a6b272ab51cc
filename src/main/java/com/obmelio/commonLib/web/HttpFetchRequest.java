/*
 * Streams an HTTP response entity to a caller-supplied IFetch callback chunk by chunk and returns
 * no result. The callback receives onInit, then onFetch for each chunk, then onEnd with the
 * status. If any exception is thrown, onFail is called instead and the exception is rethrown
 * wrapped. onRelease always comes last, with STAT_SUCCESS, STAT_STOP or STAT_FAIL. Returning false
 * from onFetch cancels the download.
 */
package com.obmelio.commonLib.web;

import com.obmelio.commonLib.Utility;
import com.obmelio.commonLib.exception.CommonRuntimeException;
import com.obmelio.commonLib.web.base.HttpWebRequestBase;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.conn.EofSensorInputStream;

public final class HttpFetchRequest
	extends HttpWebRequestBase<Void>
{
	public static interface IFetch
	{
		public void onInit();

		public boolean onFetch(byte[] buffer, int length, long current, long total);

		public void onFail();

		public void onEnd(int stop);

		public void onRelease(int stop);
	}

	//
	//
	// FIELD
	//
	//
	private static final String MSG_ERR_FETCH_OBJ_IS_NULL = "Fetch Object is null.";

	public static final int STAT_SUCCESS = 0;

	public static final int STAT_FAIL = 1;

	public static final int STAT_STOP = 2;

	private final IFetch mFetch;

	//
	//
	// LIFETIME
	//
	//
	public HttpFetchRequest(String url, String method, IFetch fetch)
	{
		super(url, method);
		// The callback is required, since createResult calls it unconditionally.
		if (fetch == null)
		{
			throw new CommonRuntimeException(MSG_ERR_FETCH_OBJ_IS_NULL);
		}
		this.mFetch = fetch;
	}

	public HttpFetchRequest(URI uri, String method, IFetch fetch)
	{
		super(uri, method);
		if (fetch == null)
		{
			throw new CommonRuntimeException(MSG_ERR_FETCH_OBJ_IS_NULL);
		}
		this.mFetch = fetch;
	}

	//
	//
	// METHOD
	//
	//
	@Override
	protected final Void createResult(HttpEntity entity) throws Exception
	{
		int stop = STAT_SUCCESS;

		try
		{
			mFetch.onInit();

			InputStream input = entity.getContent();
			try
			{
				// Negative when the server gave no length; passed to onFetch as is.
				long total = entity.getContentLength();
				byte[] buffer = new byte[getBufferSize()];
				long size = 0;

				while (true)
				{
					int read = input.read(buffer);
					if (read > 0)
					{
						// current is a running total, e.g. reads of 400, 400 and 200 bytes give
						// 400, 800, 1000.
						size += read;
						if (mFetch.onFetch(buffer, read, size, total))
						{
							// Each accepted chunk is followed by a 100 ms pause, which caps
							// throughput at about one buffer per 100 ms.
							Utility.sleep(100L);
						}
						else
						{
							stop = STAT_STOP;

							// Aborting drops the connection, so closing the stream does not read
							// the rest of the body.
							if (input instanceof EofSensorInputStream)
							{
								((EofSensorInputStream) input).abortConnection();
							}

							break;
						}
					}
					else
					{
						// read returns -1 at end of stream; a zero-byte read also ends the loop.
						break;
					}
				}

				mFetch.onEnd(stop);
			}
			finally
			{
				input.close();
			}
		}
		catch (Exception ex)
		{
			// This also covers exceptions thrown by onInit, onFetch or onEnd.
			stop = STAT_FAIL;

			mFetch.onFail();

			throw new CommonRuntimeException(ex);
		}
		finally
		{
			mFetch.onRelease(stop);
		}
		return null;
	}
}
