/*
 * Parses a small fuelbed document with XmlUtil, keeping line numbers, and checks child lookup,
 * attribute reading, line numbers, the exceptions for missing children and attributes, and the
 * conversion of nodes back to text.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

public class XmlUtilTest {
	private static final String XML = "<fuelbed id=\"7\" name=\"\">\n"
			+ "  <layer kind=\"shrub\"><cover>40</cover></layer>\n"
			+ "  <layer kind=\"herb\"/>\n"
			+ "  <note>n</note>\n"
			+ "</fuelbed>\n";

	/**
	 * Every call parses the text afresh, so the tests share no DOM.
	 */
	private static Element read() throws Exception {
		return XmlUtil.readXmlWithLineNumbers(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)),
				DocumentBuilderFactory.newInstance().newDocumentBuilder()).getDocumentElement();
	}

	@Test
	public void childLookupsAttributesAndLineNumbers() throws Exception {
		Element root = read();
		// Line numbers come back as strings.
		assertEquals("1", XmlUtil.getLineNumber(root));
		// With two layer children, getChild returns the first, the shrub layer.
		Element layer = XmlUtil.getChild(root, "layer");
		assertEquals("shrub", XmlUtil.getRequiredAttribute(layer, "kind"));
		assertEquals("2", XmlUtil.getLineNumber(layer));
		assertEquals("4", XmlUtil.getLineNumber(XmlUtil.getChild(root, "note")));
		assertEquals(2, XmlUtil.getChildElementsByTagName(root, "layer").size());
		// cover is not a direct child of the root, so with the flag set to true the lookup returns
		// null instead of throwing as it does without the flag.
		assertNull(XmlUtil.getChild(root, "cover", true));
		assertEquals(Map.of("id", "7", "name", ""), XmlUtil.getAttributesMap(root));
		// An empty attribute and an absent one both read as "".
		assertEquals("", XmlUtil.getOptionalAttribute(root, "name"));
		assertEquals("", XmlUtil.getOptionalAttribute(root, "missing"));

		List<String> covers = new ArrayList<>();
		// Unlike getChild, the iterable finds the cover nested inside the layer.
		for (Element e : XmlUtil.getChildIterable(root, "cover")) {
			covers.add(e.getTextContent());
		}
		assertEquals(List.of("40"), covers);
	}

	@Test
	public void missingChildrenAndAttributesThrow() throws Exception {
		Element root = read();
		XmlException e = assertThrows(XmlException.class, () -> XmlUtil.getChild(root, "cover"));
		assertEquals("Missing <cover> inside <fuelbed> tag", e.getMessage());
		// For a required attribute, an empty value counts as missing.
		e = assertThrows(XmlException.class, () -> XmlUtil.getRequiredAttribute(root, "name"));
		assertEquals("Missing required attribute 'name' in element <fuelbed>", e.getMessage());
		// A null element is reported with the attribute's name.
		e = assertThrows(XmlException.class, () -> XmlUtil.getOptionalAttribute(null, "name"));
		assertEquals("Missing element when trying to read attribute 'name'", e.getMessage());
	}

	@Test
	public void nodesTurnIntoStrings() throws Exception {
		Element layer = XmlUtil.getChild(read(), "layer");
		// The output indents nested elements by four spaces; trim removes the whitespace around
		// it.
		assertEquals("<layer kind=\"shrub\">\n    <cover>40</cover>\n</layer>", XmlUtil.nodeToString(layer).trim());
		// Only the layer's children are rendered, without the layer tag itself.
		assertEquals("<cover>40</cover>", XmlUtil.childNodesToString(layer).trim());
	}
}
