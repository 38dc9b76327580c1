package pivot;

/**
 * The layout of one row field, as a dialog edits it (PivotField3.getFieldLayout): outline or
 * tabular form, subtotals at the top, a blank line and a page break after each item.
 */
public interface PivotLayoutInfo
{
	boolean isOutlineForm();

	void setOutlineForm(boolean b);

	boolean isSubtotalAtTop();

	void setSubtotalAtTop(boolean b);

	boolean isBlankLineAfterItems();

	void setBlankLineAfterItems(boolean b);

	boolean isPageBreakAfterItems();

	void setPageBreakAfterItems(boolean b);
}
