package drawing;

/**
 * A check box form control, linked to a cell.
 */
public interface CheckBoxShape
{
	public void clear();

	public void setCellLink(String ref);

	public void setCell(short cellType, int row, int col);

	public void setCheckBoxLabel(String label);

	public void setCheckedValue(boolean checked);
}
