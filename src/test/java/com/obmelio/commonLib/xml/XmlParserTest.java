/*
 * Checks that subclasses of the text and HTTP DOM parser bases hand the parsed root element to
 * deserialize() and return its array from getResult(), and that empty, broken or missing documents
 * are refused.
 */
package com.obmelio.commonLib.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.obmelio.commonLib.exception.CommonRuntimeException;
import com.obmelio.commonLib.web.LocalHttpServer;
import com.obmelio.commonLib.xml.base.TextXmlDomParserBase;
import com.obmelio.commonLib.xml.web.base.HttpXmlDomParserBase;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {
	/**
	 * The first input holds a nested note element, whose text the expected "TV Audio" leaves out.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<inputs><input code=\"35\">TV<note>ignored</note> Audio</input><input code=\"16\">BD</input></inputs>";

	/**
	 * Turns each input element, in document order, into "code=text", with the text taken by the
	 * given function.
	 */
	private static String[] inputs(Element root, Function<Node, String> text) {
		NodeList nodes = root.getElementsByTagName("input");
		String[] result = new String[nodes.getLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Element) nodes.item(i)).getAttribute("code") + "=" + text.apply(nodes.item(i));
		}
		return result;
	}

	static final class TextInputs extends TextXmlDomParserBase<String> {
		TextInputs(String xml) {
			super(xml);
		}

		@Override
		protected String[] deserialize(Element root) {
			return inputs(root, this::getTextValue);
		}
	}

	static final class HttpInputs extends HttpXmlDomParserBase<String> {
		HttpInputs(String url) {
			super(url, "GET");
		}

		@Override
		protected String[] deserialize(Element root) {
			return inputs(root, this::getTextValue);
		}
	}

	@Test
	public void textAndHttpDocumentsDeserialize() throws Exception {
		TextInputs text = new TextInputs(XML);
		text.execute();
		assertEquals(Arrays.asList("35=TV Audio", "16=BD"), Arrays.asList(text.getResult()));

		try (LocalHttpServer server = new LocalHttpServer()) {
			HttpInputs http = new HttpInputs(server.serve("/inputs.xml", 200, XML.getBytes(StandardCharsets.UTF_8)));
			http.setSoTimeout(3000);
			http.execute();
			assertEquals(Arrays.asList("35=TV Audio", "16=BD"), Arrays.asList(http.getResult()));

			// An empty 404 reply makes execute throw here, where HttpByteArrayRequest returns a
			// null result instead.
			HttpInputs missing = new HttpInputs(server.serve("/missing.xml", 404, new byte[0]));
			assertThrows(CommonRuntimeException.class, missing::execute);
		}
	}

	@Test
	public void emptyOrBrokenXmlIsRefused() throws Exception {
		// Blank text and an empty byte array fail in the constructor; malformed but non-empty XML
		// fails only when execute parses it.
		assertThrows(IllegalArgumentException.class, () -> new TextInputs(" "));
		assertThrows(IllegalArgumentException.class, () -> new TextXmlDomParserBase<String>(new byte[0]) {
			protected String[] deserialize(Element root) {
				return null;
			}
		});
		TextInputs broken = new TextInputs("<inputs><input>");
		assertThrows(CommonRuntimeException.class, broken::execute);
	}
}
