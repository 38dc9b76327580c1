/*
 * Reads and writes little-endian integers and two-byte-per-char strings over StorageInputStream
 * and RandomAccessOutput. A length-prefixed string is a four-byte byte count, then the low byte
 * and high byte of each char, then zero bytes up to a multiple of four. The zero-terminated pair
 * instead ends with a two-byte zero char. Every read consumes bytes from the current stream
 * position, so callers must call these methods in the exact field order of the record.
 */
package crypto;

import storage.StorageInputStream;
import io.RandomAccessOutput;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class BinaryIo {

    public static int ReadInt16(StorageInputStream f, byte[] buffer)
            throws IOException {
        byte[] ext = new byte[8];
        f.read(ext, 0, 2);
        return ext[0] & 0xFF | (ext[1] & 0xFF) << 8;
    }

    /**
     * Bytes are combined low byte first, so 10 00 00 00 gives 16. The top byte supplies the sign,
     * so 01 00 00 80 gives 0x80000001.
     */
    public static int ReadInt32(StorageInputStream f, byte[] buffer)
            throws IOException {
        byte[] ext = new byte[8];
        f.read(ext, 0, 4);
        return ext[0] & 0xFF | (ext[1] & 0xFF) << 8 | (ext[2] & 0xFF) << 16 | ext[3] << 24;
    }

    public static int WriteInt32(RandomAccessOutput f, int value)
            throws IOException {
        byte[] bytes = ByteUtil.GetBytes(value);
        f.write(bytes, 0, 4);
        return 4;
    }

    public static void ReadArray(StorageInputStream f, byte[] buffer)
            throws IOException {
        f.read(buffer, 0, buffer.length);
    }

    /**
     * Reads the count, the payload, and then skips padding to the next four-byte boundary. For
     * example, a count of 6 yields three chars, and because rem is 2 the position then advances by
     * 2 more bytes.
     */
    public static String ReadUnicodeStringP4(StorageInputStream f)
            throws IOException {
        int numBytes = ReadInt32(f, new byte[4]);
        if (numBytes < 0) {
            throw new IOException("Invalid string length: " + numBytes);
        }
        byte[] bytes = readFully(f, numBytes);
        StringBuilder sb = new StringBuilder();

        // An odd count cannot hold whole two-byte chars, so those bytes are decoded with the
        // platform default charset instead.
        if (numBytes % 2 != 0) {
            sb.append(new String(bytes));
        } else {
            for (int i = 0; i < numBytes; i += 2) {
                // The high byte is not masked, but the cast to char keeps only the low 16 bits, so
                // its sign extension drops out.
                sb.append((char) ((bytes[i]) & 0xff | bytes[i + 1] << 8));
            }
        }
        int rem = numBytes % 4;
        if (rem != 0) {
            f.seek(f.getPosition() + 4 - rem);
        }
        return sb.toString();
    }

    /**
     * Loops because one read may return fewer bytes than requested. The scratch buffer is capped
     * at 8192 bytes. A read that returns zero or less ends in EOFException rather than spinning. A
     * count of 0 returns an empty array.
     */
    private static byte[] readFully(StorageInputStream f, int count)
            throws IOException {
        int chunkSize = Math.min(count, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = count;
        while (remaining > 0) {
            int n = f.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n <= 0) {
                throw new EOFException("Unexpected end of data while reading string");
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Mirrors ReadUnicodeStringP4. For example, "abc" is written as count 6, then six payload
     * bytes, then two zero bytes so the total payload reaches eight.
     */
    public static void WriteUnicodeStringP4(RandomAccessOutput f, String text)
            throws IOException {
        char[] chars = text.toCharArray();
        byte[] bytes = new byte[chars.length * 2];
        for (int i = 0; i < chars.length; i++) {
            bytes[i * 2] = (byte) (chars[i] & 0xff);
            bytes[i * 2 + 1] = (byte) (chars[i] >> 8 & 0xff);
        }
        int numBytes = bytes.length;
        WriteInt32(f, numBytes);
        f.write(bytes, 0, numBytes);
        int rem = numBytes % 4;
        if (rem != 0) {
            rem = 4 - rem;
            for (int i = 0; i < rem; i++) {
                byte[] nul = new byte[]{0};
                f.write(nul, 0, nul.length);
            }
        }
    }

    public static String ReadUnicodeStringZero(StorageInputStream f)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] bytes = new byte[2];
        while (f.read(bytes, 0, 2) > 0) {
            char ch = (char) (bytes[0] & 0xff | bytes[1] << 8);
            if (ch == 0) {
                break;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * The two-byte zero terminator is skipped when the string already ends in a zero char, so the
     * terminator is never written twice.
     */
    public static void WriteUnicodeStringZero(RandomAccessOutput f, String str)
            throws IOException {
        char[] chars = str.toCharArray();
        byte[] bytes = new byte[chars.length * 2];
        for (int i = 0; i < chars.length; i++) {
            bytes[i * 2] = (byte) (chars[i] & 0xff);
            bytes[i * 2 + 1] = (byte) (chars[i] >> 8 & 0xff);
        }
        int len = str.length();
        f.write(bytes, 0, bytes.length);
        if (len != 0) {
            char c = str.charAt(len - 1);
            if (c == 0) {
                return;
            }
        }
        byte[] nuls = new byte[]{0, 0};
        f.write(nuls, 0, nuls.length);
    }
}
