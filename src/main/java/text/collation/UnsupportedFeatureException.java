package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a feature is not supported.
 */
public class UnsupportedFeatureException extends CellException
{
	public UnsupportedFeatureException()
	{
		// Uses code 45, not the 37 that most exceptions here pass.
		super((short) 45);
	}
}
