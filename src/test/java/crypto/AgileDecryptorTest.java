/*
 * Checks that AgileDecryptor reads a package that Apache POI encrypted in agile mode. POI writes
 * the encrypted stream into an in-memory compound file; the decryptor opens it, rejects a wrong
 * password, accepts the right one and returns the original bytes. It then serializes the parsed
 * encryption description into a fresh storage, reads it back into m_info and decrypts again, so
 * the description must survive a write and a read.
 */
package crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfb.CompoundFile;
import io.RandomAccessOutput;
import storage.Storage;
import storage.StorageInputStream;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.poi.poifs.crypt.ChainingMode;
import org.apache.poi.poifs.crypt.CipherAlgorithm;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.crypt.HashAlgorithm;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

class AgileDecryptorTest {

    @Test
    void decryptsAnAgilePackageWithThePassword() throws Exception {
        // The data does not end on a block boundary (5000 = 312 × 16 + 8), and i * 7 wraps when
        // cast to byte, so the content is not all zeros.
        byte[] plain = new byte[5000];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i * 7);
        }
        // AES-128 with SHA-1 and AES-256 with SHA-512 take different branches
        for (int bits : new int[] {128, 256}) {
            // The one-argument constructor takes POI's agile defaults; the 256-bit case passes
            // AES-256, SHA-512, a 256-bit key, a 16-byte block and CBC.
            EncryptionInfo info = bits == 128 ? new EncryptionInfo(EncryptionMode.agile)
                    : new EncryptionInfo(EncryptionMode.agile, CipherAlgorithm.aes256, HashAlgorithm.sha512,
                            256, 16, ChainingMode.cbc);
            Encryptor encryptor = info.getEncryptor();
            encryptor.confirmPassword("secret");
            POIFSFileSystem fs = new POIFSFileSystem();
            // Closing the data stream writes the encrypted package into fs, so writeFilesystem
            // must come after this block.
            try (OutputStream out = encryptor.getDataStream(fs)) {
                out.write(plain);
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            fs.writeFilesystem(file);

            AgileDecryptor decryptor = new AgileDecryptor();
            decryptor.Initialize(CompoundFile.openStorage(new StorageInputStream(file.toByteArray()), 16));
            assertFalse(decryptor.CheckPassword("wrong"));
            assertTrue(decryptor.CheckPassword("secret"));
            assertArrayEquals(plain, decryptor.Decrypt().toByteArray());
            // the description written back as XML reads back the same
            Storage copy = CompoundFile.createStorage(null, 18);
            RandomAccessOutput info2 = copy.createStream("EncryptionInfo", 18);
            decryptor.m_info.Serialize(info2);
            info2.release();
            // From here the password check and decryption use only what Serialize wrote.
            decryptor.m_info = new crypto.EncryptionInfo(copy.openStream("EncryptionInfo", 16));
            assertTrue(decryptor.CheckPassword("secret"));
            assertArrayEquals(plain, decryptor.Decrypt().toByteArray());
        }
    }
}
