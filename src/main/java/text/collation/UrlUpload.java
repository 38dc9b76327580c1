package text.collation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a document to a URL: the bytes written to the output stream go up with the request, which
 * ends when the upload is disconnected. An HTTP URL is sent with PUT.
 */
public class UrlUpload {
	private final URLConnection m_conn;

	public UrlUpload(URL url) throws IOException {
		m_conn = url.openConnection();
		// Must be set before getOutputStream, or the connection refuses to give an output stream.
		m_conn.setDoOutput(true);
		// The request method can only be changed before connecting, which is why it is set here.
		if (m_conn instanceof HttpURLConnection)
			((HttpURLConnection) m_conn).setRequestMethod("PUT");
	}

	public OutputStream getOutputStream() throws IOException {
		return m_conn.getOutputStream();
	}

	public void disconnect() throws IOException {
		// Closing the stream ends the request body. For HTTP, getResponseCode then sends the
		// request and waits for the reply.
		m_conn.getOutputStream().close();
		if (m_conn instanceof HttpURLConnection) {
			HttpURLConnection http = (HttpURLConnection) m_conn;
			int code = http.getResponseCode();
			http.disconnect();
			// Any 3xx, 4xx or 5xx reply counts as a failure; it is thrown after the connection is
			// closed.
			if (code >= 300)
				throw new IOException("upload failed: " + code);
		}
	}
}
