package text.collation;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * A date and time read from text ("1/15/2024", "2024-01-15", "15-Jan-2024", each with an optional
 * "13:30[:15]", or that time alone) and its serial number (day 1 = 1900-01-01, the time as a
 * fraction of a day).
 */
public class DateTime
{
	private static final String[] PATTERNS = { "M/d/uuuu", "uuuu-M-d", "d-MMM-uuuu", "d MMM uuuu", "M/d/uu" };
	/** Day 0 of the serials, the date of a time alone. */
	private static final LocalDate EPOCH = LocalDate.of(1899, 12, 31);
	/** The serial of 9999-12-31, the last date. */
	private static final double MAX_SERIAL = 2958465;

	private LocalDateTime m_dateTime;
	public double m_nNumber;

	/** Reads the text of parser; false when it is no date. */
	public boolean stringToDateTime(CollationSpec group, WeightParser parser, Object options)
	{
		String s = parser.toString().trim();
		String time = "00:00:00";
		// Only the text after the last space can be a time, and a colon there marks it as one.
		// "1/15/2024 13:30" splits into date and time; "13:30" alone has sp -1 and leaves the date
		// empty.
		int sp = s.lastIndexOf(' ');
		if (s.indexOf(':', sp + 1) > 0)
		{
			time = s.substring(sp + 1);
			s = sp > 0 ? s.substring(0, sp).trim() : "";
			// One colon means no seconds: "13:30" becomes "13:30:00" to fit H:mm:ss.
			if (time.length() - time.replace(":", "").length() == 1)
				time += ":00";
		}
		for (String p : PATTERNS)
		{
			try
			{
				// a date that does not exist is not parsed at all
				LocalDate d = s.isEmpty() ? EPOCH
						: LocalDate.parse(s, DateTimeFormatter.ofPattern(p, Locale.ENGLISH).withResolverStyle(ResolverStyle.STRICT));
				// So "1/1/45" is 1945 and "1/1/29" is 2029.
				if (p.endsWith("/uu") && d.getYear() >= 2030)
					d = d.minusYears(100); // two-digit years 30-99 are the 1900s
				if (!s.isEmpty() && d.getYear() < 1900)
					return false; // serials start at 1900-01-01
				// An out-of-range time such as 25:00 throws here, so it fails every pattern and
				// the text is no date.
				m_dateTime = d.atTime(LocalTime.parse(time, DateTimeFormatter.ofPattern("H:mm:ss")));
				return true;
			}
			catch (DateTimeParseException e)
			{
				// try the next pattern
			}
		}
		return false;
	}

	/** Sets m_nNumber to the serial of the date read. */
	public void dateTimeToNumber()
	{
		// 1900-01-01 12:00 gives 1 + 43200 / 86400 = 1.5.
		m_nNumber = serial(m_dateTime.toLocalDate()) + m_dateTime.toLocalTime().toSecondOfDay() / 86400.0;
	}

	/** The serial of a day: its days from day 0, one more from March 1900 on (serial 60 is the 29th of February 1900 of the file formats). */
	public static long serial(LocalDate d)
	{
		long days = ChronoUnit.DAYS.between(EPOCH, d);
		// 1900-03-01 is 60 days from day 0 and gets serial 61; 1900-02-28 is 59 and stays 59.
		return days < 60 ? days : days + 1;
	}

}
