package drawing;

import app.props.AutoShape;
import app.props.ClientAnchor;
import app.props.ClientDataReader;
import app.props.DocumentContext;
import app.props.GroupShape;
import app.props.ImageRecord;
import app.props.ImageTable;
import app.props.Picture;
import app.props.ObjectStore;
import app.props.ShapeBase;
import app.props.ShapeClient;
import app.props.ShapeContainer;
import app.props.ShapeSelection;

import R.RecordBuffer;
import R.Sheet;
import R.Workbook;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.Inflater;

/**
 * Reads the OfficeArt (Escher) records of a file's drawing group, drawings and shape selections;
 * the client data, text boxes and anchors inside them go to the reader of the file. A drawing
 * runs on over the next drawing records of the file: when a container needs more bytes than
 * the record holds, the file reader gives the next one.
 */
public class DrawingReader
{
	private final ClientDataReader m_reader;
	/** The shape read last; the file's OBJ record that follows belongs to it. */
	public ShapeBase m_sp;

	// the bytes read so far: the first record's, then those of each record that follows
	private byte[] m_data;
	/**
	 * The count of bytes of m_data in use; after growth in need the array may be longer.
	 */
	private int m_nLength;
	/**
	 * The book or sheet of the current read, passed on to every call of the client data reader.
	 */
	private Object m_client;
	/**
	 * The drawing that readDrawing builds. newShape attaches each shape to it, so it must be set
	 * before a group is read.
	 */
	private ShapeContainer m_dg;

	public DrawingReader(ClientDataReader reader)
	{
		m_reader = reader;
	}

	private void begin(Object client, byte[] buf, int start, int end)
	{
		m_client = client;
		// The bytes are copied so that later records can be appended without touching the caller's
		// buffer.
		m_data = Arrays.copyOfRange(buf, start, end);
		m_nLength = m_data.length;
	}

	/** Makes sure that count bytes from pos are there, reading on into the file's next records. */
	private void need(int pos, int count) throws Exception
	{
		// This loops because one more record may still leave fewer than count bytes.
		while (pos + count > m_nLength)
		{
			// Only a RecordBuffer can supply further records; any other reader ends the read with
			// EOFException.
			if (!(m_reader instanceof RecordBuffer))
				throw new EOFException();
			int n = m_reader.getMoreBytes(m_client);
			// The n new bytes are taken from the start of the reader's m_buf.
			byte[] buf = ((RecordBuffer) m_reader).m_buf;
			if (m_nLength + n > m_data.length)
				m_data = Arrays.copyOf(m_data, Math.max(m_nLength + n, m_data.length * 2));
			System.arraycopy(buf, 0, m_data, m_nLength, n);
			m_nLength += n;
		}
	}

	private int word(int pos)
	{
		// Little-endian, as in all OfficeArt records: the bytes 0x34, 0x12 give 0x1234.
		return m_data[pos] & 0xff | (m_data[pos + 1] & 0xff) << 8;
	}

	private int dword(int pos)
	{
		return word(pos) | word(pos + 2) << 16;
	}

	/** Reads the drawing group (the book's shape ids and pictures, into a new image table) from buf[start, end). */
	public void read(DocumentContext dgg, Workbook book, byte[] buf, int start, int end) throws Exception
	{
		begin(book, buf, start, end);
		// A new table on each call, so the pictures of an earlier read are not kept.
		dgg.m_imageTable = new ImageTable();
		need(0, 8);
		// The header is 8 bytes (instance word, type word, body length), so total is the end of
		// the body: a body length of 100 gives 108.
		int total = 8 + dword(4);
		for (int pos = 8; pos < total; )
		{
			need(pos, 8);
			int type = word(pos + 2), len = dword(pos + 4);
			if (type == 0xF001) // the BLIP store: one FBSE a picture
			{
				need(pos + 8, len);
				// Each FBSE takes 8 header bytes plus its body. A tail shorter than 8 bytes ends
				// the loop, and only type 0xF007 records are kept.
				for (int p = pos + 8; p + 8 <= pos + 8 + len; p += 8 + dword(p + 4))
					if (word(p + 2) == 0xF007)
						dgg.m_imageTable.addImage(new ImageRecord(readBse(p + 8, dword(p + 4)), false));
			}
			pos += 8 + len;
		}
	}

