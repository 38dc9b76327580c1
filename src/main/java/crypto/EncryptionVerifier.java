/*
 * Reads and writes the binary password verifier: a 32-bit salt length and the salt, a 16-byte
 * encrypted verifier, a 32-bit hash size, then an encrypted verifier hash. The hash takes every
 * byte left in the stream, so Parse must be the last read on it.
 */
package crypto;

import storage.StorageInputStream;
import io.RandomAccessOutput;

import java.io.IOException;

public class EncryptionVerifier {
    private byte[] encryptedVerifier;
    private byte[] encryptedVerifierHash;
    private byte[] salt;
    private int verifierHashSize;

    public EncryptionVerifier() {
        // The size of the Verifier is 16 bytes
        encryptedVerifier = new byte[16];
    }

    public void Parse(StorageInputStream reader) throws IOException {
        byte[] buf = new byte[4];
        // Salt length, followed by the salt itself.
        // Its size is variable.
        int len = BinaryIo.ReadInt32(reader, buf);
        // Rejects negative lengths and lengths beyond the bytes left; with 40 bytes remaining, a
        // length of 48 throws before any allocation.
        if (len < 0 || len > reader.length() - reader.getPosition()) {
            throw new IOException("Invalid salt length: " + len);
        }
        salt = new byte[len];
        reader.read(salt, 0, len);

        // Fills the existing 16-byte array made by the constructor.
        reader.read(encryptedVerifier, 0, encryptedVerifier.length);
        verifierHashSize = BinaryIo.ReadInt32(reader, buf);
        // The hash size comes from the bytes left, not from verifierHashSize: 32 bytes remaining
        // gives a 32-byte array even if the stored size says 20.
        int readCount = (int) (reader.length() - reader.getPosition());
        encryptedVerifierHash = new byte[readCount];
        reader.read(encryptedVerifierHash, 0, encryptedVerifierHash.length);
    }

    public void Serialize(RandomAccessOutput writer) throws IOException {
        // Despite its name, hashLength first holds the salt length; salt and encryptedVerifierHash
        // must both be set before this runs.
        int hashLength = salt.length;
        BinaryIo.WriteInt32(writer, hashLength);
        writer.write(salt, 0, hashLength);
        writer.write(encryptedVerifier, 0, encryptedVerifier.length);
        BinaryIo.WriteInt32(writer, verifierHashSize);
        hashLength = encryptedVerifierHash.length;
        writer.write(encryptedVerifierHash, 0, hashLength);
    }

    public byte[] getEncryptedVerifier() {
        return encryptedVerifier;
    }

    /**
     * Serialize writes the whole array, while Parse always reads 16 bytes here, so a different
     * length will not read back the same way.
     */
    public void setEncryptedVerifier(byte[] encryptedVerifier) {
        this.encryptedVerifier = encryptedVerifier;
    }

    public byte[] getEncryptedVerifierHash() {
        return encryptedVerifierHash;
    }

    public void setEncryptedVerifierHash(byte[] encryptedVerifierHash) {
        this.encryptedVerifierHash = encryptedVerifierHash;
    }

    public byte[] getSalt() {
        return salt;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void setVerifierHashSize(int verifierHashSize) {
        this.verifierHashSize = verifierHashSize;
    }


}
