/*
 * Reads and writes a binary encryption header made of a 32-bit size field, eight 32-bit integer
 * fields and a zero-terminated Unicode CSP name. Parse reads the fields in a fixed order, then
 * seeks to the end that the size field gives, so its final position does not depend on how far the
 * name read went. Serialize writes a zero placeholder for the size, writes the body, then goes
 * back to store the real body length. The setters fill the fields before Serialize; Parse and
 * Serialize must keep the same field order.
 */
package crypto;

import storage.StorageInputStream;
import io.RandomAccessOutput;

import java.io.IOException;

public class EncryptionHeader {
    private int algorithmId;
    private int algorithmIdHash;
    private int flags;
    private int keySize;
    private int providerType;
    private int reserved1;
    private int reserved2;
    /**
     * Stored in the third 32-bit slot, right after flags, and written back unchanged.
     */
    private int sizeExtra = 0;
    // 加密服务提供程序名称
    private String cspName = null;

    /**
     * Expects the reader to sit at the size field; each integer reuses one 4-byte scratch buffer.
     */
    public void Parse(StorageInputStream reader) throws IOException {
        byte[] buf = new byte[4];
        long os = reader.getPosition();
        int length = BinaryIo.ReadInt32(reader, buf);
        flags = BinaryIo.ReadInt32(reader, buf);
        sizeExtra = BinaryIo.ReadInt32(reader, buf);
        algorithmId = BinaryIo.ReadInt32(reader, buf);
        algorithmIdHash = BinaryIo.ReadInt32(reader, buf);
        keySize = BinaryIo.ReadInt32(reader, buf);
        providerType = BinaryIo.ReadInt32(reader, buf);
        // 保留字段
        reserved1 = BinaryIo.ReadInt32(reader, buf);
        // 保留字段
        reserved2 = BinaryIo.ReadInt32(reader, buf);
        cspName = BinaryIo.ReadUnicodeStringZero(reader);

        // The size counts only the bytes after the size field itself: a header starting at 100
        // with length 40 leaves the reader at 144.
        reader.seek(os + length + 4);
    }

    public void Serialize(RandomAccessOutput writer) throws IOException {
        long os = writer.getPosition();
        // Placeholder only; the real length is unknown until the name has been written.
        BinaryIo.WriteInt32(writer, 0);
        BinaryIo.WriteInt32(writer, flags);
        BinaryIo.WriteInt32(writer, sizeExtra);
        BinaryIo.WriteInt32(writer, algorithmId);
        BinaryIo.WriteInt32(writer, algorithmIdHash);
        BinaryIo.WriteInt32(writer, keySize);
        BinaryIo.WriteInt32(writer, providerType);
        BinaryIo.WriteInt32(writer, reserved1);
        BinaryIo.WriteInt32(writer, reserved2);
        BinaryIo.WriteUnicodeStringZero(writer, cspName);
        long pos = writer.getPosition();
        // With os 100 and pos 144 this stores 40, leaving out the 4-byte size field to match what
        // Parse adds back.
        int length = (int) (pos - os) - 4;
        writer.seek(os);
        BinaryIo.WriteInt32(writer, length);
        // Returns to the end of the header so that the verifier written next follows it rather
        // than overwriting it.
        writer.seek(pos);
    }

    public void setAlgorithmId(int algorithmId) {
        this.algorithmId = algorithmId;
    }

    public void setAlgorithmIdHash(int algorithmIdHash) {
        this.algorithmIdHash = algorithmIdHash;
    }

    /**
     * Stores the value as given, null included; Serialize passes it straight to
     * WriteUnicodeStringZero.
     */
    public void setCSPName(String cspName) {
        if (cspName != null && cspName.length() == 0) {
        }
        this.cspName = cspName;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    public void setProviderType(int providerType) {
        this.providerType = providerType;
    }

    public void setReserved1(int reserved1) {
        this.reserved1 = reserved1;
    }

    public void setReserved2(int reserved2) {
        this.reserved2 = reserved2;
    }
}
