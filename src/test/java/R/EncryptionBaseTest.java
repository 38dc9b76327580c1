/*
 * Tests EncryptionBase. A FILEPASS body it writes for a password must reopen only with that
 * password and undo its own encryption. Its XOR key, verifier and key stream must agree with
 * Apache POI's CryptoFunctions. It must also decrypt workbook streams that POI encrypts in three
 * modes. Before each record is decrypted or skipped, nextRecord gets the record's stream offset
 * and length, which keeps the cipher in step with the stream.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hssf.model.InternalWorkbook;
import org.apache.poi.hssf.record.FilePassRecord;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.CryptoFunctions;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

import com.mirafen.CellException;

import doc.BookOptions;
import text.collation.CollationSpec;

class EncryptionBaseTest {
	private final CollationSpec group = new CollationSpec();

	// The FILEPASS written for a password (cipher 2 RC4, 1 XOR) opens with it only, and data round-trips (RC4 across a 1024-byte block).
	@Test
	void writtenFilePassOpensWithItsPasswordOnly() throws Exception {
		for (short cipher : new short[] { 2, 1 }) {
			EncryptionBase writer = new EncryptionBase(group, 8, cipher, 900, "secret");
			byte[] fp = new byte[60];
			int len = writer.getFILEPASS(fp, 0);
			// data keeps the plain bytes 0 to 199 while enc is encrypted and later decrypted in
			// place, so the two can be compared at the end.
			byte[] data = new byte[200], enc = new byte[200];
			for (int i = 0; i < data.length; i++)
				data[i] = enc[i] = (byte) i;
			// Writer and reader are both told the record sits at 900 + len and is 200 bytes long;
			// they need the same position for their key streams to line up.
			writer.nextRecord(900 + len, 200);
			writer.encrypt(enc, 0, 200);
			EncryptionBase reader = new EncryptionBase(group, 900, fp, 0, len, new BookOptions("secret"));
			assertEquals(cipher, reader.m_eCipher);
			reader.nextRecord(900 + len, 200);
			reader.decrypt(enc, 0, 200);
			assertArrayEquals(data, enc);
			// A wrong password throws, and so does a null one, the latter with error code 64.
			assertThrows(CellException.class, () -> new EncryptionBase(group, 900, fp, 0, len, new BookOptions("wrong")));
			assertEquals(64, assertThrows(CellException.class,
					() -> new EncryptionBase(group, 900, fp, 0, len, new BookOptions(null))).getErrorCode());
		}
	}

	@Test
	void xorRulesMatchPoi() {
		for (String pw : new String[] { "a", "pw", "Secret123456789" }) {
			byte[] b = pw.getBytes(StandardCharsets.US_ASCII);
			// The password goes in as ASCII bytes with its length. POI returns ints, so the shorts
			// are masked to 16 bits and compared unsigned.
			short key = XorObfuscation.getKey(b, b.length);
			assertEquals(CryptoFunctions.createXorVerifier1(pw), XorObfuscation.encryptPassword(b, b.length, true) & 0xffff);
			assertEquals(CryptoFunctions.createXorKey1(pw), key & 0xffff);
			assertArrayEquals(CryptoFunctions.createXorArray1(pw), XorObfuscation.getKeyStream(key, b, b.length));
		}
	}

	// Books POI encrypts (CryptoAPI, RC4, XOR) decrypt in step with the stream: CODEPAGE reads 1200.
	@Test
	void decryptsPoiBooks() throws Exception {
		for (EncryptionMode mode : new EncryptionMode[] { EncryptionMode.cryptoAPI, EncryptionMode.binaryRC4, EncryptionMode.xor }) {
			byte[] s;
			// POI takes the password from a static setting, so it is set before the write and
			// cleared in finally so that no other test sees it.
			Biff8EncryptionKey.setCurrentUserPassword("pw");
			try (HSSFWorkbook wb = new HSSFWorkbook()) {
				wb.createSheet("S");
				wb.createInformationProperties(); // else POI logs that a new book has none to read
				InternalWorkbook iwb = wb.getInternalWorkbook();
				// Putting a FilePassRecord at index 1 of the record list makes POI encrypt the
				// records that follow it when the book is written.
				iwb.getWorkbookRecordList().add(1, new FilePassRecord(mode));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				wb.write(out);
				try (POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(out.toByteArray()))) {
					// The BIFF records are in the Workbook stream of the compound file, and this
					// is the byte array the test walks.
					s = fs.createDocumentInputStream("Workbook").readAllBytes();
				}
			} finally {
				Biff8EncryptionKey.setCurrentUserPassword(null);
			}
			int p = 0;
			// Each record is a 2-byte type and a 2-byte length, both little-endian, then its body.
			// The walk skips 4 + length until it reaches type 47, whose body is the FILEPASS data.
			while (word(s, p) != 47)
				p += 4 + word(s, p + 2);
			int len = word(s, p + 2);
			// CryptoAPI books go to Excel97Encryption and the other modes to EncryptionBase. Both
			// get the body's stream offset, the bytes and the body length.
			EncryptionBase d = (mode == EncryptionMode.cryptoAPI) ? new Excel97Encryption(p + 4, s, p + 4, len, "pw")
					: new EncryptionBase(group, p + 4, s, p + 4, len, new BookOptions("pw"));
			assertEquals("pw", d.m_strPassword);
			assertEquals(mode == EncryptionMode.cryptoAPI ? 3 : mode == EncryptionMode.binaryRC4 ? 2 : 1, d.m_eCipher);
			// Every record after FILEPASS, up to the first of type 66, goes to the decryptor in
			// stream order.
			for (p += 4 + len; word(s, p) != 66; p += 4 + word(s, p + 2)) {
				d.nextRecord(p, word(s, p + 2));
				if (word(s, p) == 225) // INTERFACEHDR is not encrypted
					d.cycle(word(s, p + 2));
				else
					d.decrypt(s, p + 4, p + 4 + word(s, p + 2));
			}
			// Only the first 2 bytes of record 66 are decrypted. Reading 1200 there shows the
			// decryptor stayed in step over every earlier record.
			d.nextRecord(p, 2);
			d.decrypt(s, p + 4, p + 6);
			assertEquals(1200, word(s, p + 4), mode.toString());
		}
	}

	/**
	 * Reads an unsigned 16-bit little-endian value at p; for instance the bytes 0x2F, 0x00 give
	 * 47.
	 */
	private static int word(byte[] b, int p) {
		return (b[p] & 255) | (b[p + 1] & 255) << 8;
	}
}
