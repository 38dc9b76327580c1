/*
 * Derives keys and 16-byte vectors from salts by iterated SHA-1 or SHA-512 hashing, and decrypts
 * AES data in chained blocks. TryPadOrTruncate forces the derived keys and decrypted buffers to
 * required lengths. Each 512 method matches its SHA-1 counterpart except for the digest.
 * Decrypt512 also picks 256-bit AES for 32-byte keys.
 */
package crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil {

    /**
     * Hashes salt then data, and then rehashes spinCount times with the loop counter prepended as
     * four little-endian bytes. A final hash appends x. The 20-byte SHA-1 digest is then fitted to
     * keyLen, so 16 truncates it and 32 appends 12 bytes of value 54.
     */
    public static byte[] CreateKey(byte[] data, byte[] salt, byte[] x, int spinCount, int keyLen) {
        byte[] b = ComputeHash(CryptoUtils.CombineArray(salt, data));
        for (int i = 0; i < spinCount; i++) {
            b = ComputeHash(CryptoUtils.CombineArray(ByteUtil.GetBytes(i), b));
        }
        b = ComputeHash(CryptoUtils.CombineArray(b, x));
        return TryPadOrTruncate(b, keyLen, (byte) 54);
    }

    public static byte[] CreateKey512(byte[] data, byte[] salt, byte[] x, int spinCount, int keyLen) {
        byte[] b = Compute512Hash(CryptoUtils.CombineArray(salt, data));
        for (int i = 0; i < spinCount; i++) {
            b = Compute512Hash(CryptoUtils.CombineArray(ByteUtil.GetBytes(i), b));
        }
        b = Compute512Hash(CryptoUtils.CombineArray(b, x));
        return TryPadOrTruncate(b, keyLen, (byte) 54);
    }

    /**
     * Each block is AES-decrypted and XORed with the previous ciphertext block, and the first
     * block is XORed with vector. max is fixed at the length minus one block. With 64 bytes and
     * 16-byte blocks, the loop therefore covers offsets 16, 32 and 48, and bytes of a trailing
     * partial block stay zero.
     */
    public static byte[] Decrypt(byte[] encodedBytes, byte[] key, byte[] vector, int blockSize, int objectSize) {
        byte[] bytes = new byte[encodedBytes.length];
        AesCipher aes = new AesCipher(AesCipher.Bits128, key);
        byte[] block = new byte[blockSize];
        System.arraycopy(encodedBytes, 0, block, 0, block.length);
        byte[] tailblock = block;

        byte[] buffer = new byte[block.length];
        // Input must hold at least one full block, or the arraycopy above throws.
        aes.InvCipher(block, buffer);

        byte[] plain1 = XOR(buffer, vector);

        System.arraycopy(plain1, 0, bytes, 0, plain1.length);
        int pos = 0 + plain1.length;

        int max = encodedBytes.length - pos;
        while (pos <= max) {
            block = new byte[blockSize];
            System.arraycopy(encodedBytes, pos, block, 0, block.length);
            buffer = new byte[block.length];
            aes.InvCipher(block, buffer);
            plain1 = XOR(buffer, tailblock);
            tailblock = block;
            System.arraycopy(plain1, 0, bytes, pos, plain1.length);
            pos += plain1.length;
        }
        TryPadOrTruncate(bytes, objectSize, (byte) 0);
        return bytes;
    }

    public static byte[] Decrypt512(byte[] encodedBytes, byte[] key, byte[] vector, int blockSize, int objectSize) {
        byte[] bytes = new byte[encodedBytes.length];
        int mode = AesCipher.Bits128;
        // Only a 32-byte key selects 256-bit AES; every other length uses the 128-bit mode.
        if (key.length == 32) {
            mode = AesCipher.Bits256;
        }
        AesCipher aes = new AesCipher(mode, key);
        byte[] block = new byte[blockSize];
        // Unlike Decrypt, input shorter than one block is zero-filled into the first block. Only
        // as many plaintext bytes as the output holds are copied.
        int copySize = Math.min(encodedBytes.length, block.length);
        System.arraycopy(encodedBytes, 0, block, 0, copySize);
        byte[] tailblock = block;

        byte[] buffer = new byte[block.length];
        aes.InvCipher(block, buffer);
        byte[] plain1 = XOR(buffer, vector);

        copySize = Math.min(plain1.length, bytes.length);
        System.arraycopy(plain1, 0, bytes, 0, copySize);
        int pos = 0 + copySize;

        int max = encodedBytes.length - pos;
        while (pos <= max) {
            block = new byte[blockSize];
            System.arraycopy(encodedBytes, pos, block, 0, block.length);
            buffer = new byte[block.length];
            aes.InvCipher(block, buffer);
            plain1 = XOR(buffer, tailblock);
            tailblock = block;
            System.arraycopy(plain1, 0, bytes, pos, plain1.length);
            pos += plain1.length;
        }
        TryPadOrTruncate(bytes, objectSize, (byte) 0);
        return bytes;
    }

    /**
     * Uses the first 16 digest bytes of salt followed by blockKey as four little-endian bytes,
     * which is exactly one AES block.
     */
    public static byte[] GenerateVector(byte[] salt, int blockKey) {
        byte[] cat = CryptoUtils.CombineArray(salt, ByteUtil.GetBytes(blockKey));
        byte[] b = ComputeHash(cat);
        byte[] buffer = new byte[16];
        System.arraycopy(b, 0, buffer, 0, buffer.length);
        return buffer;
    }

    public static byte[] GenerateVector512(byte[] salt, int blockKey) {
        byte[] cat = CryptoUtils.CombineArray(salt, ByteUtil.GetBytes(blockKey));
        byte[] b = Compute512Hash(cat);
        byte[] buffer = new byte[16];
        System.arraycopy(b, 0, buffer, 0, buffer.length);
        return buffer;
    }

    public static byte[] GenerateVector(byte[] salt, byte[] blockKey) {
        byte[] cat = CryptoUtils.CombineArray(salt, blockKey);
        byte[] b = ComputeHash(cat);
        byte[] buffer = new byte[16];
        System.arraycopy(b, 0, buffer, 0, buffer.length);
        return buffer;
    }

    public static byte[] GenerateVector512(byte[] salt, byte[] blockKey) {
        byte[] cat = CryptoUtils.CombineArray(salt, blockKey);
        byte[] b = Compute512Hash(cat);
        byte[] buffer = new byte[16];
        System.arraycopy(b, 0, buffer, 0, buffer.length);
        return buffer;
    }

    /**
     * Returns null instead of throwing when SHA-1 is unavailable, so callers get no digest.
     */
    public static byte[] ComputeHash(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] Compute512Hash(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-512").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] Hash(byte[] bytes) {
        try {
            return ComputeHash(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the same array when the length already matches, and a new one otherwise. A longer
     * input keeps its first newSize bytes, and a shorter one is copied and filled with padding.
     * For example, 20 bytes grown to 32 with padding 54 gains 12 bytes of 54.
     */
    public static byte[] TryPadOrTruncate(byte[] bytes, int newSize, byte padding) {
        byte[] newBytes = new byte[newSize];
        int difference = newSize - bytes.length;

        if (difference == 0) { // It's already the right size
            return bytes;
        }

        if (difference < 0) { // It's too big, so trim it
            System.arraycopy(bytes, 0, newBytes, 0, newBytes.length);
            return newBytes;
        }


        byte[] buffer = new byte[]{padding};
        System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
        for (int i = bytes.length; i < newSize; i += buffer.length) {
            System.arraycopy(buffer, 0, newBytes, i, buffer.length);
        }

        return newBytes;
    }

    /**
     * The result has the length of left, but positions past the shorter array stay zero. XORing 16
     * bytes with an 8-byte right array fills only the first 8.
     */
    public static byte[] XOR(byte[] left, byte[] right) {
        byte[] result = new byte[left.length];
        int loc = 0;

        int range = Math.min(left.length, right.length);

        for (int i = 0; i < range; i++) {
            loc = i;
            if (i > right.length - 1) {
                loc = i - right.length;
            }

            result[i] = (byte) (left[i] ^ right[loc]);
        }

        return result;
    }
}