	/** The picture bytes of an FBSE record body (null for a picture kept outside the store). */
	private byte[] readBse(int pos, int len) throws Exception
	{
		// The name length byte is at offset 33 of the FBSE body, and the embedded blip starts 36
		// bytes in, after the name.
		int nameLen = m_data[pos + 33] & 0xff;
		int blip = pos + 36 + nameLen;
		// No room for a blip header inside this FBSE body means the picture is not in the store.
		if (blip + 8 > pos + len)
			return null;
		int inst = word(blip) >> 4, type = word(blip + 2), blipLen = dword(blip + 4);
		int body = blip + 8, bodyEnd = body + blipLen;
		switch (type)
		{
		case 0xF01A: // EMF, WMF, PICT: a 34-byte header, then the (deflated) data
		case 0xF01B:
		case 0xF01C:
		{
			// When bit 0 of the instance is set, a second 16-byte id follows the first, so every
			// later field moves by 16.
			int at = body + 16 + ((inst & 1) != 0 ? 16 : 0);
			int size = dword(at);
			// A compression byte of 0 means deflated, and the data starts after the 34-byte
			// header.
			boolean bDeflated = (m_data[at + 32] & 0xff) == 0;
			int from = at + 34;
			if (!bDeflated)
				return Arrays.copyOfRange(m_data, from, bodyEnd);
			Inflater inf = new Inflater();
			inf.setInput(m_data, from, bodyEnd - from);
			byte[] out = new byte[size];
			int n = inf.inflate(out);
			inf.end();
			// A stream that inflates to less than the stated size is cut to what came out.
			return n == size ? out : Arrays.copyOf(out, n);
		}
		default: // JPEG, PNG, DIB, TIFF: one or two ids and a tag byte
		{
			// The added 1 skips the tag byte after the ids.
			int from = body + 16 + ((inst & 1) != 0 ? 16 : 0) + 1;
			byte[] data = Arrays.copyOfRange(m_data, from, bodyEnd);
			// Only 0xF01F, the DIB, gets a BMP file header put in front.
			return type == 0xF01F ? dibToBmp(data) : data;
		}
		}
	}

	/** A DIB is kept without its file header; a BMP file is the header and the DIB. */
	private static byte[] dibToBmp(byte[] dib)
	{
		// Under 40 bytes there is no full info header to read, so the data is returned unchanged.
		if (dib.length < 40)
			return dib;
		ByteBuffer b = ByteBuffer.wrap(dib).order(ByteOrder.LITTLE_ENDIAN);
		int headerSize = b.getInt(0), bits = b.getShort(14), colors = b.getInt(32);
		// A colour count of 0 at 8 bits or fewer means a full palette: 8 bits gives 256 entries.
		if (colors == 0 && bits <= 8)
			colors = 1 << bits;
		// Pixels start after the 14-byte file header, the info header and 4 bytes per palette
		// entry: 14 + 40 + 256 * 4 = 1078 for 8 bits.
		int offset = 14 + headerSize + colors * 4;
		ByteBuffer out = ByteBuffer.allocate(14 + dib.length).order(ByteOrder.LITTLE_ENDIAN);
		// The size field is 14 plus the DIB length, and the two reserved words go out as one 0
		// int.
		out.put((byte) 'B').put((byte) 'M').putInt(14 + dib.length).putInt(0).putInt(offset).put(dib);
		return out.array();
	}

	/** Reads the drawing of a sheet from buf[start, end). */
	public ShapeContainer readDrawing(Sheet sheet, ShapeClient client, byte[] buf, int start, int end) throws Exception
	{
		begin(sheet, buf, start, end);
		need(0, 8);
		int total = 8 + dword(4);
		DocumentContext dgg = sheet.m_book.getDrawingGroupImpl();
		// This is reset so a drawing from an earlier call is never reused. An FDG or the first
		// group makes a new one.
		m_dg = null;
		for (int pos = 8; pos < total; )
		{
			need(pos, 8);
			int type = word(pos + 2), len = dword(pos + 4);
			if (type == 0xF008) // FDG: the count of shapes and the last shape id
			{
				need(pos + 8, 8);
				// pos + 12 is the second dword of the FDG body.
				m_dg = new ShapeContainer(client, dgg, dword(pos + 12), m_reader);
				m_reader.initDrawingClient(client, m_dg);
			}
			else if (type == 0xF003)
			{
				// A group that comes with no FDG before it still gets a drawing, with 0 passed in
				// place of the FDG value.
				if (m_dg == null)
				{
					m_dg = new ShapeContainer(client, dgg, 0, m_reader);
					m_reader.initDrawingClient(client, m_dg);
				}
				readGroup(pos, null);
			}
			pos += 8 + len;
		}
		return m_dg;
	}

	/** Reads a group container at pos: its first shape container is the group itself. */
	private GroupShape readGroup(int pos, GroupShape parent) throws Exception
	{
		int end = pos + 8 + dword(pos + 4);
		GroupShape group = null;
		for (int p = pos + 8; p < end; )
		{
			need(p, 8);
			int type = word(p + 2), len = dword(p + 4);
			if (type == 0xF003)
			{
				// A nested group is added only once this group's own shape has been read; before
				// that, group is still null.
				GroupShape child = readGroup(p, group);
				if (group != null && child != null)
					group.addShape(child, group.getShapeCount());
			}
			else if (type == 0xF004)
			{
				if (group == null)
				{
					// The first shape container stands for the group, so readShape is asked for a
					// GroupShape.
					group = (GroupShape) readShape(p, parent, true);
					// Only the outermost group becomes the root of the drawing.
					if (parent == null)
						m_dg.setDrawing(group, m_reader);
				}
				else
				{
					ShapeBase shape = readShape(p, group, false);
					if (shape != null)
						group.addShape(shape, group.getShapeCount());
				}
			}
			p += 8 + len;
		}
		return group;
	}

