/*
 * Fetches an XML document over HTTP and gives its root element to XmlDomParserBase, which then
 * runs the subclass's deserialize. getRootElement builds a private HttpXmlRequest on each call
 * from the stored URI and method, copies over any timeouts that were set, executes it and returns
 * the parsed root. HttpXmlRequest parses the response body with a DocumentBuilder that has
 * external entities turned off where supported.
 */
package com.obmelio.commonLib.xml.web.base;

import com.obmelio.commonLib.web.base.HttpWebRequestBase;
import com.obmelio.commonLib.xml.base.XmlDomParserBase;

import java.io.InputStream;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class HttpXmlDomParserBase<T> extends XmlDomParserBase<T> {
	private final String mRequestUri;
	private final String mMethod;
	/**
	 * -1 means unset, so the request keeps its own defaults of 5 and 10 seconds.
	 */
	private int mConnectionTimeout = -1;
	private int mSoTimeout = -1;

	/**
	 * Nothing is checked here. A bad URI or method fails later, when getRootElement constructs the
	 * request.
	 */
	public HttpXmlDomParserBase(String requestUri, String method) {
		this.mRequestUri = requestUri;
		this.mMethod = method;
	}

	/********************************************************************
	 * Public Methods
	 ********************************************************************/
	public final void setConnectionTimeout(int timeout) {
		if (timeout <= 0) {
			throw new IllegalArgumentException("Please specify a value greater than 0.");
		}

		this.mConnectionTimeout = timeout;
	}

	public final void setSoTimeout(int soTimeout) {
		if (soTimeout <= 0) {
			throw new IllegalArgumentException("Please specify a value greater than 0.");
		}

		this.mSoTimeout = soTimeout;
	}

	/********************************************************************
	 * Overrides
	 ********************************************************************/
	@Override
	protected final Element getRootElement() throws Exception {
		// The HttpWebRequestBase constructor validates the URI and method at this point, and its
		// CommonRuntimeException is wrapped again by XmlDomParserBase.execute.
		HttpXmlRequest request = new HttpXmlRequest(this.mRequestUri, this.mMethod);

		if (this.mConnectionTimeout > 0) {
			request.setConnectionTimeout(this.mConnectionTimeout);
		}
		if (this.mSoTimeout > 0) {
			request.setSoTimeout(this.mSoTimeout);
		}

		request.execute();
		// This is null when the request failed on the network, got a status other than 200 or had
		// no body, so deserialize may be given a null root.
		Element result = request.getResult();

		return result;
	}

	/********************************************************************
	 * Private Methods
	 ********************************************************************/
	// Keeps the parser from resolving external entities where the parser supports it.
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities" };
		for (String feature : features) {
			try {
				dbf.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser.
			}
		}
	}

	/********************************************************************
	 * Internal stores
	 ********************************************************************/
	private static final class HttpXmlRequest extends HttpWebRequestBase<Element> {
		HttpXmlRequest(String requestUri, String method) {
			super(requestUri, method);
		}

		HttpXmlRequest(URI requestUri, String method) {
			super(requestUri, method);
		}

		/**
		 * HttpWebRequestBase.handleResponse calls this only for a 200 response that has an entity.
		 * The DOM is fully built before the stream is closed, so the returned element stays
		 * usable.
		 */
		@Override
		protected final Element createResult(HttpEntity entity) throws Exception {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream in = entity.getContent();

			try {
				Document document = db.parse(in);
				Element root = document.getDocumentElement();

				return root;
			} finally {
				in.close();
			}
		}
	}
}
