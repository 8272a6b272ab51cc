/*
 * Saves an HTTP response entity to mSavePath. The body is first written to a file with a generated
 * name in the same directory, which is created if needed, and moved to the target only after the
 * copy finishes. On any failure during the copy, the temporary file is deleted and the exception
 * is rethrown, so the target path is never written.
 */
package com.obmelio.commonLib.web;

import com.obmelio.commonLib.StringUtility;
import com.obmelio.commonLib.Utility;
import com.obmelio.commonLib.io.IOUtility;
import com.obmelio.commonLib.web.base.HttpWebRequestBase;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;

public final class HttpFileRequest
	extends HttpWebRequestBase<Void>
{
	//
	//
	// FIELD
	//
	//
	private final String mSavePath;

	//
	//
	// LIFETIME
	//
	//
	public HttpFileRequest(String url, String method, String savePath)
	{
		// URI.create throws IllegalArgumentException for a malformed url string.
		this(URI.create(url), method, savePath);
	}

	public HttpFileRequest(URI uri, String method, String savePath)
	{
		super(uri, method);
		this.mSavePath = savePath;
	}

	//
	//
	// METHOD
	//
	//
	@Override
	protected final Void createResult(HttpEntity entity) throws Exception
	{
		// Download into a temporary file next to the target, then move it into place.
		String parent = IOUtility.getParent(mSavePath);
		String tempPath = StringUtility.join("/", parent, Utility.getGuid());
		try
		{
			IOUtility.makeDirs(parent);

			InputStream input = entity.getContent();
			try
			{
				FileOutputStream output = new FileOutputStream(tempPath);

				try
				{
					IOUtility.copy(input, output, getBufferSize());
					output.flush();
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
		catch (Exception ex)
		{
			// Deletes the partial file and rethrows, leaving any existing file at mSavePath
			// untouched.
			IOUtility.deleteFiles(tempPath);

			throw ex;
		}

		// Reached only after both streams are closed, so the file is complete when it is moved.
		IOUtility.moveFile(tempPath, mSavePath);
		return null;
	}
}
