/*
 * Parses XML held in memory as bytes into a DOM root element for XmlDomParserBase, whose execute
 * calls getRootElement and then the subclass's deserialize. The three constructors turn a string,
 * a string plus a charset, or raw bytes into that array, and reject blank or empty input up front.
 * Each parse uses a new DocumentBuilder with external entities turned off where the parser allows
 * it.
 */
package com.obmelio.commonLib.xml.base;

import com.obmelio.commonLib.StringUtility;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class TextXmlDomParserBase<T> extends XmlDomParserBase<T> {
	private static final String MSG_ERR_INVALID_XML = "XML String is null or empty.";
	private static final String MSG_ERR_INVALID_XML_ENCODING = "XML Encoding is null or empty.";
	private static final String MSG_ERR_INVALID_XML_DATA = "XML Data is null or empty.";

	private final byte[] mXmlData;

	/********************************************************************
	 * Public Methods
	 ********************************************************************/
	public TextXmlDomParserBase(String xml) {
		if (StringUtility.isNullOrWhiteSpace(xml)) {
			throw new IllegalArgumentException(MSG_ERR_INVALID_XML);
		}

		// Uses the platform default charset, and the parser then decodes these bytes by the XML
		// declaration or its own detection.
		this.mXmlData = xml.getBytes();
	}

	public TextXmlDomParserBase(String xml, String encoding) throws UnsupportedEncodingException {
		if (StringUtility.isNullOrWhiteSpace(xml)) {
			throw new IllegalArgumentException(MSG_ERR_INVALID_XML);
		}
		if (StringUtility.isNullOrWhiteSpace(encoding)) {
			throw new IllegalArgumentException(MSG_ERR_INVALID_XML_ENCODING);
		}

		// Throws UnsupportedEncodingException for an unknown charset name.
		this.mXmlData = xml.getBytes(encoding);
	}

	public TextXmlDomParserBase(byte[] xmlData) {
		if (xmlData == null || xmlData.length == 0) {
			throw new IllegalArgumentException(MSG_ERR_INVALID_XML_DATA);
		}

		// Keeps the caller's array itself, so changes made to it before execute alter what is
		// parsed.
		this.mXmlData = xmlData;
	}

	/********************************************************************
	 * Overrides
	 ********************************************************************/
	@Override
	protected final Element getRootElement() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		disableExternalEntities(dbf);
		DocumentBuilder db = dbf.newDocumentBuilder();
		ByteArrayInputStream in = new ByteArrayInputStream(this.mXmlData);

		try {
			// A parse failure propagates to XmlDomParserBase.execute, which wraps it. The stream
			// is closed on both paths.
			Document document = db.parse(in);
			Element root = document.getDocumentElement();
			return root;
		} finally {
			in.close();
		}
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
				// Each feature is tried separately, so an unsupported one does not stop the other
				// from being set.
				dbf.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser.
			}
		}
	}
}
