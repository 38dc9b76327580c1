/*
 * Runs Rc4Cipher over three known key and plaintext pairs and compares the encrypted bytes, as
 * hex, with the expected RC4 output.
 */
package crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class Rc4CipherTest {

    @Test
    void givesThePublishedKeystream() {
        String[][] vectors = {{"Key", "Plaintext", "bbf316e8d940af0ad3"}, {"Wiki", "pedia", "1021bf0420"},
                {"Secret", "Attack at dawn", "4543cb48deea40ac797757fb1333"}};
        for (String[] v : vectors) {
            Rc4Cipher rc4 = new Rc4Cipher();
            rc4.init(v[0].getBytes(), v[0].length());
            byte[] data = v[1].getBytes();
            rc4.encrypt(data, 0, data.length);
            // Signum 1 reads the bytes as unsigned, and padding to two digits per byte keeps
            // leading zero bytes; 9 bytes give %018x.
            assertEquals(v[2], String.format("%0" + data.length * 2 + "x", new BigInteger(1, data)));
        }
    }
}
