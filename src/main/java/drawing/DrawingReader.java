package drawing;

import app.props.ClientDataReader;
import app.props.DocumentContext;
import app.props.ShapeBase;
import app.props.ShapeClient;
import app.props.ShapeContainer;
import app.props.ShapeSelection;

import R.Sheet;
import R.Workbook;

/**
 * Reads the OfficeArt (Escher) records of a file's drawing group, drawings and shape selections;
 * the client data, text boxes and anchors inside them go to the reader of the file.
 */
public class DrawingReader
{
	private final ClientDataReader m_reader;
	/** The shape read last; the file's OBJ record that follows belongs to it. */
	public ShapeBase m_sp;

	public DrawingReader(ClientDataReader reader)
	{
		m_reader = reader;
	}

	/** Reads the drawing group (the book's shape ids and pictures) from buf[start, end). */
	public void read(DocumentContext dgg, Workbook book, byte[] buf, int start, int end) throws Exception
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	/** Reads the drawing of a sheet from buf[start, end). */
	public ShapeContainer readDrawing(Sheet sheet, ShapeClient client, byte[] buf, int start, int end) throws Exception
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	/** Reads which shapes of the sheet's drawing are selected. */
	public void readSelection(ShapeSelection selection, Sheet sheet, byte[] buf, int start, int end) throws Exception
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
