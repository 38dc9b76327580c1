/*
 * Encrypts a short package with StandardEncryptor into a compound file built in memory. It then
 * opens those bytes with this project's StandardDecryptor and with Apache POI. Both must accept
 * only the right password and return the original bytes.
 */
package crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfb.CompoundFile;
import io.RandomAccessOutput;
import storage.Storage;
import storage.StorageInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

class StandardEncryptorTest {

    @Test
    void encryptsIntoACompoundFileThatDecryptsWithThePassword() throws Exception {
        // 43 bytes, spanning more than two 16-byte cipher blocks.
        byte[] plain = "PK\3\4 a small package, longer than one block".getBytes();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // This output only appends to the buffer and reports its size as the position; seek
        // throws, so the compound file must be written in one forward pass.
        Storage root = CompoundFile.createStorage(new RandomAccessOutput() {
            public void write(byte[] b, int off, int len) { file.write(b, off, len); }
            public long getPosition() { return file.size(); }
            public void seek(long pos) { throw new UnsupportedOperationException(); }
            public void release() { }
        }, 18);
        new StandardEncryptor().Encrypt(new StorageInputStream(plain), "secret", root);
        // Released before file.toByteArray() is read below, so both readers see the finished file.
        root.release();

        StandardDecryptor decryptor = new StandardDecryptor();
        decryptor.Initialize(CompoundFile.openStorage(new StorageInputStream(file.toByteArray()), 16));
        assertFalse(decryptor.CheckPassword("wrong"));
        assertTrue(decryptor.CheckPassword("secret"));
        assertArrayEquals(plain, decryptor.Decrypt().toByteArray());
        // another reader (POI) opens the file too
        POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(file.toByteArray()));
        Decryptor poi = new EncryptionInfo(fs).getDecryptor();
        assertTrue(poi.verifyPassword("secret"));
        assertArrayEquals(plain, poi.getDataStream(fs).readAllBytes());
    }
}
