/*
 * Carries a cell error type and a cause through ChainedException; it defines two error types, each
 * built from StringResources and a fixed number.
 */
package R;

import com.mirafen.CellException;
import text.ChainedException;

public class TemplateException extends ChainedException
{
	public static final CellException.EType eBadOrMissingExcelTemplate = new CellException.EType( StringResources.class, 1073741866 );
	public static final CellException.EType eOdaNotConfigured = new CellException.EType( StringResources.class, 1073741867 );
		
	public TemplateException(CellException.EType type, Throwable e)
	{
		super(type, e);
	}
}
