/*
 * Runs one HTTP request with Apache HttpClient and turns a 200 response body into a typed result
 * through the subclass's createResult. The constructor fixes the URI and one of four methods (GET,
 * POST, PUT or DELETE). Setters configure timeouts, user agent, form parameters and their encoding
 * before execute is called. execute builds a fresh DefaultHttpClient for each call, attaches the
 * form parameters as a URL-encoded body on POST and PUT, and passes the response to
 * handleResponse. handleResponse records the status code, content length and result in fields that
 * the getters read back.
 */
package com.obmelio.commonLib.web.base;

import com.obmelio.commonLib.StringUtility;
import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.exception.CommonRuntimeException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public abstract class HttpWebRequestBase<TResult> {
	/**
	 * Callback that receives the client's parameters after the timeouts and user agent are set, so
	 * any value it writes overrides them.
	 */
	public interface IHttpParamsHandler {
		void onSetHttpParams(HttpParams params);
	}

	protected final String mClassName = getClass().getSimpleName();
	private final URI mRequestUri;
	private final String mMethod;
	private IHttpParamsHandler mHttpParamsHandler;
	/**
	 * Keyed by name, so adding a name again replaces its earlier value. HashMap iteration means
	 * the body's parameter order is not the order in which parameters were added.
	 */
	private final HashMap<String, BasicNameValuePair> mPostParams = new HashMap<String, BasicNameValuePair>();
	/**
	 * Stays null until a 200 response with a body is parsed. A later execute that gets another
	 * status or no body leaves the previous value in place.
	 */
	private TResult mResult = null;
	/**
	 * Taken from the entity's reported content length, which is negative when unknown. It is only
	 * set together with the result.
	 */
	private long mResponseLength = 0;
	private String mPostParamEncoding = HTTP.ISO_8859_1;
	/**
	 * Set when a response arrives. After a protocol or I/O failure it is -1, since no response
	 * arrived.
	 */
	private int mStatusCode = HttpStatus.SC_OK;
	private int mBufferSize = 100 * 1024;
	/**
	 * Milliseconds: 5000 to connect, and 10000 (mSoTimeout) while waiting for data.
	 */
	private int mConnectionTimeout = 1000 * 5;
	private int mSoTimeout = 1000 * 10;
	/**
	 * Starts as the JVM's http.agent property, which may be null, and setUserAgent also stores
	 * null as given.
	 */
	private String mUserAgent = System.getProperty("http.agent");

	/********************************************************************
	 * Public Methods
	 ********************************************************************/
	public HttpWebRequestBase(String requestUri, String method) {
		// URI.create throws IllegalArgumentException for a malformed string, before any of the
		// checks below run.
		this(URI.create(requestUri), method);
	}

	public HttpWebRequestBase(URI requestUri, String method) {
		if (requestUri == null) {
			throw new CommonRuntimeException("Request URI Object is null");
		}
		if (StringUtility.isNullOrWhiteSpace(method)) {
			throw new CommonRuntimeException("HTTP Method Name is null or empty.");
		}
		// Restricts the method to the four names that createRequest knows how to build.
		if (!StringUtility.isContain(method, false, HttpGet.METHOD_NAME, HttpPost.METHOD_NAME, HttpPut.METHOD_NAME, HttpDelete.METHOD_NAME)) {
			String paramString = "Invalid HTTP Method Name. ([%1$s]), Valid Method Names = [%2$s]";
			String message = String.format(paramString, method, StringUtility.join(", ", HttpGet.METHOD_NAME, HttpPost.METHOD_NAME, HttpPut.METHOD_NAME, HttpDelete.METHOD_NAME));
			throw new CommonRuntimeException(message);
		}

		this.mRequestUri = requestUri;
		this.mMethod = method;
	}

	public final void addPostParams(String name, String value) {
		this.mPostParams.put(name, new BasicNameValuePair(name, value));
	}

	public final void clearPostParams() {
		this.mPostParams.clear();
	}

	/**
	 * Order: onPreExecute, build the request, attach the form body, send, handleResponse, shut
	 * down the client, then onPostExecute. A protocol or I/O failure is logged, sets the status
	 * code to -1 and returns before onPostExecute, leaving the result unchanged.
	 */
	public final void execute() {
		try {
			onPreExecute();
			HttpUriRequest request = createRequest();
			// A null request is reported as a CommonRuntimeException and passes through the
			// rethrow below without being wrapped.
			if (request == null) {
				throw new CommonRuntimeException("HttpUriRequest Object is null.");
			}

			// Only POST and PUT requests carry a body, so GET and DELETE ignore the form
			// parameters. An empty parameter map still produces an empty form body.
			if (request instanceof HttpEntityEnclosingRequestBase) {
				UrlEncodedFormEntity entity = createEntity();
				if (entity != null) {
					((HttpEntityEnclosingRequestBase) request).setEntity(entity);
				}
			}

			// A new client is built for each call, so it uses the timeout, agent and handler
			// values held at the moment execute runs.
			DefaultHttpClient client = getHttpClient();
			try {
				HttpResponse response;
				try {
					response = client.execute(request);
				} catch (ClientProtocolException e) {
					Logger.w(this.mClassName, e);
					this.mStatusCode = -1;
					return;
				} catch (IOException e) {
					Logger.w(this.mClassName, e);
					this.mStatusCode = -1;
					return;
				}

				// A status other than 200 does not throw: handleResponse logs it and leaves the
				// result untouched.
				handleResponse(response);
			} finally {
				// Runs on every path out of the inner try, including the early returns, and
				// releases the client's connections.
				client.getConnectionManager().shutdown();
			}
			onPostExecute();
		} catch (CommonRuntimeException e) {
			// A CommonRuntimeException from a hook, createEntity or handleResponse propagates as
			// is. Any other exception, such as a RuntimeException thrown from a hook, is wrapped.
			throw e;
		} catch (Exception e) {
			throw new CommonRuntimeException("An unanticipated error occurred.", e);
		}
	}

	public final int getBufferSize() {
		return this.mBufferSize;
	}

	public final long getResponseLength() {
		return this.mResponseLength;
	}

	public final TResult getResult() {
		return this.mResult;
	}

	public final int getStatusCode() {
		return this.mStatusCode;
	}

	public final void removePostParams(String name) {
		this.mPostParams.remove(name);
	}

	public final void setBufferSize(int bufferSize) {
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("Please specify a value greater than 0.");
		}

		this.mBufferSize = bufferSize;
	}

	public final void setConnectionTimeout(int timeout) {
		if (timeout <= 0) {
			throw new IllegalArgumentException("Please specify a value greater than 0.");
		}

		this.mConnectionTimeout = timeout;
	}

	public final void setHttpParamsHandler(IHttpParamsHandler httpParamsHandler) {
		this.mHttpParamsHandler = httpParamsHandler;
	}

	public final void setPostParamEncoding(String postParamEncoding) {
		this.mPostParamEncoding = StringUtility.isNullOrWhiteSpace(postParamEncoding) ? HTTP.ISO_8859_1 : postParamEncoding;
	}

	public final void setSoTimeout(int soTimeout) {
		if (soTimeout <= 0) {
			throw new IllegalArgumentException("Please specify a value greater than 0.");
		}

		this.mSoTimeout = soTimeout;
	}

	public final void setUserAgent(String userAgent) {
		this.mUserAgent = userAgent;
	}

	/********************************************************************
	 * Protected Methods
	 ********************************************************************/
	protected abstract TResult createResult(HttpEntity entity) throws Exception;

	/**
	 * Runs before the request is built and the client is configured, so a subclass can still
	 * change form parameters or timeouts here.
	 */
	protected void onPreExecute() {
		// do nothing here.
	}

	/**
	 * Runs only after a response arrived and the client was shut down. It is skipped after a
	 * network failure or an exception.
	 */
	protected void onPostExecute() {
		// do nothing here.
	}

	/********************************************************************
	 * Private Methods
	 ********************************************************************/
	private final UrlEncodedFormEntity createEntity() {
		try {
			// Copies the map's values into a new list, so later addPostParams calls do not change
			// this body.
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(this.mPostParams.values());
			// An unknown encoding name raises UnsupportedEncodingException here, which is rethrown
			// wrapped in a CommonRuntimeException.
			return new UrlEncodedFormEntity(params, this.mPostParamEncoding);
		} catch (UnsupportedEncodingException e) {
			throw new CommonRuntimeException(e);
		}
	}

	/**
	 * Matching ignores case, so "post" builds an HttpPost. Any other name returns null.
	 */
	private final HttpUriRequest createRequest() {
		if (HttpGet.METHOD_NAME.equalsIgnoreCase(this.mMethod)) {
			return new HttpGet(this.mRequestUri);
		} else if (HttpPost.METHOD_NAME.equalsIgnoreCase(this.mMethod)) {
			return new HttpPost(this.mRequestUri);
		} else if (HttpPut.METHOD_NAME.equalsIgnoreCase(this.mMethod)) {
			return new HttpPut(this.mRequestUri);
		} else if (HttpDelete.METHOD_NAME.equalsIgnoreCase(this.mMethod)) {
			return new HttpDelete(this.mRequestUri);
		}

		return null;
	}

	private final DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		if (params == null) {
			throw new CommonRuntimeException("HttpParams Object is null.");
		}

		HttpConnectionParams.setConnectionTimeout(params, this.mConnectionTimeout);
		HttpConnectionParams.setSoTimeout(params, this.mSoTimeout);
		params.setParameter(HttpProtocolParams.USER_AGENT, this.mUserAgent);

		if (this.mHttpParamsHandler != null) {
			this.mHttpParamsHandler.onSetHttpParams(params);
		}

		return client;
	}

	private final void handleResponse(HttpResponse response) {
		if (response == null) {
			throw new CommonRuntimeException("HttpResponse Object is null.");
		}

		// The status is recorded before the 200 check, so getStatusCode reports a value such as
		// 404 even though no result is built.
		this.mStatusCode = response.getStatusLine().getStatusCode();
		if (this.mStatusCode != HttpStatus.SC_OK) {
			String paramString = "HTTP request error. (code = [%1$d])";
			String message = String.format(paramString, this.mStatusCode);
			Logger.w(this.mClassName, message);
			return;
		}

		HttpEntity entity = response.getEntity();
		// A 200 response with no entity leaves the result and length at their previous values.
		if (entity == null) {
			return;
		}

		try {
			this.mResponseLength = entity.getContentLength();
			this.mResult = createResult(entity);
		} catch (Exception e) {
			throw new CommonRuntimeException(e);
		} finally {
			try {
				// Runs whether createResult succeeded or threw, and reads any remaining body. An
				// IOException here is only logged, so a parsed result is kept. Any other exception
				// is wrapped and replaces one thrown by createResult.
				entity.consumeContent();
			} catch (IOException e) {
				Logger.w(this.mClassName, e);
			} catch (Exception e) {
				throw new CommonRuntimeException(e);
			}
		}
	}
}
