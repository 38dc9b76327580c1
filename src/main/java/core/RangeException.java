package core;

import com.mirafen.CellException;

/**
 * Thrown when a range cannot serve the request; the type names the fault.
 */
public class RangeException extends CellException
{
	private final CellException.EType m_type;

	public RangeException(CellException.EType type)
	{
		super(type);
		m_type = type;
	}

	/** The kind of error. */
	public CellException.EType getErrorType()
	{
		return m_type;
	}
}
