package xml;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Pull reader that names elements and attributes by enum constants (see XmlNamespaces). It starts
 * on the root element. childElements walks the children of the current element, passing over the
 * ones with no constant and whatever a loop body leaves unread; attributes walks the attributes of
 * the current element, and getText/getInt give the value of the current attribute.
 */
public class XmlReader<E extends Enum<E>, A extends Enum<A>> {
	private final XMLStreamReader m_reader;
	private final XmlNamespaces m_namespaces;
	private final Class<E> m_elements;
	private final Class<A> m_attributes;
	// open elements, counting the current one when on a start tag
	private int m_depth;
	private int m_attribute = -1;

	XmlReader(XMLStreamReader reader, XmlNamespaces namespaces, Class<E> elements, Class<A> attributes)
			throws XMLStreamException {
		m_reader = reader;
		m_namespaces = namespaces;
		m_elements = elements;
		m_attributes = attributes;
		// nextTag skips whitespace, comments and processing instructions up to the root's start
		// tag.
		m_reader.nextTag();
		m_depth = 1;
	}

	public Iterable<E> childElements() {
		// Captured now: the loop ends once the reader leaves the element that was current here.
		int parent = m_depth;
		return new Iterable<E>() {
			public Iterator<E> iterator() {
				return new Iterator<E>() {
					private E m_next;

					public boolean hasNext() {
						try {
							// Depth falls below parent at the parent's end tag, which ends the
							// loop with the reader on that end tag.
							while (m_next == null && m_depth >= parent && m_reader.hasNext()) {
								int event = m_reader.next();
								if (event == XMLStreamConstants.START_ELEMENT) {
									// Only direct children are looked up; deeper elements, and
									// whatever the body left unread, are skipped by depth alone.
									if (++m_depth == parent + 1) {
										m_next = lookup(m_elements, m_reader.getNamespaceURI(), m_reader.getLocalName());
									}
								} else if (event == XMLStreamConstants.END_ELEMENT) {
									m_depth--;
								}
							}
						} catch (XMLStreamException e) {
							throw new XmlReadException(e);
						}
						return m_next != null;
					}

					public E next() {
						if (!hasNext()) {
							throw new NoSuchElementException();
						}
						E e = m_next;
						m_next = null;
						// A new child has no current attribute until attributes() gives one.
						m_attribute = -1;
						return e;
					}
				};
			}
		};
	}

	public Iterable<A> attributes() {
		return new Iterable<A>() {
			public Iterator<A> iterator() {
				return new Iterator<A>() {
					private int m_index = -1;
					private A m_next;

					public boolean hasNext() {
						// getAttributeCount needs the reader on a start tag, so call this right
						// after childElements gives an element.
						while (m_next == null && m_index + 1 < m_reader.getAttributeCount()) {
							m_index++;
							m_next = lookup(m_attributes, m_reader.getAttributeNamespace(m_index),
									m_reader.getAttributeLocalName(m_index));
						}
						return m_next != null;
					}

					public A next() {
						if (!hasNext()) {
							throw new NoSuchElementException();
						}
						A a = m_next;
						m_next = null;
						// getText and getInt then read this attribute.
						m_attribute = m_index;
						return a;
					}
				};
			}
		};
	}

	public String getText() {
		// Call only after attributes() has given an attribute of the current element.
		return m_reader.getAttributeValue(m_attribute);
	}

	public int getInt() throws XmlReadException {
		try {
			// Surrounding spaces are allowed: " 12 " gives 12.
			return Integer.parseInt(getText().trim());
		} catch (NumberFormatException e) {
			throw new XmlReadException(e);
		}
	}

	private <T extends Enum<T>> T lookup(Class<T> type, String namespace, String local) {
		String name = m_namespaces.enumName(namespace, local);
		// A name with no constant gives null, and the iterators pass over it.
		for (T t : type.getEnumConstants()) {
			if (t.name().equals(name)) {
				return t;
			}
		}
		return null;
	}
}
