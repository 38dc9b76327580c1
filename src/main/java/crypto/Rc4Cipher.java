/*
 * Implements the RC4 stream cipher: init runs the key schedule over a 256-byte permutation,
 * encrypt XORs each byte with the next keystream byte, and decrypt is the same operation. cycle
 * skips keystream bytes, reset replays init with the stored key, and copy duplicates the full
 * position so the copy continues the same stream.
 */
package crypto;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.CopyableBase;
import text.collation.Registrant;

public class Rc4Cipher extends CopyableBase implements StreamCipher, Cloneable {
	private byte[] state = new byte[256];
	private byte[] key;
	private int keyLength;
	private int outputIndex;
	private int stateIndex;

	@Override
	public void copy(Registrant other, CopyContext context) {
		Rc4Cipher source = (Rc4Cipher) other;
		outputIndex = source.outputIndex;
		stateIndex = source.stateIndex;
		System.arraycopy(source.state, 0, state, 0, state.length);
		key = new byte[source.key.length];
		System.arraycopy(source.key, 0, key, 0, key.length);
		keyLength = source.keyLength;

	}

	public void init(byte[] keyBytes, int keyLen) {
		// The caller's array is kept, not copied, so reset reuses whatever it holds at that time;
		// keyLen must be above zero or the modulo divides by zero.
		key = keyBytes;
		keyLength = keyLen;
		outputIndex = 0;
		for (outputIndex = 0; outputIndex < 256; outputIndex++)
			state[outputIndex] = (byte) outputIndex;
		stateIndex = 0;
		for (outputIndex = 0; outputIndex < 256; outputIndex++) {
			// Bytes are signed, so a value such as -1 adds as -1; masking with 255 still brings
			// the sum into 0..255.
			stateIndex = (stateIndex + state[outputIndex] + keyBytes[outputIndex % keyLen]) & 255;
			byte temp = state[outputIndex];
			state[outputIndex] = state[stateIndex];
			state[stateIndex] = temp;
		}
		stateIndex = outputIndex = 0;
	}

	public void cycle(int count) {
		for (int step = 0; step < count; step++) {
			outputIndex = (outputIndex + 1) & 255;
			stateIndex = (stateIndex + state[outputIndex]) & 255;
			byte temp = state[outputIndex];
			state[outputIndex] = state[stateIndex];
			state[stateIndex] = temp;
		}
	}

	public void encrypt(byte[] data, int start, int end) {
		for (int pos = start; pos < end; pos++) {
			outputIndex = (outputIndex + 1) & 255;
			stateIndex = (stateIndex + state[outputIndex]) & 255;
			byte temp = state[outputIndex];
			state[outputIndex] = state[stateIndex];
			state[stateIndex] = temp;
			data[pos] ^= (state[(state[outputIndex] + state[stateIndex]) & 255]);
		}
	}

	public void decrypt(byte[] data, int start, int end) {
		encrypt(data, start, end);
	}

	public void seek(int position) {
	}

	public void reset() {
		init(key, keyLength);
	}

	@Override
	public Copyable newInstance(CopyContext context) {
		return new Rc4Cipher();
	}
}
