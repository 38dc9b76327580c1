/*
 * A form control shape (family 2 of ShapeBase), made with an anchor, copied, or put in the place
 * of a stub read from a file.
 */
package app.props;

import text.collation.CopyContext;

/**
 * A form control shape (buttons, check boxes, lists).
 */
public class FormControl extends ShapeBase
{
	protected FormControl(FormControl src, CopyContext context)
	{
		super(src, context);
	}

	public FormControl(ShapeContainer container, ClientAnchor anchor)
	{
		super(container, anchor, (short) 2);
	}

	protected FormControl(ObjectStore.Stub stub)
	{
		super(stub, (short) 2);
	}
}
