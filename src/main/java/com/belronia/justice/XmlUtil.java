package com.belronia.justice;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helper class with methods for interrogating XML documents.
 */
public class XmlUtil {
	private static final Logger log = LoggerFactory.getLogger(XmlUtil.class);

	
	/**
	 * Constructor
	 */
	private XmlUtil() {
		// No instances
	}
	
	/**
	 * Retrieves a child by element tag name. Returns the first one if there are
	 * more than one with the given tag name.
	 * @param elem The parent element in which to look for the child element.
	 * @param tagName The case-sensitive tag name of the child.
	 * @param allowMissing If true, return null when there is no element with the given
	 *                     tag name; if false, throw an XmlException if there isn't one.
	 * @return The child element.
	 * @throws XmlException If there is no element with the given tag name, and
	 *                      <code>allowMissing</code> is false.
	 */
	public static Element getChild(Element elem, String tagName, boolean allowMissing) {
		// Only direct children are searched, not deeper descendants.
		List<Element> children = getChildElementsByTagName(elem, tagName);
		switch (children.size()) {
		case 0:
			if (allowMissing) {
				return null;
			} else {
				throw new XmlException("Missing <" + tagName + "> inside <" + elem.getTagName() + "> tag");
			}
		case 1:
			return children.get(0);
		default:
			// Duplicates are not an error: the first in document order wins and a warning is
			// logged.
			log.warn("Multiple <{}> tags encountered inside <{}> tag; ignoring all but the first one",
					tagName, elem.getTagName());
			return children.get(0);
		}
	}
	
	/**
	 * Retrieves a single mandatory child element by tag name.
	 * @param elem The parent element in which to look for the child element.
	 * @param tagName The case-sensitive tag name of the child.
	 * @return The child element.
	 * @throws XmlException If there is no element with the given tag name.
	 */	
	public static Element getChild(Element elem, String tagName) {
		return getChild(elem, tagName, false);
	}
	
