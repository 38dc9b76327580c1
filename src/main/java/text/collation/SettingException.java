package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a setting is not allowed.
 */
public class SettingException extends CellException
{
	public SettingException()
	{
		// Uses code 37, as most exceptions here do; only the class tells them apart.
		super((short) 37);
	}
}
