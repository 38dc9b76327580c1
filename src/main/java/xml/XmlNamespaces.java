package xml;

import java.util.HashMap;
import java.util.Map;

/**
 * The namespaces an XmlReader knows: names in the default namespace (or in none) match enum
 * constants by their local name, names in a namespace added with a prefix match "prefix_local".
 */
public class XmlNamespaces {
	private final Map<String, String> m_prefixes = new HashMap<>();

	public XmlNamespaces(String defaultNamespace) {
		// No namespace and the default namespace both map to an empty prefix, so their names match
		// constants as they stand.
		m_prefixes.put("", "");
		m_prefixes.put(defaultNamespace, "");
	}

	public void add(String prefix, String namespace) {
		// add("r", ns) makes id in ns match the constant r_id; a second add for ns replaces the
		// first.
		m_prefixes.put(namespace, prefix + "_");
	}

	/**
	 * The enum name of a namespace and local name, or null for a namespace not known.
	 */
	String enumName(String namespace, String local) {
		String prefix = m_prefixes.get(namespace == null ? "" : namespace);
		return prefix == null ? null : prefix + local;
	}
}