	/**
	 * Retrieves all elements declared inside the given element that have the given tag name.
	 * @param elem The element for which to retrieve child elements (children will only be those declared directly
	 *             in this element, hierarchy is not searched to any depth).
	 * @param tagName The tag name to match.
	 * @return The list of child elements. Returns an empty list if there are no elements with the given tag name,
	 *         the list contains all the child elements found otherwise.
	 */
	public static List<Element> getChildElementsByTagName(Element elem, String tagName) {
		NodeList childNodes = elem.getChildNodes();
		List<Element> result = new ArrayList<>();
		// Child nodes include text, comments and other non-element nodes, so only Elements are
		// kept. Tag names must match exactly, including any namespace prefix.
		for (int i = 0; i < childNodes.getLength(); ++i) {
			Node node = childNodes.item(i);
			if (node instanceof Element) {
				Element childElem = (Element) node; 
				if (tagName.equals(childElem.getTagName())) {
					result.add(childElem);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the string value of the named attribute. Throws an exception if the
	 * attribute doesn't have a non-empty value.
	 * @param element The element containing the attribute.
	 * @param attrName The case-sensitive name of the attribute.
	 * @return The attribute's value
	 * @throws XmlException If no value present or value is the empty string.
	 */
	public static String getRequiredAttribute(Element element, String attrName) {
		if (element == null) {
			throw new XmlException("Missing element when trying to read attribute '" + attrName + "'");
		}
		
		// DOM getAttribute returns "" for a missing attribute, so absent and empty values are
		// rejected alike.
		String attrValue = element.getAttribute(attrName);
		if (StringUtil.isEmpty(attrValue)) {
			throw new XmlException("Missing required attribute '" + attrName + "' in element <" + element.getTagName() + ">");
		}
		return attrValue;
	}
	

	/**
	 * Returns the string value of the named attribute, returns an empty string if the 
	 * attribute doesn't exist.
	 * @param element The element containing the attribute.
	 * @param attrName The case-sensitive name of the attribute.
	 * @return The attribute's value
	 * @throws XmlException If the element is null.
	 */
	public static String getOptionalAttribute(Element element, String attrName) {
		if (element == null) {
			throw new XmlException("Missing element when trying to read attribute '" + attrName + "'");
		}
		// Returns "" both when the attribute is missing and when it is explicitly empty; callers
		// cannot tell them apart.
		return element.getAttribute(attrName);
	}
	
	/**
	 * Returns a map of all the attributes for the given element.
	 * @param element The element for which to retrieve attributes.
	 * @return The map of attributes. Keys are case-sensitive attributes names, values are
	 *         case-sensitive attribute values. Returns an empty map if the element has no
	 *         attributes.
	 */
	public static Map<String,String> getAttributesMap(Element element) {
		// HashMap does not keep the document's attribute order. Keys are qualified names, e.g.
		// "xml:lang".
		Map<String, String> result = new HashMap<>();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); ++i) {
			Node entry = map.item(i);
			String key = entry.getNodeName();
			String value = entry.getNodeValue();
			result.put(key, value);
		}
		return result;
	}
	
	/**
	 * Helper class that makes it possible to use for-each loops with the result of
	 * <code>Element.getElementsByTagName()</code>. The caller passes in a list of
	 * nodes and then uses this object as the thing to iterate over. Each node is
	 * returned cast to an Element.
	 */
	public static class NodeIterable implements Iterable<Element> {
		/**
		 * A NodeList from getElementsByTagName is live: editing the tree while iterating shifts
		 * indexes and can skip or repeat elements.
		 */
		final NodeList list;
		
		/**
		 * Constructor
		 */
		public NodeIterable(NodeList list) {
			this.list = list;
		}
		
		/**
		 * Iterator implementation for iterating over the child nodes returned
		 * from <code>getElementsByTagName</code>.
		 */
		public class NodeIterator implements Iterator<Element> {
			int index = 0;
			
			@Override
			public boolean hasNext() {
				// The length is read again on every call because the list is live.
				return index < list.getLength();
			}

			@Override
			public Element next() {
				// The cast holds for lists from getElementsByTagName, which contain only elements.
				// A list with text nodes, such as getChildNodes, would throw ClassCastException.
				return (Element) list.item(index++); // Return the current element and increment the index
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Not supported yet.");
			}
			
		}
		
		/**
		 * Returns a custom iterator
		 */
		@Override
		public Iterator<Element> iterator() {
			return new NodeIterator();
		}
	}
	
	/**
	 * Convenience function that makes it easy to loop over all descendant elements
	 * of the given element that have the given tag name. For example:
	 * <pre>
	 *      Element doc = fetchYourDocumentHere();
	 *      for (Element elem : getChildIterable(doc, "z")) {
	 *          System.out.println("The tag name is " + elem.getTagName() + ", the value is " + elem.getTextContent());
	 *      }
	 * </pre>
	 * @param parent The element for which to retrieve descendant elements.
	 * @param childTag The tag name to match.
	 * @return An Iterable that can be used to loop over the matching descendant elements.
	 */
	public static NodeIterable getChildIterable(Element parent, String childTag) {
		// Unlike getChildElementsByTagName, this matches all descendants at any depth, in document
		// order. "*" matches every element.
		NodeList valueTags = parent.getElementsByTagName(childTag);
		return new NodeIterable(valueTags);
	}
	
	/**
	 * Reads in an XML document and remembers the line numbers for each element.
	 *@param is The stream containing the XML to parse.
	 * @param docBuilder The DocumentBuilder instance to use to parse the XML. Must be
	 *                   cached by the caller since they are very expensive to build
	 *                   from an instance of DocumentBuilderFactory.
	 * @return The parsed XML.
	 * @throws IOException On disk IO errors reading the XML.
	 * @throws SAXException For general XML errors.
	 */
	public static Document readXmlWithLineNumbers(InputStream is, DocumentBuilder docBuilder)
			throws IOException, SAXException {
		
		// The builder is owned by the caller and reused across calls.
		return XmlReaderUtil.readXmlWithLineNumbers(is, docBuilder);
	}
	
	public static String getLineNumber(Element elem) {
		return XmlReaderUtil.getLineNumber(elem);
	}
	
	// xml transformer is used by nodeToString(), which is synchronized since a Transformer is not thread-safe
    private static Transformer xmlTransformer;
 
	/**
	 * Lazily creates the Transformer for turning DOM nodes into strings.
	 */
    private static Transformer getTransformer() throws TransformerConfigurationException {
    	// Built on first use and reused by every later call with the same output settings.
    	if (xmlTransformer == null) {
    		xmlTransformer =  TransformerFactory.newInstance().newTransformer();
    		// Without the XML declaration each node renders as a bare fragment, so
    		// childNodesToString can join the results.
    		xmlTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    		// Indenting may add whitespace, so the output need not match the source text exactly.
    		xmlTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
    	}
    	return xmlTransformer;
    }
    
    /**
     * Turns a node into a string, including all of its children.
     * @param node The node to stringize.
     * @return The string representation of the node.
     * @throws TransformerException If there's a problem performing the transformation.
     */
    public static synchronized String nodeToString(Node node) throws TransformerException {
        StringWriter sw = new StringWriter();
        getTransformer().transform(new DOMSource(node), new StreamResult(sw));
        return sw.toString();
    }
    
    /**
     * Turns the child nodes of the given node into a string. The node itself is not included
     * in the resulting string.
     * @param node The node to stringize.
     * @return The string representation of the nodes. Returns an empty string if the parent
     *         node has no children.
     * @throws TransformerException If there's a problem performing the transformation.
     */
    public static String childNodesToString(Node node) throws TransformerException {
        StringBuilder result = new StringBuilder();
        // Every child is rendered, including text and comment nodes. With no children the result
        // is "".
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            result.append(nodeToString(child));
        }
        return result.toString();
    }
}
