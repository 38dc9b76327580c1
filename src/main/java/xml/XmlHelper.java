package xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stax.StAXSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the parts of an .xlsx package. Tag names may carry a prefix ("xdr:spPr"); an
 * element matches by its local name, so that the prefix a file chose does not matter.
 */
public class XmlHelper {
	/**
	 * Reads a part into a namespace-aware DOM: with stax through a StAX reader, else through a
	 * DOM parser. Neither resolves external entities.
	 */
	public static Document parse(byte[] data, boolean stax) {
		try {
			if (stax) {
				XMLInputFactory f = XMLInputFactory.newFactory();
				f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
				DOMResult result = new DOMResult();
				TransformerFactory.newInstance().newTransformer()
						.transform(new StAXSource(f.createXMLStreamReader(new ByteArrayInputStream(data))), result);
				return (Document) result.getNode();
			}
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// A part that has any DOCTYPE fails to parse and ends in XmlReadException.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
		} catch (Exception e) {
			// Every failure, including a factory that rejects a property, is wrapped unchecked.
			throw new XmlReadException(e);
		}
	}

	private static String local(String name) {
		// Without a colon indexOf gives -1, so the whole name is kept: spPr and xdr:spPr both give
		// spPr.
		return name.substring(name.indexOf(':') + 1);
	}

	private static String localOf(Node n) {
		// getLocalName is null for nodes made without namespaces; then the prefix is cut off the
		// qualified name.
		return n.getLocalName() != null ? n.getLocalName() : local(n.getNodeName());
	}

	/** The first child element with the tag name, or null. */
	public static Element getChildNodeByTagName(Element parent, String tag) {
		// The tag's own prefix is dropped too, so any prefix in tag matches any prefix in the
		// file.
		String name = local(tag);
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && localOf(n).equals(name))
				return (Element) n;
		return null;
	}

	/** The child elements with the tag name, in order. */
	public static List<Element> getChildNodesByTagName(Element parent, String tag) {
		String name = local(tag);
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && localOf(n).equals(name))
				list.add((Element) n);
		return list;
	}

	/** The local name of an element. */
	public static String getLocalName(Element e) {
		return localOf(e);
	}

	public static boolean hasAttribute(Element e, String name) {
		return e.hasAttribute(name);
	}

	/** The attribute's text, null when the element does not have it. */
	public static String getAttribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** "1" and "true" are true; a missing attribute is false. */
	public static boolean getAttributeAsBoolean(Element e, String name) {
		// getAttribute gives an empty string for a missing attribute, hence false; " TRUE " is
		// true after the trim.
		String s = e.getAttribute(name).trim();
		return s.equals("1") || s.equalsIgnoreCase("true");
	}

	public static boolean getAttributeAsBoolean(Element e, String name, boolean missing) {
		return e.hasAttribute(name) ? getAttributeAsBoolean(e, name) : missing;
	}

	public static int getAttributeAsInt(Element e, String name) {
		return getAttributeAsInt(e, name, 0);
	}

	public static int getAttributeAsInt(Element e, String name, int missing) {
		// Decimal text is rounded: 2.5 gives 3, -2.5 gives -2. Text that is not a number throws
		// NumberFormatException.
		return e.hasAttribute(name) ? (int) Math.round(Double.parseDouble(e.getAttribute(name).trim())) : missing;
	}

	public static double getAttributeAsDouble(Element e, String name, double missing) {
		return e.hasAttribute(name) ? Double.parseDouble(e.getAttribute(name).trim()) : missing;
	}
}
