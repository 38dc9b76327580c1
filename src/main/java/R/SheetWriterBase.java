package R;

import doc.ReaderSink;
import io.SaveConfig;
import text.collation.BaseObject;

/**
 * For saving the workbook
 * 
 */
abstract class SheetWriterBase extends BaseObject implements ReaderSink
{	
	Workbook model;
	
	SaveContext context;
	
	/** 
	 * 
	 * @param model
	 * @param context
	 */
    public SheetWriterBase( Workbook model, SaveContext context)
    {
    	this.model = model;
    	this.context = context;
    }
    
    private void validatePivots() throws Exception
	{
		// Without a pivot group there is nothing to validate, and getPivotGroupImpl is never
		// called.
		if ( model.hasPivotGroup() )
		{
			model.getPivotGroupImpl().validate();
		}
	}
	
	/**
	 * Validates the pivot tables.
	 * 
	 * @return false
	 * @throws Exception
	 */
	public boolean write() throws Exception
	{
		validatePivots();
		// Always false once validation has passed; a failing validation leaves through the
		// exception instead.
		return false;
	}
	public abstract void close() throws Exception;
	
	/**
	 * Creates the writer for the workbook.
	 * 
	 * @param model
	 * @param cfg
	 * @param context
	 * @throws Exception
	 */
	static SheetWriterBase create( Workbook model, SaveConfig cfg, SaveContext context) throws Exception
	{	
		// Always a BiffWorkbookWriter, whatever the config holds.
		return new BiffWorkbookWriter( model, cfg, context );
	}
}
