package storage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Where a document's bytes came from: a file name or a stream, with the bytes read into memory so
 * that they can be handed out again as a Java stream or as storage input.
 */
public class ResourceLocator {
	private final String m_fileName;
	private final byte[] m_data;

	private ResourceLocator(String fileName, byte[] data) {
		m_fileName = fileName;
		m_data = data;
	}

	public static ResourceLocator getARL(InputStream in) throws IOException {
		// The whole stream is read at once; the caller still closes it. The file name stays null.
		return new ResourceLocator(null, in.readAllBytes());
	}

	public static ResourceLocator getARL(String file) throws IOException {
		return new ResourceLocator(file, Files.readAllBytes(Paths.get(file)));
	}

	public String getFileName() {
		return m_fileName;
	}

	public InputStream getJavaInputStream() {
		// Each call gives a new stream from position 0 over the same bytes, so the bytes can be
		// handed out any number of times.
		return new ByteArrayInputStream(m_data);
	}

	public StorageInputStream getInputStream() {
		return new StorageInputStream(m_data);
	}
}
