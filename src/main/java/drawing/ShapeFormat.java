package drawing;

import app.graphics.CellAlign;
import app.props.ShapeBase;
import app.props.ShapeFormatImpl;

import com.mirafen.CellException;

/**
 * The format of a shape as the GRObject API reads and writes it: put loads it from a shape (or
 * from a range of its text), get writes it back.
 */
public class ShapeFormat extends ShapeFormatImpl
{
	public FontFormat m_font;

	public CellAlign align()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void put(ShapeBase shape) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void put(ShapeBase shape, int startIndex, int endIndex) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void get(ShapeBase shape)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
