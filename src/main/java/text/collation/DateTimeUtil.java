package text.collation;

/**
 * Tests on date-time serial numbers: days since the 1900 epoch, with the time of day as the
 * fraction. Serial numbers run from 0 to 2958465 (31 December 9999).
 */
public final class DateTimeUtil
{
	/**
	 * One past the last serial, so the tests can use < and still accept all of 31 December 9999.
	 */
	private static final double MAX_SERIAL = 2958466;

	private DateTimeUtil()
	{
	}

	// A serial number that holds a day that can be shown as a date.
	public static boolean hasDisplayableDateComponent(double dt)
	{
		return dt >= 1 && dt < MAX_SERIAL;
	}

	// A serial number in range that holds a time of day.
	public static boolean hasValidTimeComponent(double dt)
	{
		// A whole number is midnight and counts as no time: 2.0 gives false, 2.25 gives true.
		return dt >= 0 && dt < MAX_SERIAL && dt != Math.floor(dt);
	}
}
