package pivot;

import com.mirafen.CellException;

/**
 * The public handle of an item of a pivot field. Each accessor takes the range's lock.
 */
public interface PivotFieldItem
{
	String getName();

	String getSourceName();

	int getPosition();

	boolean isCalculated();

	boolean isShowingDetail();

	boolean isSummary();

	boolean isVisible();

	String getFormula();

	String getFormulaLocal();

	void setName(String name) throws CellException;

	void setPosition(int position) throws CellException;

	void setShowDetail(boolean show) throws CellException;

	void setVisibility(boolean visible) throws CellException;

	void setFormula(String formula) throws CellException;

	void setFormulaLocal(String formula) throws CellException;

	/**
	 * Holds the range's lock across a run of calls. Pair each call with releaseLock.
	 */
	void getLock();

	void releaseLock();
}
