package R;

/**
 * A set of areas that can be read by index.
 */
public interface AreaSet
{
	int getAreaCount();

	/**
	 * index runs from 0 to getAreaCount() - 1.
	 */
	RangeRef2 getAreaConst(int index);

	void clear();
}
