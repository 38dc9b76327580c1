/*
 * Reads and writes a binary provider record: a Unicode name handled by the P4 string helpers, then
 * key length, provider type and a reserved value as 32-bit integers, in the same order both ways.
 */
package crypto;

import storage.StorageInputStream;
import io.RandomAccessOutput;

import java.io.IOException;

/**
 * 加密服务提供程序信息：名称、密钥长度、类型和保留字段。
 */
public class ProviderInfo {

    /**
     * These defaults hold only for the no-argument constructor; the reading constructor overwrites
     * both.
     */
    private int keyLength = 16;
    private String providerName;
    private int providerType;
    private int reserved = 4;

    public ProviderInfo() {

    }

    public ProviderInfo(StorageInputStream reader) throws IOException {
        byte[] buf = new byte[4];
        providerName = BinaryIo.ReadUnicodeStringP4(reader);
        keyLength = BinaryIo.ReadInt32(reader, buf);
        providerType = BinaryIo.ReadInt32(reader, buf);
        reserved = BinaryIo.ReadInt32(reader, buf);
    }

    /**
     * Writes in the same order the reading constructor reads, so a parsed record writes back the
     * same way.
     */
    public void Serialize(RandomAccessOutput writer) throws IOException {
        BinaryIo.WriteUnicodeStringP4(writer, providerName);
        BinaryIo.WriteInt32(writer, keyLength);
        BinaryIo.WriteInt32(writer, providerType);
        BinaryIo.WriteInt32(writer, reserved);
    }
    public void setName(String name) {
        providerName = name;
    }

}
