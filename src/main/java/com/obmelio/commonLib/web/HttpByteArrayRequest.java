/*
 * Reads an HTTP response entity fully into memory and returns its bytes, copying with the base
 * class's buffer size; the input stream is closed even when the copy fails.
 */
package com.obmelio.commonLib.web;

import com.obmelio.commonLib.io.IOUtility;
import com.obmelio.commonLib.web.base.HttpWebRequestBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;

public final class HttpByteArrayRequest
	extends HttpWebRequestBase<byte[]>
{
	public HttpByteArrayRequest(String url, String method)
	{
		super(url, method);
	}

	public HttpByteArrayRequest(URI uri, String method)
	{
		super(uri, method);
	}

	@Override
	protected final byte[] createResult(HttpEntity entity) throws Exception
	{
		InputStream input = entity.getContent();
		try
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			try
			{
				IOUtility.copy(input, output, getBufferSize());
				output.flush();
				// toByteArray returns a copy of the buffered bytes, so the array stays valid after
				// the stream is closed.
				return output.toByteArray();
			}
			finally
			{
				output.close();
			}
		}
		finally
		{
			input.close();
		}
	}
}
