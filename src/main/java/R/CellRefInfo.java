package R;

/**
 * A cell reference as the reference parser reads it: row, column and which of them are absolute.
 */
public class CellRefInfo
{
	public int m_row;
	public int m_col;
	/**
	 * The row and column flags are independent, so a reference can be absolute in its row only.
	 */
	public boolean m_bRowAbs;
	public boolean m_bColAbs;
}
