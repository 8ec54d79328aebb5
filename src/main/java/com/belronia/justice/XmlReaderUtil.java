package com.belronia.justice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML into a DOM whose elements remember the line they start on.
 */
public class XmlReaderUtil {
	/**
	 * User data is set with a null handler, so copies made by cloneNode or importNode do not carry
	 * the line number.
	 */
	private static final String LINE_NUMBER_KEY = "lineNumber";

	/**
	 * Parses the stream with SAX and builds the DOM in a new document of the given builder,
	 * storing each element's start line as user data.
	 */
	public static Document readXmlWithLineNumbers(InputStream is, DocumentBuilder docBuilder)
			throws IOException, SAXException {
		final Document doc = docBuilder.newDocument();
		SAXParser parser;
		try {
			// A default factory is not namespace-aware, so qName holds the full prefixed name.
			// That is why elements are created from qName.
			parser = SAXParserFactory.newInstance().newSAXParser();
		} catch (ParserConfigurationException e) {
			// Wrapping keeps the method's throws list to IOException and SAXException.
			throw new SAXException(e);
		}
		parser.parse(is, new DefaultHandler() {
			private final Deque<Node> open = new ArrayDeque<Node>();
			private final StringBuilder text = new StringBuilder();
			private Locator locator;

			@Override
			public void setDocumentLocator(Locator locator) {
				this.locator = locator;
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// Text arrives in chunks and is buffered until the next tag. It belongs to the
				// element still open, so it must be flushed before the new one is added.
				flushText();
				Element elem = doc.createElement(qName);
				for (int i = 0; i < attributes.getLength(); i++) {
					elem.setAttribute(attributes.getQName(i), attributes.getValue(i));
				}
				// The locator gives the line where the start tag ends, so a start tag spread over
				// lines records its last line.
				elem.setUserData(LINE_NUMBER_KEY, String.valueOf(locator.getLineNumber()), null);
				(open.isEmpty() ? doc : open.peek()).appendChild(elem);
				// The first element goes under the document itself; every later one goes under the
				// innermost open element.
				open.push(elem);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				flushText();
				open.pop();
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			private void flushText() {
				// Text outside every element, such as the whitespace around the root, is dropped,
				// since a Document cannot hold text nodes.
				if (text.length() > 0 && !open.isEmpty()) {
					open.peek().appendChild(doc.createTextNode(text.toString()));
				}
				text.setLength(0);
			}
		});
		return doc;
	}

	/**
	 * @return the line the element starts on, or null for an element not read by
	 *         {@link #readXmlWithLineNumbers}.
	 */
	public static String getLineNumber(Element elem) {
		// Only strings are stored under this key.
		return (String) elem.getUserData(LINE_NUMBER_KEY);
	}
}
