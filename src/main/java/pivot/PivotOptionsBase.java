package pivot;

/**
 * The settings of a pivot table a destination is given: its name, the texts shown for errors and
 * empty cells, totals, page layout and printing.
 */
public interface PivotOptionsBase
{
	String getName();

	/**
	 * Rejects a name that is not valid or is already used.
	 */
	void setName(String name) throws InvalidNameException, DuplicateNameException;

	boolean wantRowGrandTotal();

	void setWantRowGrandTotal(boolean b);

	boolean wantColumnGrandTotal();

	void setWantColumnGrandTotal(boolean b);

	int getPageWrapCount();

	/**
	 * May refuse a count with PivotException.
	 */
	void setPageWrapCount(int count) throws PivotException;
}
