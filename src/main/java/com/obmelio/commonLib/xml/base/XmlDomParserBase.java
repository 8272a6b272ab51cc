/*
 * Turns a DOM tree into an array of T. execute fetches the root from getRootElement, passes it to
 * deserialize and stores the array for getResult. getTextValue gives subclasses the joined text of
 * a node's direct text children and reuses one buffer, which execute clears afterwards.
 */
package com.obmelio.commonLib.xml.base;

import com.obmelio.commonLib.exception.CommonRuntimeException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XmlDomParserBase<T> {
	private final StringBuilder mValue = new StringBuilder();
	private T[] mResult = null;

	/********************************************************************
	 * Public Methods
	 ********************************************************************/
	public final void execute() {
		try {
			Element root = getRootElement();
			this.mResult = deserialize(root);
		} catch (Exception e) {
			// Every failure, a CommonRuntimeException included, is wrapped once more, and mResult
			// keeps its earlier value.
			throw new CommonRuntimeException(e);
		} finally {
			this.mValue.setLength(0);
		}
	}

	public final T[] getResult() {
		return this.mResult;
	}

	/********************************************************************
	 * Protected Methods
	 ********************************************************************/
	protected abstract T[] deserialize(Element root) throws Exception;

	protected abstract Element getRootElement() throws Exception;

	protected final String getTextValue(Node node) {
		this.mValue.setLength(0);
		Node curr = node.getFirstChild();
		while (curr != null) {
			// Only direct TEXT_NODE children count, so CDATA sections and text inside child
			// elements are skipped. For example, <a>x<b>y</b>z</a> yields "xz".
			if (curr.getNodeType() == Node.TEXT_NODE) {
				this.mValue.append(curr.getNodeValue());
			}

			curr = curr.getNextSibling();
		}

		return this.mValue.toString();
	}
}
