package app.props;

/**
 * Links the new id of a group to the id it had before it was ungrouped.
 */
public class RegroupItem
{
	public short m_fridNew;
	public short m_fridOld;

	/**
	 * fridNew is the regroup id the ungrouped shapes carry. fridOld goes back onto the group that
	 * regroups them.
	 */
	public RegroupItem(short fridNew, short fridOld)
	{
		m_fridNew = fridNew;
		m_fridOld = fridOld;
	}
}
