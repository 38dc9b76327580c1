package crypto;

import io.RandomAccessOutput;

import java.io.IOException;

/**
 * The Version stream of \006DataSpaces (MS-OFFCRYPTO 2.1.4): the feature name, then the reader,
 * updater and writer versions, each a 2-byte major and a 2-byte minor number (1.0).
 */
public class VersionInfo {
	private String m_featureId = "Microsoft.Container.DataSpaces";
	private int m_readerVersion = 1;
	private int m_updaterVersion = 1;
	private int m_writerVersion = 1;

	public void Serialize(RandomAccessOutput writer) throws IOException {
		BinaryIo.WriteUnicodeStringP4(writer, m_featureId);
		// Each version is one 4-byte int of 1, which fills both 2-byte halves of a version.
		BinaryIo.WriteInt32(writer, m_readerVersion);
		BinaryIo.WriteInt32(writer, m_updaterVersion);
		BinaryIo.WriteInt32(writer, m_writerVersion);
	}
}
