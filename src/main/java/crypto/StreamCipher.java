/*
 * Declares a keyed cipher that works on byte ranges of arrays, with seek, cycle and reset to
 * change its position.
 */
package crypto;

public interface StreamCipher {
	public Object clone();
	public void init(byte[] key, int key_len);
	public void cycle (int offset);
	public void encrypt(byte[] pt, int ptp, int bytes);
	public void decrypt(byte[] ct, int ctp, int bytes);
	public void seek(int offset);
	public void reset();
}