	/** Reads a shape container at pos; bGroup marks the shape that stands for its group. */
	private ShapeBase readShape(int pos, GroupShape group, boolean bGroup) throws Exception
	{
		need(pos, 8);
		int end = pos + 8 + dword(pos + 4);
		ShapeBase shape = null;
		for (int p = pos + 8; p < end; )
		{
			need(p, 8);
			// The upper 12 bits of the first word are the record instance; in an FSP this is the
			// shape type.
			int inst = word(p) >> 4, type = word(p + 2), len = dword(p + 4);
			int body = p + 8;
			switch (type)
			{
			case 0xF00A: // FSP: the kind and id of the shape
				need(body, 8);
				// A group's own FSP becomes a group whatever its shape type.
				shape = newShape(bGroup ? -1 : inst, dword(body), group);
				m_sp = shape;
				break;
			case 0xF00B: // OPT: the properties
				need(body, len);
				if (shape != null)
				{
					// slice gives readOptions a buffer that starts at the property body, with the
					// record instance passed alongside.
					shape.readOptions(ByteBuffer.wrap(m_data, body, len).slice().order(ByteOrder.LITTLE_ENDIAN), inst);
					// Property 260 counts from 1, and 0 means no picture, so 260 - 1 picks the
					// image in store order.
					if (shape instanceof Picture && shape.getInt((short) 260) > 0)
						((Picture) shape).setImage(m_dg.m_dgg.m_imageTable == null ? null
							: m_dg.m_dgg.m_imageTable.getImage(shape.getInt((short) 260) - 1));
				}
				break;
			case 0xF010: // the cell anchor
				need(body, len);
				ClientAnchor anchor = m_reader.readClientAnchor(m_client, m_data, body, len);
				if (shape != null)
					shape.setClientAnchorDirect(anchor);
				break;
			case 0xF011: // client data: the OBJ record that follows may make the shape a control
				need(body, len);
				if (shape != null)
				{
					// The client data may return another shape object, so shape and m_sp take its
					// result. A null result makes the later records of this shape be skipped.
					shape = m_reader.readClientData(m_client, shape, m_data, body, len);
					m_sp = shape;
					if (shape != null && shape.m_cd != null && shape.m_cd.objectType == 25 && shape instanceof AutoShape)
					{
						// a comment's box: hidden until its cell shows it
						shape.m_eShape = 4;
						shape.m_visible = false;
					}
				}
				break;
			case 0xF00D: // client text box: the TXO record that follows
				need(body, len);
				if (shape != null)
					m_reader.readClientTextbox(m_client, shape, m_data, body, len);
				break;
			default:
				break;
			}
			// Every child record is skipped by its own length, so records of unknown types are
			// passed over whole.
			p = body + len;
		}
		return shape;
	}

	/** A shape of an OfficeArt shape type (-1 for a group). */
	private ShapeBase newShape(int type, int shid, GroupShape group) throws Exception
	{
		// -1 is never an OfficeArt shape type, so it is free to mark a group.
		switch (type)
		{
		case -1:
			return new GroupShape(m_dg, shid, group);
		case 75: // picture frame
			return new Picture(m_dg, shid, group);
		case 201: // host control: a form control or chart, known from its OBJ record
			return new ObjectStore.Stub(m_dg, shid, group, m_reader);
		case 20: // line
			return new AutoShape(m_dg, shid, group, (short) 2, null);
		case 3: // ellipse
			return new AutoShape(m_dg, shid, group, (short) 1, null);
		case 19: // arc
			return new AutoShape(m_dg, shid, group, (short) 19, null);
		case 202: // text box
			return new AutoShape(m_dg, shid, group, (short) 3, null);
		default: // a rectangle, and the other kinds drawn as one
			return new AutoShape(m_dg, shid, group, (short) 0, null);
		}
	}

	/** Reads which shapes of the sheet's drawing are selected. */
	public void readSelection(ShapeSelection selection, Sheet sheet, byte[] buf, int start, int end) throws Exception
	{
		begin(sheet, buf, start, end);
		// The read needs the 20-byte header and a sheet drawing to look shapes up in; otherwise
		// the selection is left as it was.
		if (m_nLength < 20 || word(2) != 0xF119 || !sheet.hasDrawing())
			return;
		selection.container = sheet.getDrawingImpl();
		selection.clearSelection();
		// The count is at offset 8 and the focused shape's id at 16. The ids start at 20, 4 bytes
		// each.
		int count = dword(8);
		int focus = dword(16);
		// A count larger than the bytes present stops at the last whole id.
		for (int i = 0; i < count && 20 + 4 * i + 4 <= m_nLength; i++)
		{
			ShapeBase shape = selection.container.findShape(dword(20 + 4 * i));
			// The focused shape is skipped here and added last, so it is the final entry of the
			// selection.
			if (shape != null && shape.getShapeId() != focus)
				selection.addSelection(shape, (short) 0);
		}
		ShapeBase shape = selection.container.findShape(focus);
		if (shape != null)
			selection.addSelection(shape, (short) 0);
	}
}
