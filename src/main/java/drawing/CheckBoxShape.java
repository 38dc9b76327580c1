package drawing;

/**
 * A check box form control, linked to a cell.
 */
public interface CheckBoxShape
{
	public void clear();

	public void setCellLink(String ref);

	/**
	 * cellType takes the values getCellType returns; row and col are the ones getCellRow and
	 * getCellCol report.
	 */
	public void setCell(short cellType, int row, int col);

	public void setCheckBoxLabel(String label);

	public void setCheckedValue(boolean checked);
	public String getLabel();
	public boolean isChecked();
	/** The linked cell's row and column (-1 when not linked) and how it takes the state (GRObject.eCellValue, eCellText, eCellNone). */
	public int getCellRow();
	public int getCellCol();
	public short getCellType();
}
