package storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * A file as storage bytes: mode "r" reads the file, "rw" starts empty and writes the file when it
 * is released.
 */
public class StorageFile extends ByteStorage {
	private final File m_file;

	private StorageFile(File file, byte[] data) {
		super(data);
		m_file = file;
	}

	public static StorageFile create(File file, String mode) throws IOException {
		// Mode "r" keeps no file, so release writes nothing; any other mode starts empty and
		// overwrites the file on release.
		return "r".equals(mode) ? new StorageFile(null, Files.readAllBytes(file.toPath()))
				: new StorageFile(file, new byte[0]);
	}

	public static StorageFile create(String file, String mode) throws IOException {
		return create(new File(file), mode);
	}

	@Override
	public void release() {
		if (m_file != null) {
			try (FileOutputStream out = new FileOutputStream(m_file)) {
				// All bytes are written before the base release clears them.
				out.write(toByteArray());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		super.release();
	}
}
