/*
 * Converts integers to little-endian byte arrays, lowest byte first, and back again. ToInt32 reads
 * four bytes starting at an offset, so ToInt32(GetBytes(x), 0) equals x.
 */
package crypto;

public class ByteUtil {

  public static byte[] GetBytes(int x) {
    byte[] b = new byte[4];
    b[0] = (byte) (x);
    b[1] = (byte) (x >> 8);
    b[2] = (byte) (x >> 16);
    b[3] = (byte) (x >> 24);
    return b;
  }

  public static byte[] GetBytes(long x) {
    byte[] b = new byte[8];
    b[0] = (byte) (x);
    b[1] = (byte) (x >> 8);
    b[2] = (byte) (x >> 16);
    b[3] = (byte) (x >> 24);
    b[4] = (byte) (x >> 32);
    b[5] = (byte) (x >> 40);
    b[6] = (byte) (x >> 48);
    b[7] = (byte) (x >> 56);
    return b;
  }

  public static int ToInt32(byte[] bytes, int start) {
    return bytes[start] & 0xFF | (bytes[start + 1] & 0xFF) << 8 | (bytes[start + 2] & 0xFF) << 16 | bytes[start + 3] << 24;
  }
}
