package app.props;

import com.mirafen.CellException;

/**
 * Thrown when a drawing object cannot be anchored as asked.
 */
public class AnchorException extends CellException
{
	public AnchorException()
	{
		// Every anchor failure carries the one code given here.
		super((short) 37);
	}
}
