package cfb;

import io.RandomAccessOutput;
import storage.Storage;
import storage.StorageInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Opens and creates OLE2 compound files through Apache POI's POIFS. The root storage that is
 * returned must be released: a created file is written to its target then.
 */
public class CompoundFile {
	public static Storage openStorage(StorageInputStream source, int mode) throws IOException {
		// The whole stream is read into memory before POIFS parses it.
		byte[] data = new byte[(int) source.length()];
		source.seek(0);
		int pos = 0;
		int n;
		// A read of 0 or less ends the loop early. POIFS then gets only the bytes read so far.
		while (pos < data.length && (n = source.read(data, pos, data.length - pos)) > 0) {
			pos += n;
		}
		POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(data, 0, pos));
		// An opened storage gets no target, unlike a created one.
		return new Storage(fs.getRoot(), fs, null);
	}

	public static Storage createStorage(RandomAccessOutput target, int mode) {
		// The file is built in memory and reaches its target only when the storage is released.
		POIFSFileSystem fs = new POIFSFileSystem();
		return new Storage(fs.getRoot(), fs, target);
	}

	// True when the bytes at the stream's start are the compound-file signature; the position is
	// kept.
	public static boolean CheckSignature(StorageInputStream in) {
		// The position is restored even when fewer than 8 bytes could be read; that case returns
		// false.
		long pos = in.getPosition();
		byte[] head = new byte[8];
		in.seek(0);
		int n = in.read(head, 0, 8);
		in.seek(pos);
		// These are the eight bytes of the OLE2 compound file header signature.
		return n == 8 && Arrays.equals(head, new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0,
				(byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 });
	}
}
