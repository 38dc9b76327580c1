/*
 * Holds an editable set of pivot range settings apart from any range: the name, the error and null
 * display strings, the page wrap count, and layout, totals and print flags. The constructor fills
 * in defaults, loadFrom copies a range's current settings in, callers change them through the
 * setters, and saveTo writes them all back to a range. Two of the settings are read and written
 * through the range's print options rather than the range itself. Only the name and page wrap
 * count setters reject input; the others store what they are given, with setNullString turning an
 * empty string into null.
 */
package pivot;

import text.collation.CollationSpec;
import text.collation.TextBuffer;

public class PivotOptions
	implements
		PivotOptionsBase
{
	/**
	 * Supplies the pivot group for default and duplicate-name lookups, and the workbook group
	 * whose comparison rules setName uses.
	 */
	private PivotWorkbook	workbook;

	private String			name;

	private boolean			displayErrorString;

	private boolean			displayNullString;

	private String			errorString;

	/**
	 * Null when no null string is set; setNullString never stores an empty string here.
	 */
	private String			nullString;
	/**
	 * Kept within 0..255 by setPageWrapCount, while loadFrom copies the range's value without
	 * checking it.
	 */
	private int				pageWrapCount;

	private boolean			drillDownEnabled;

	private boolean			preserveFormatting;

	private boolean			repeatLabelsWhenPrinting;

	private boolean			subtotalHiddenPageItems;

	private boolean			useAcrossPageLayout;

	private boolean			useAutoFormat;

	private boolean			wantColumnGrandTotal;

	private boolean		wantMergedLabels;

	private boolean		wantPrintedTitles;

	private boolean		wantRowGrand;

	private boolean	alwaysDisplayItems;

	protected PivotOptions(PivotWorkbook workbook)
	{
		this.workbook = workbook;
		// Starts from the pivot group's default range name; a later loadFrom replaces it with the
		// name of an existing range.
		name = this.workbook.getPivotGroup().getPivotRangeDefaultName(null).toString();
		this.displayErrorString = false;
		this.displayNullString = true;
		this.errorString = null;
		this.nullString = null;
		this.pageWrapCount = 0;
		this.drillDownEnabled = true;
		this.preserveFormatting = true;
		this.repeatLabelsWhenPrinting = true;
		this.subtotalHiddenPageItems = false;
		this.useAcrossPageLayout = false;
		this.useAutoFormat = true;
		this.wantColumnGrandTotal = true;
		this.wantMergedLabels = false;
		this.wantPrintedTitles = false;
		this.wantRowGrand = true;
		this.alwaysDisplayItems = true;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(final String s)
		throws InvalidNameException, DuplicateNameException
	{
		// Empty range names are not allowed
		final CollationSpec group = this.workbook.getBook().getGroup();
		// Both this test and the uniqueness check below compare through the workbook group's
		// case-insensitive comparison.
		if (group.equalsIgnoreCase(s, ""))
			throw new InvalidNameException(InvalidNameException.eInvalidPivotRangeName);

		// Is this name unique?
		// Note that the name may be unchanged
		if (!group.equalsIgnoreCase(s, this.name))
		{
			// Looked up only when the name really changes. Renaming to the current name, even with
			// different letter case such as "Sales" to "SALES", therefore does not trip over the
			// entry of the range being edited.
			final PivotRange pr = this.workbook.getPivotGroup().getPivotRangeImpl(
				new TextBuffer(s));
			if (pr != null)
				throw new DuplicateNameException(DuplicateNameException.eDuplicatePivotRangeName);
		}

		// Only stored here; the pivot range receives the new name when saveTo runs.
		this.name = s;
	}

	public boolean displayErrorString()
	{
		return this.displayErrorString;
	}

	public boolean displayNullString()
	{
		return this.displayNullString;
	}

	public String getErrorString()
	{
		return this.errorString;
	}

	public String getNullString()
	{
		return this.nullString;
	}

	public int getPageWrapCount()
	{
		return this.pageWrapCount;
	}

	public boolean isDrillDownEnabled()
	{
		return this.drillDownEnabled;
	}

	public boolean preserveFormatting()
	{
		return this.preserveFormatting;
	}

	public boolean repeatLabelsWhenPrinting()
	{
		return this.repeatLabelsWhenPrinting;
	}

	public boolean alwaysDisplayItems()
	{
		return this.alwaysDisplayItems;
	}

	public void setAlwaysDisplayItems(final boolean b)
	{
		this.alwaysDisplayItems = b;
	}

	public void setDisplayErrorString(final boolean b)
	{
		this.displayErrorString = b;
	}

	public void setDisplayNullString(final boolean b)
	{
		this.displayNullString = b;
	}

	public void setErrorString(final String s)
	{
		this.errorString = s;
	}

	public void setNullString(final String s)
	{
		// Null and empty input both store null, so setNullString("") leaves getNullString
		// returning null.
		this.nullString = s == null || s.length() == 0 ? null : s;
	}

	public void setPageWrapCount(final int count)
		throws PivotException
	{
		// Accepts 0 to 255 inclusive. For example, 256 or -1 throws and leaves the current count
		// unchanged.
		if (count < 0 || count > 255)
			throw new PivotException(PivotException.ePageWrapCountInvalid);

		this.pageWrapCount = count;
	}

	public void setDrillDownEnabled(final boolean b)
	{
		this.drillDownEnabled = b;
	}

	public void setPreserveFormatting(final boolean b)
	{
		this.preserveFormatting = b;
	}

	public void setRepeatLabelsWhenPrinting(final boolean b)
	{
		this.repeatLabelsWhenPrinting = b;
	}

	public void setSubtotalHiddenPageItems(final boolean b)
	{
		this.subtotalHiddenPageItems = b;
	}

	public void setUseAcrossPageLayout(final boolean b)
	{
		this.useAcrossPageLayout = b;
	}

	public void setUseAutoFormat(final boolean b)
	{
		this.useAutoFormat = b;
	}

	public void setWantColumnGrandTotal(final boolean b)
	{
		this.wantColumnGrandTotal = b;
	}

	public void setWantMergedLabels(final boolean b)
	{
		this.wantMergedLabels = b;
	}

	public void setWantPrintedTitles(final boolean b)
	{
		this.wantPrintedTitles = b;
	}

	public void setWantRowGrandTotal(final boolean b)
	{
		this.wantRowGrand = b;
	}

	public boolean subtotalHiddenPageItems()
	{
		return this.subtotalHiddenPageItems;
	}

	public boolean useAcrossPageLayout()
	{
		return this.useAcrossPageLayout;
	}

	public boolean useAutoFormat()
	{
		return this.useAutoFormat;
	}

	public boolean wantColumnGrandTotal()
	{
		return this.wantColumnGrandTotal;
	}

	public boolean wantMergedLabels()
	{
		return this.wantMergedLabels;
	}

	public boolean wantPrintedTitles()
	{
		return this.wantPrintedTitles;
	}

	public boolean wantRowGrandTotal()
	{
		return this.wantRowGrand;
	}

	protected void loadFrom(final PivotRange pr)
	{
		// A null range leaves every field as it is, so the constructor defaults remain.
		if (pr == null)
			return;

		// The name must be present; with assertions disabled, a null name throws
		// NullPointerException on the next line instead.
		assert pr.getName() != null;
		this.name = pr.getName().toString();

		this.displayErrorString = pr.displayErrorString();
		this.displayNullString = pr.displayNullString();

		// Error and null texts may be absent and are then kept as null.
		final TextBuffer errorText = pr.getErrorString();
		this.errorString = errorText != null ? errorText.toString() : null;

		final TextBuffer nullText = pr.getNullString();
		this.nullString = nullText != null ? nullText.toString() : null;

		this.pageWrapCount = pr.getPageWrapCount();
		this.drillDownEnabled = pr.isDrillDownEnabled();
		this.preserveFormatting = pr.preserveFormatting();
		this.subtotalHiddenPageItems = pr.subtotalHiddenPageItems();
		this.useAcrossPageLayout = pr.useAcrossPageLayout();
		this.useAutoFormat = pr.useAutoFormat();
		this.wantMergedLabels = pr.wantMergedLabels();
		this.wantRowGrand = pr.wantRowGrandTotal();
		this.wantColumnGrandTotal = pr.wantColumnGrandTotal();
		this.alwaysDisplayItems = pr.alwaysDisplayItems();

		// These two settings come from the range's print options, matching how saveTo writes them
		// back.
		this.wantPrintedTitles = pr.getPrintOptions().wantPrintedTitles();
		this.repeatLabelsWhenPrinting = pr.getPrintOptions().repeatLabelsWhenPrinting();
	}

	protected void saveTo(final PivotRange pr)
	{
		assert pr != null;
		// Writes the name without setName's empty and duplicate checks, so it relies on the name
		// having passed setName, come from loadFrom, or been the constructor default.
		pr.setName(this.name);

		pr.setDisplayErrorString(this.displayErrorString);
		pr.setDisplayNullString(this.displayNullString);

		pr.setErrorString(this.errorString);
		pr.setNullString(this.nullString);
		pr.setPageWrapCount(this.pageWrapCount);

		pr.setDrillDownEnabled(this.drillDownEnabled);
		pr.setPreserveFormatting(this.preserveFormatting);
		pr.setSubtotalHiddenPageItems(this.subtotalHiddenPageItems);

		pr.setUseAcrossPageLayout(this.useAcrossPageLayout);
		pr.setUseAutoFormat(this.useAutoFormat);
		pr.setWantRowGrandTotal(this.wantRowGrand);
		pr.setWantColumnGrandTotal(this.wantColumnGrandTotal);
		pr.setWantMergedLabels(this.wantMergedLabels);
		pr.setAlwaysDisplayItems(this.alwaysDisplayItems);

		pr.getPrintOptions().setWantPrintedTitles(this.wantPrintedTitles);
		pr.getPrintOptions().setRepeatLabelsWhenPrinting(this.repeatLabelsWhenPrinting);
	}

}
