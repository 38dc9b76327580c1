package R;

import app.graphics.RichText;
import app.graphics.RichTextRuns;

import com.mirafen.CellException;

import doc.BookOptions;

import storage.StorageInputStream;

import text.CorruptFileException;
import text.collation.TextBuffer;
import text.collation.TextConverter;
import text.collation.WeightParser;

import java.util.Arrays;

import numeric.DoubleMath;

/**
 * The record stream of a BIFF8 book: reads each record (with its CONTINUE records) into the
 * record buffer and gives the little-endian fields and strings of the current record. After a
 * FILEPASS record the records are decrypted as they are read.
 */
public abstract class BaseReader extends RecordBuffer {
	protected final Workbook workbook;
	protected final BookOptions options;
	/** The book stream; sheets are found by their stream positions. */
	protected StorageInputStream stream;
	/** Sheets follow the globals in order, with no stream positions in BOUNDSHEET. */
	protected final boolean noStream;
	private final ReaderCallback callback;
	protected final Object notifyObj;

	/** The type of the current record. */
	protected int recordType;
	/** The type of the last drawing record read (236 for MSODRAWING). */
	protected int lastDrawingRecord;

	protected boolean encrypted;

	/** Parses number format texts read from the file. */
	protected final WeightParser formatParser;
	/** The converter of 8-bit text while text mode is on (see enterTextMode). */
	protected TextConverter textConverter;
	protected boolean unicodeText = true;
	protected byte[] byteBuffer;

	// where the records continued into the buffer start, for strings that span them
	private int[] m_continues = new int[8];
	private int m_nContinues;

	protected BaseReader(Workbook book, BookOptions options, boolean bStream, ReaderCallback cb, Object notifyObj) {
		super(book, false);
		this.workbook = book;
		this.options = options;
		this.noStream = !bStream;
		this.callback = cb;
		this.notifyObj = notifyObj;
		this.formatParser = new WeightParser(book.getGroup());
	}

	public ReaderCallback getDocumentOpenCallback() {
		return callback;
	}

	/** Reads the next record, with the CONTINUE records after it, into the buffer. */
	protected final void readRecord() throws CellException, CorruptFileException {
		int type = readHeader();
		// A negative type means fewer than 4 header bytes were left in the stream.
		if (type < 0)
			throwCorruptFile();
		recordType = type;
		int len = readData(0, m_nHeaderLen);
		m_nRecordLength = len;
		pos = 0;
		// Only this record's CONTINUE boundaries count for isContinueStart.
		m_nContinues = 0;
		// the CONTINUE records after a record join it, but for the drawing and text records,
		// whose readers take their CONTINUE records one by one
		while (!keepsContinues(recordType) && peekType() == 60) {
			readHeader();
			// Doubles the list of boundaries when it is full; each entry is the buffer offset
			// where a CONTINUE's data begins.
			if (m_nContinues == m_continues.length)
				m_continues = Arrays.copyOf(m_continues, m_nContinues * 2);
			// A record of 100 data bytes followed by a CONTINUE gives a boundary at 100.
			m_continues[m_nContinues++] = m_nRecordLength;
			m_nRecordLength = readData(m_nRecordLength, m_nHeaderLen);
		}
	}

	private int m_nHeaderLen;

	private static boolean keepsContinues(int type) {
		return type == 60 || type == 93 || type == 235 || type == 236 || type == 237 || type == 438;
	}

	private int readHeader() {
		if (stream.read(header, 0, 4) != 4)
			return -1;
		// The header stays plain, but the decryptor still steps over its 4 bytes so that it stays
		// in step with the stream.
		if (encrypted)
			decryptor.cycle(4);
		// Little-endian: the bytes 3C 00 give 60.
		m_nHeaderLen = (header[2] & 255) | (header[3] & 255) << 8;
		return (header[0] & 255) | (header[1] & 255) << 8;
	}

	int peekType() {
		// Reads into header[4..5] and seeks back, so the current header and the stream position
		// are left unchanged; -1 at the end of the stream.
		long at = stream.getPosition();
		int n = stream.read(header, 4, 2);
		stream.seek(at);
		return n == 2 ? (header[4] & 255) | (header[5] & 255) << 8 : -1;
	}

	private int readData(int at, int len) throws CorruptFileException {
		// The buffer grows to at least double its size, so records joined from many CONTINUEs do
		// not copy it each time.
		if (m_buf.length < at + len)
			m_buf = Arrays.copyOf(m_buf, Math.max(at + len, m_buf.length * 2));
		// A record of length 0 reads nothing; a short read throws.
		if (len > 0 && stream.read(m_buf, at, len) != len)
			throw new CorruptFileException();
		if (encrypted) {
			switch (recordType) {
			case 2057: // BOF, FILEPASS, INTERFACEHDR, file lock and revision records are plain
			case 47:
			case 225:
			case 404:
			case 405:
			case 406:
			case 312:
				decryptor.cycle(len);
				break;
			case 133: // BOUNDSHEET: the reader decrypts it after the plain stream position
				// at == 0 is the record's own data; a CONTINUE joined to it (at > 0) falls through
				// to be decrypted.
				if (at == 0)
					break;
			default:
				decryptor.decrypt(m_buf, at, at + len);
			}
		}
		return at + len;
	}

	public final int bytesLeft() {
		return m_nRecordLength - pos;
	}

	/**
	 * Checks against the length with CONTINUEs joined, so a read past the record throws instead of
	 * returning old buffer bytes.
	 */
	private void need(int n) throws CorruptFileException {
		if (pos + n > m_nRecordLength)
			throw new CorruptFileException();
	}

