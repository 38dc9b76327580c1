package pivot;

import com.mirafen.CellException;

/**
 * Thrown when an item cannot be moved while its field is sorted.
 */
public class ItemMoveException extends PivotCellException
{
	/**
	 * The only type of this exception: items of a sorted field cannot be moved.
	 */
	public static final CellException.EType eCantMoveItemsWhenSorting = new CellException.EType(PivotResources.class, 0x40000000 | 52);

	public ItemMoveException(CellException.EType type)
	{
		super(type);
	}
}
