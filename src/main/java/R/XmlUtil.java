package R;

/**
 * Text for the XML of the .xlsx parts.
 */
public class XmlUtil {
	/**
	 * The text with the XML special characters escaped (fit for element text and for attributes in
	 * double quotes); control characters that XML 1.0 cannot carry are written as _xHHHH_.
	 */
	public static String encodeXML(String s) {
		// The extra 16 leaves room for a few escapes before the builder has to grow.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				// Tab, line feed and carriage return pass through as they are; 0x01 becomes
				// _x0001_, since 0x10001 in hex loses its leading 1.
				if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
					sb.append("_x").append(Integer.toHexString(0x10000 | c).substring(1).toUpperCase()).append('_');
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
