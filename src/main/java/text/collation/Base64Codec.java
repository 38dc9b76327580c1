package text.collation;

import java.util.Base64;

/**
 * Base64 text to bytes and back, over java.util.Base64.
 */
public class Base64Codec {
	public static byte[] FromBase64String(String text) {
		// The MIME decoder accepts line breaks and skips characters outside the alphabet; the
		// encoder writes one line.
		return Base64.getMimeDecoder().decode(text);
	}

	public static String base64Encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
