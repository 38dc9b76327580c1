package pivot;

import text.collation.TextBuffer;

/**
 * ItemHitRule class
 * <p>
 * Filter rule that sets hit values on items of a pivot area.
 * 
 */

public class ItemHitRule
	extends FilterRule
{
	private final short				areaCode;

	/** Bit mask selecting which item positions of the area are hit. */
	private final int				positionMask;

	private final int				itemFlags;

	private final int				hitValue;

	public ItemHitRule(final short areaCode, final int positionMask,
		final int itemFlags, final int hitValue)
	{
		this.areaCode = areaCode;
		this.positionMask = positionMask;
		this.itemFlags = itemFlags;
		this.hitValue = hitValue;
	}

	/**
	 * Get the abstract field.
	 * 
	 * @return null.
	 */
	@Override
	AbstractField getAbstractField()
	{
		return null;
	}

	/**
	 * Set the hit attribute of the selected item.
	 * 
	 * @param target
	 *            the item.
	 * @return the result of setHitItems.
	 */
	boolean applyHit(final HitTarget target)
	{
		// The hit value is set only when setHitItems reports success, and the returned flag
		// reflects that same result.
		final boolean b = target.setHitItems(this.itemFlags);
		if (b)
		{
			target.setHit(this.hitValue);
			target.setHit((short) 31);
		}
		return b;
	}

	/**
	 * Apply the hit to the items of the area selected by the position mask.
	 * 
	 * @param pr
	 *            the pivot range.
	 * @return true if any hit was applied.
	 */
	@Override
	boolean hitItems(final PivotRange pr)
	{
		final PivotArea area = pr.getArea(this.areaCode);
		boolean b = false;
		final int count = area != null ? area.getItemCount() : 0;
		if (area != null && count > 0)
		{
			// Mask 8 on its own hits only the last item. Mask 0 hits the single item, and only
			// when the area has exactly one.
			if (this.positionMask == 8)
				b = this.applyHit(area.getItem(count - 1));
			else if (this.positionMask == 0)
			{
				if (count == 1)
					b = this.applyHit(area.getItem(0));
			}
			else
			{
				// The first item follows bit 1. Later items alternate between bits 2 and 4. The
				// last item needs bit 8 and also the bit its position would give. For example, 4
				// items with mask 11 hit items 0, 1 and 3.
				boolean visible = (this.positionMask & 1) != 0;
				boolean top = false;
				for (int i = 1; i < count; ++i)
				{
					if (visible)
						b |= this.applyHit(area.getItem(i - 1));
					visible = (this.positionMask & (top ? 4 : 2)) != 0;
					top = !top;
				}
				if (visible && (this.positionMask & 8) != 0)
					b |= this.applyHit(area.getItem(count - 1));
			}
		}
		return b;
	}

	/**
	 * Determine if this filter rule has never been used.
	 * 
	 * @return always false.
	 */
	@Override
	boolean isUnused()
	{
		// This rule never counts as unused, and the matching queries below always answer false, so
		// it acts only through hitItems.
		return false;
	}

	@Override
	boolean appliesToLineItems(final PivotRange pr, final int userColor,
		final int visibility)
	{
		return false;
	}

	@Override
	boolean matches(final FilterRule tag)
	{
		return false;
	}

	@Override
	boolean anyMatch(final AbstractField srp, final FieldFilter ff)
	{
		return false;
	}

	@Override
	void setItemsUsed()
	{
	}

	/**
	 * Get the name of the rule.
	 * 
	 * @param pr
	 *            the base pivot range.
	 * @return null.
	 */
	@Override
	TextBuffer getName(final PivotRange pr)
	{
		return null;
	}

	@Override
	boolean meetsCriteria(final PivotFilterContext pfc, final PivotRecords.Record r,
		final int findRows)
	{
		return false;
	}

	@Override
	void finishRead()
	{
	}

	/**
	 * Identify this rule type.
	 * 
	 * @return true.
	 */
	@Override
	protected boolean isItemHitRule()
	{
		return true;
	}

}
