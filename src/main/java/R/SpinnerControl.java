package R;

import app.props.ObjectStore;

import text.collation.CopyContext;
import text.collation.Entity;

/**
 * The form control that the file's object type 11 gives.
 */
public class SpinnerControl extends ComboBoxSupport
{
	protected SpinnerControl(SpinnerControl src, CopyContext context)
	{
		super(src, context);
	}

	public SpinnerControl(Sheet sheet, ObjectStore.Stub stub)
	{
		super(sheet, stub);
	}

	@Override
	protected Entity createCopy(CopyContext context)
	{
		return new SpinnerControl(this, context);
	}
}