	public final int get() throws CorruptFileException {
		need(1);
		return m_buf[pos++] & 255;
	}

	public final byte getByte() throws CorruptFileException {
		need(1);
		return m_buf[pos++];
	}

	public final void get(byte[] dest, int offset, int len) throws CorruptFileException {
		need(len);
		System.arraycopy(m_buf, pos, dest, offset, len);
		pos += len;
	}

	public final int getWord() throws CorruptFileException {
		need(2);
		int v = (m_buf[pos] & 255) | (m_buf[pos + 1] & 255) << 8;
		pos += 2;
		return v;
	}

	/** The unsigned 16-bit value at offset of the record. */
	public final int getWord(int offset) {
		// Reads at an absolute offset and leaves pos where it is.
		return (m_buf[offset] & 255) | (m_buf[offset + 1] & 255) << 8;
	}

	public final short getShort() throws CorruptFileException {
		return (short) getWord();
	}

	public final boolean getShortBoolean() throws CorruptFileException {
		return getWord() != 0;
	}

	public final int getInt() throws CorruptFileException {
		need(4);
		int v = int32(pos);
		pos += 4;
		return v;
	}

	private int int32(int at) {
		// Bytes 01 02 03 04 give 0x04030201.
		return getWord(at) | getWord(at + 2) << 16;
	}

	/** A colour as red, green, blue and a pad byte, given as 0xRRGGBB. */
	public final int getRGB() throws CorruptFileException {
		// Bytes 12 34 56 00 give 0x123456; the fourth byte is read and dropped.
		int r = get(), g = get(), b = get();
		get();
		return r << 16 | g << 8 | b;
	}

	public final double getDouble() throws CorruptFileException {
		need(8);
		pos += 8;
		return DoubleMath.bytesToDouble(m_buf, pos - 8);
	}

	/** An RK number: a 30-bit integer or the high bits of a double, divided by 100 when bit 0 is set. */
	public final double getRK() throws CorruptFileException {
		int rk = getInt();
		// Bit 1 set: the integer rk >> 2, with the sign kept. Else the value is the top 32 bits of
		// a double with its low 2 bits cleared. 0x192 gives 100; 0x193 gives 100 / 100 = 1.0.
		double d = (rk & 2) != 0 ? (double) (rk >> 2) : Double.longBitsToDouble((long) (rk & 0xfffffffc) << 32);
		return (rk & 1) != 0 ? d / 100 : d;
	}

	public final void skip(int n) throws CorruptFileException {
		need(n);
		pos += n;
	}

	public final int readRow() throws CorruptFileException {
		return getWord();
	}

	public final int readCol() throws CorruptFileException {
		return getWord();
	}

	public final void throwCorruptFile() throws CorruptFileException {
		throw new CorruptFileException();
	}

	/** A string with a 16-bit character count. */
	public final String readString() throws CorruptFileException {
		return readString(getWord());
	}

	/** A string of len characters (its flags byte first). */
	public final String readString(int len) throws CorruptFileException {
		return readString(new TextBuffer(), len).toString();
	}

	/** Reads the text of the current record's rich text (its count first) into text. */
	public final void readRichText(RichText text) throws CorruptFileException {
		readString(text, getWord());
	}

	/**
	 * Reads a string of len characters into dest (a new buffer when null), with its font runs
	 * when dest is rich text or when the string has runs; returns the buffer.
	 */
	public final TextBuffer readString(TextBuffer dest, int len) throws CorruptFileException {
		// Only read when unicodeText is on; 8-bit text has no flags byte. Bit 0 is wide chars, bit
		// 2 an extension size, bit 3 a run count.
		int flags = unicodeText ? get() : 0;
		int runs = (flags & 8) != 0 ? getWord() : 0;
		int ext = (flags & 4) != 0 ? getInt() : 0;
		if (dest == null)
			dest = runs > 0 ? new RichText() : new TextBuffer();
		dest.clear();
		// Reads all len bytes at once, without looking at CONTINUE boundaries.
		if (!unicodeText && textConverter != null) {
			need(len);
			dest.append(textConverter.toUnicode(m_buf, pos, len));
			pos += len;
		} else {
			boolean wide = (flags & 1) != 0;
			for (int i = 0; i < len; i++) {
				// a string that goes on in a CONTINUE record starts there with a new flags byte
				if (isContinueStart(pos)) {
					// Only bit 0 of the new flags byte is used, so a string can change width
					// partway through.
					wide = (get() & 1) != 0;
				}
				dest.append((char) (wide ? getWord() : get()));
			}
		}
		RichTextRuns textRuns = null;
		for (int i = 0; i < runs; i++) {
			int ich = getWord();
			int font = getWord();
			// When the first run starts after char 0, the text before it gets a null font.
			if (textRuns == null) {
				textRuns = new RichTextRuns();
				if (ich > 0)
					textRuns.setFont(null);
			}
			// A run at char 0 sets the base font instead of adding a run.
			if (ich == 0 && textRuns.getNumFonts() == 0)
				textRuns.setFont(workbook.makeFont(font));
			else
				textRuns.addFont(workbook.makeFont(font), ich);
		}
		if (dest instanceof RichText)
			((RichText) dest).m_textRuns = textRuns;
		// The extension is skipped up to the record's end, so a short one does not throw.
		skip(Math.min(ext, bytesLeft()));
		return dest;
	}

	private boolean isContinueStart(int at) {
		for (int i = 0; i < m_nContinues; i++)
			if (m_continues[i] == at)
				return true;
		return false;
	}
}
