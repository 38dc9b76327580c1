package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when processing of a data source fails.
 */
public class ProcessingException extends CellException
{
	public ProcessingException()
	{
		// Code 37, shared; the class alone marks a data source failure.
		super((short) 37);
	}
}
