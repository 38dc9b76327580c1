package pivot;

/**
 * A field of a pivot range as the format-area rules see it: hit flags, one bit per item.
 */
public interface AbstractField
{
	boolean isHit(short item);

	void setHit(short item);

	void clearHit();
}
