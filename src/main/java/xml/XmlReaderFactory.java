/*
 * Builds an XmlReader over a new JDK StAX stream reader for the given input, with DTD support and
 * external entities switched off on the factory.
 */
package xml;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Makes XmlReaders over the JDK's StAX parser, with DTDs and external entities turned off.
 */
public class XmlReaderFactory {
	public <E extends Enum<E>, A extends Enum<A>> XmlReader<E, A> createXMLReader(XmlNamespaces namespaces,
			Class<E> elements, Class<A> attributes, InputStream in) throws XmlReadException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			// The XmlReader constructor moves to the first start tag, so input with no root
			// element fails here as XmlReadException.
			return new XmlReader<>(factory.createXMLStreamReader(in), namespaces, elements, attributes);
		} catch (XMLStreamException e) {
			throw new XmlReadException(e);
		}
	}
}
