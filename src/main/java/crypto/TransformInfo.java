/*
 * Reads and writes a transform record made of a four-byte size, a type, an id and a name as padded
 * strings, and reader, updater and writer versions. The versions and type default to 1. The stream
 * constructor reads the fields in this order, and Serialize writes them and then back-patches the
 * size.
 */
package crypto;

import storage.StorageInputStream;
import io.RandomAccessOutput;

import java.io.IOException;

public class TransformInfo {

    public TransformInfo() {
    }

    public TransformInfo(StorageInputStream f)
            throws IOException {
        byte[] ext = new byte[4];
        // The leading size is read and discarded, because each later field carries its own length.
        BinaryIo.ReadInt32(f, ext);
        m_TransformType = BinaryIo.ReadInt32(f, ext);
        m_TransformId = BinaryIo.ReadUnicodeStringP4(f);
        m_TransformName = BinaryIo.ReadUnicodeStringP4(f);
        m_ReaderVersion = BinaryIo.ReadInt32(f, ext);
        m_UpdaterVersion = BinaryIo.ReadInt32(f, ext);
        m_WriterVersion = BinaryIo.ReadInt32(f, ext);
    }

    public void Serialize(RandomAccessOutput f)
            throws IOException {
        // A zero placeholder holds the size slot, because the size is known only after the strings
        // are written. For example, id "a" and name "b" each take 4 + 2 + 2 = 8 bytes, so the size
        // is 4 + 4 + 8 + 8 + 12 = 36, written at l before returning to pos.
        long l = f.getPosition();
        BinaryIo.WriteInt32(f, 0);
        BinaryIo.WriteInt32(f, m_TransformType);
        BinaryIo.WriteUnicodeStringP4(f, m_TransformId);
        BinaryIo.WriteUnicodeStringP4(f, m_TransformName);
        BinaryIo.WriteInt32(f, m_ReaderVersion);
        BinaryIo.WriteInt32(f, m_UpdaterVersion);
        BinaryIo.WriteInt32(f, m_WriterVersion);
        long pos = f.getPosition();
        int size = (int) (pos - l);
        f.seek(l);
        BinaryIo.WriteInt32(f, size);
        f.seek(pos);
        BinaryIo.WriteUnicodeStringP4(f, m_TransformName);
        BinaryIo.WriteInt32(f, m_ReaderVersion);
        BinaryIo.WriteInt32(f, m_UpdaterVersion);
        BinaryIo.WriteInt32(f, m_WriterVersion);
    }

    public void setReaderVersion(int readerVersion) {
        m_ReaderVersion = readerVersion;
    }

    public void setTransformId(String transformId) {
        m_TransformId = transformId;
    }

    public void setTransformName(String transformName) {
        this.m_TransformName = transformName;
    }

    public void setTransformType(int transformType) {
        m_TransformType = transformType;
    }

    public void setUpdaterVersion(int updaterVersion) {
        m_UpdaterVersion = updaterVersion;
    }

    public void setWriterVersion(int writerVersion) {
        m_WriterVersion = writerVersion;
    }
    private int m_ReaderVersion = 1;
    private int m_TransformType = 1;
    private int m_UpdaterVersion = 1;
    private int m_WriterVersion = 1;
    private String m_TransformId;
    private String m_TransformName;
}
