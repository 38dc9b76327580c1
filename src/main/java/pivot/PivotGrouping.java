/*
 * Holds the settings for grouping one pivot field's values either by date parts or by numeric
 * ranges, a choice fixed at construction. readFrom computes default start and end values from the
 * smallest and largest numbers among the field's cache items and loads any stored grouping
 * settings. The setters then change start, end, increment and the enabled date parts, and writeTo
 * stores the result on the cache field. Start and end each carry a use-default flag that tracks
 * whether the value equals its default. Text forms of values are built and parsed through the
 * collation spec using shared scratch objects, which the string getters use while holding the
 * spec's lock.
 */
package pivot;

import text.collation.CollationSpec;
import text.collation.CopyableObject;
import text.collation.DateTime;
import text.collation.FormatBuffer;
import text.collation.InvalidStateException;
import text.collation.InvalidValueException;
import text.collation.LocaleInfo;
import text.collation.CellValue;
import text.collation.OutOfRangeException;
import text.collation.TextBuffer;
import text.collation.ValueFormat;
import text.collation.WeightParser;

import com.mirafen.CellException;

import java.util.Arrays;

public class PivotGrouping extends CopyableObject implements FieldGroupDef

{



	private final FieldGroupDef.EType type;

	private final CollationSpec calcContext;

	/**
	 * One title per date part up to eYears, cut or padded with null to that length;
	 * dateTypeEnabled runs parallel to it with one flag per slot.
	 */
	private final String[] dateTypeTitles;

	private final boolean[] dateTypeEnabled;

	/**
	 * Smallest and largest numbers found by readFrom; setting start or end to exactly these values
	 * turns the matching use-default flag on.
	 */
	private double defaultInitialValue;

	private double defaultFinalValue;

	/**
	 * Scratch objects reused by every valueToString and stringToValue call, so those calls share
	 * state; the AsString getters hold the spec's lock while using them.
	 */
	private final TextBuffer textBuffer = new TextBuffer();

	private final CellValue numberValue = new CellValue();

	private final DateTime dateTime = new DateTime();

	private final ValueFormat valueFormat = new ValueFormat(0, false);

	private final FormatBuffer formatBuffer = new FormatBuffer();

	private boolean useDefaultFinalValue;

	private boolean useDefaultInitialValue;

	private double initialValue;

	private double finalValue;

	private double increment;

	protected PivotGrouping(CollationSpec cc, FieldGroupDef.EType groupingType)

	{

		super();

		calcContext = cc;

		type = groupingType;

		dateTypeTitles = Arrays.copyOf(PivotResources.getResources(calcContext).getStringArray(1073741886), FieldGroupDef.EDateType.eYears.getValue() + 1);

		dateTypeEnabled = new boolean[dateTypeTitles.length];

	}

	private CollationSpec getCalcContext()

	{

		return calcContext;

	}

	/**
	 * Date groupings format through a value format taken from the locale's format list, numeric
	 * ones through NumberFormatter; any other grouping type yields null.
	 */
	private String valueToString(double d)

	{

		CollationSpec cc = getCalcContext();

		if (type == FieldGroupDef.EType.eDate)

		{

			int i;

			// a value with a time part gets the date-time format, others the date format
			if (d - (int) (d) > 0)

			{

				i = 22;

			}

			else

			{

				i = 14;

			}

			// The format is parsed again on every call because the chosen entry depends on the
			// value.
			prepareValueFormat(i, cc);

			numberValue.setValue(d);

			valueFormat.format(cc, numberValue, formatBuffer);

			return formatBuffer.toString();

		}

		else if (type == FieldGroupDef.EType.eNumeric)

		{

			textBuffer.clear();

			NumberFormatter.formatNumber(cc, textBuffer, d);

			return textBuffer.toString();

		}

		return null;

	}

	/**
	 * Date text is parsed with the spec's string parser and converted to its serial number, and
	 * text that does not parse throws InvalidValueException; other grouping types return 0.
	 */
	private double stringToValue(String s) throws InvalidValueException

	{

		CollationSpec cc = getCalcContext();

		if (type == FieldGroupDef.EType.eDate)

		{

			WeightParser stringParser = cc.getStringParser(s);

			if (!dateTime.stringToDateTime(cc, stringParser, null))

			{

				throw new InvalidValueException();

			}

			dateTime.dateTimeToNumber();

			return (dateTime.m_nNumber);

		}

		else if (type == FieldGroupDef.EType.eNumeric)

		{

			// Text that is not a number throws NumberFormatException from Double.valueOf. NaN and
			// infinity are rejected.
			double d = Double.valueOf(s);

			if (Double.isNaN(d) || Double.isInfinite(d))

			{

				throw new InvalidValueException();

			}

			return d;

		}

		return 0;

	}

	/**
	 * Parses entry i of the extended locale's value format list into the shared valueFormat.
	 */
	private void prepareValueFormat(int i, CollationSpec cc)

	{

		WeightParser stringParser = cc.getStringParser(cc.getExtendedLocaleInfo().m_valueFormats[i].getFormat());

		if (valueFormat.parse(cc, stringParser, null, cc.getBasicLocaleInfo(1610612736)))

		{

		}

	}

	/**
	 * Base-10 logarithm built from natural logs; readFrom uses it to size the default numeric
	 * increment.
	 */
	private static double log10(double d)

	{

		return Math.log(d) / Math.log(10.0);

	}

	public void getLock()

	{

		getCalcContext().getLock();

	}

	public void releaseLock()

	{

		getCalcContext().releaseLock();

	}

	/**
	 * Numeric groupings always allow it; date groupings only when days is enabled and no other
	 * date part is, e.g. days alone gives true and days with months gives false.
	 */
	public boolean allowIncrementAdjustment()

	{

		try

		{

			boolean flag = type == FieldGroupDef.EType.eNumeric;

			if (!flag)

			{

				short daysIndex = FieldGroupDef.EDateType.eDays.getValue();

				flag = dateTypeEnabled[daysIndex];

				if (flag)

				{

					int i = getDateTypeTitleCount();

					for (int j = 0; j < i; j++)

						if (j != daysIndex && dateTypeEnabled[j])

						{

							return false;

						}

					return flag;

				}

			}

			return flag;

		}

		catch (InvalidStateException e)

		{

			return false;

		}

	}

	public String[] getDateTypeTitles() throws InvalidStateException

	{

		if (type != FieldGroupDef.EType.eDate)

		{

			throw new InvalidStateException();

		}

		// Returns the internal array itself, so changes to it by the caller show up here.
		return dateTypeTitles;

	}

	public double getFinalValue()

	{

		return finalValue;

	}

	public String getFinalValueAsString()

	{

		getLock();

		try

		{

			return valueToString(finalValue);

		}

		finally

		{

			releaseLock();

		}

	}

	public double getIncrement()

	{

		return increment;

	}

	/**
	 * A date increment is a plain number formatted by CacheItem.format rather than as a date; a
	 * numeric increment uses the same formatting as start and end.
	 */
	public String getIncrementAsString()

	{

		getLock();

		try

		{

			return type == FieldGroupDef.EType.eDate ? CacheItem.format(increment) : valueToString(increment);

		}

		finally

		{

			releaseLock();

		}

	}

	public double getInitialValue()

	{

		return initialValue;

	}

	public String getInitialValueAsString()

	{

		getLock();

		try

		{

			return valueToString(initialValue);

		}

		finally

		{

			releaseLock();

		}

	}

	public int getDateTypeTitleCount() throws InvalidStateException

	{

		if (type != FieldGroupDef.EType.eDate)

		{

			throw new InvalidStateException();

		}

		return dateTypeTitles.length;

	}

	public FieldGroupDef.EType getType()

	{

		return type;

	}

	public boolean isDateTypeEnabled(int i) throws InvalidStateException, OutOfRangeException

	{

		if (type != FieldGroupDef.EType.eDate)

		{

			throw new InvalidStateException();

		}

		if (i < 0 || i >= getDateTypeTitleCount())

		{

			throw new OutOfRangeException();

		}

		return dateTypeEnabled[i];

	}

	public boolean isDateTypeEnabled(FieldGroupDef.EDateType dateType) throws InvalidStateException

	{

		if (type != FieldGroupDef.EType.eDate)

		{

			throw new InvalidStateException();

		}

		short value = dateType.getValue();

		// A date type whose value lies outside the title slots throws InvalidStateException, not
		// OutOfRangeException.
		if (value >= 0 && value < dateTypeTitles.length)

		{

			return dateTypeEnabled[value];

		}

		else

		{

			throw new InvalidStateException();

		}

	}

	public void setDateTypeEnabled(int i, boolean flag) throws InvalidStateException, OutOfRangeException

	{

		if (type != FieldGroupDef.EType.eDate)

		{

			throw new InvalidStateException();

		}

		if (i < 0 || i >= getDateTypeTitleCount())

		{

			throw new OutOfRangeException();

		}

		dateTypeEnabled[i] = flag;

	}

	public void setDateTypeEnabled(FieldGroupDef.EDateType dateType, boolean flag) throws InvalidStateException

	{

		if (type != FieldGroupDef.EType.eDate)

		{

			throw new InvalidStateException();

		}

		short value = dateType.getValue();

		if (value >= 0 && value < dateTypeTitles.length)

		{

			dateTypeEnabled[value] = flag;

		}

		else

		{

			throw new InvalidStateException();

		}

	}

	/**
	 * The use-default flag follows an exact equality test: with defaults 0 to 250, setting 250
	 * turns it on and 249.5 turns it off.
	 */
	public void setFinalValue(double d)

	{

		finalValue = d;

		setWantsDefaultFinalValue(finalValue == defaultFinalValue);

	}

	public void setFinalValue(String s) throws InvalidValueException

	{

		finalValue = stringToValue(s);

		setWantsDefaultFinalValue(finalValue == defaultFinalValue);

	}

	public void setIncrement(double d)

	{

		increment = d;

	}

	public void setIncrement(String s) throws InvalidValueException

	{

		// For dates the increment is parsed by Double.valueOf as a count, not as a date, the
		// counterpart of getIncrementAsString.
		increment = type == FieldGroupDef.EType.eDate ? Double.valueOf(s) : stringToValue(s);

	}

	public void setInitialValue(double d)

	{

		initialValue = d;

		setWantsDefaultInitialValue(initialValue == defaultInitialValue);

	}

	public void setInitialValue(String s) throws InvalidValueException

	{

		initialValue = stringToValue(s);

		setWantsDefaultInitialValue(initialValue == defaultInitialValue);

	}

	/**
	 * Turning the flag on snaps the value back to the default; turning it off keeps the current
	 * value.
	 */
	public void setWantsDefaultFinalValue(boolean flag)

	{

		useDefaultFinalValue = flag;

		if (useDefaultFinalValue)

		{

			finalValue = defaultFinalValue;

		}

	}

	public void setWantsDefaultInitialValue(boolean flag)

	{

		useDefaultInitialValue = flag;

		if (useDefaultInitialValue)

		{

			initialValue = defaultInitialValue;

		}

	}

	public boolean wantsDefaultFinalValue()

	{

		return useDefaultFinalValue;

	}

	public boolean wantsDefaultInitialValue()

	{

		return useDefaultInitialValue;

	}

	/**
	 * A date grouping is written only when at least one date part is enabled, as a mask ORing the
	 * flag of each enabled slot, and writing it can reset the stored increment to 1; a numeric
	 * grouping is always written.
	 */
	protected void writeTo(RangeField field) throws PivotFormulaException, CellException

	{

		CacheField cacheField = field.getCacheField();

		if (type == FieldGroupDef.EType.eDate)

		{

			int dateTypeMask = 0;

			int j = getDateTypeTitleCount();

			for (int k = 0; k < j; k++)

				if (dateTypeEnabled[k])

				{

					dateTypeMask |= DateGroupingSettings.DATE_TYPE_FLAGS[k];

				}

			if (dateTypeMask != 0)

			{

				// the increment only applies when grouping by days alone
				increment = (dateTypeMask != 8) ? 1 : increment;

				cacheField.setDateGrouping(dateTypeMask, useDefaultInitialValue, useDefaultFinalValue, initialValue, finalValue, increment);

			}

		}

		else if (type == FieldGroupDef.EType.eNumeric)

		{

			cacheField.setNumericGrouping(useDefaultInitialValue, useDefaultFinalValue, initialValue, finalValue, increment);

		}

	}

	/**
	 * Scans every cache item for the smallest and largest number. With a single distinct value
	 * such as 5 the end becomes 6 so the range is not empty; with no items the defaults stay at
	 * Double.MAX_VALUE and -Double.MAX_VALUE.
	 */
	protected void readFrom(RangeField field)

	{

		defaultInitialValue = 0;

		defaultFinalValue = 0;

		CacheField cacheField = field.getCacheField();

		int i = cacheField.getItemCount();

		double min = Double.MAX_VALUE;

		double max = -Double.MAX_VALUE;

		for (int j = 0; j < i; j++)

		{

			double value = cacheField.getItem(j).getNumber();

			if (value < min)

			{

				min = value;

			}

			if (value > max)

			{

				max = value;

			}

		}

		if (min == max)

		{

			max += 1;

		}

		defaultInitialValue = min;

		defaultFinalValue = max;

		GroupingSettings settings = cacheField.getGroupingSettings();

		// Stored settings take precedence; without them both ends use the defaults and their
		// use-default flags are set.
		if (settings != null)

		{

			useDefaultInitialValue = settings.useDefaultInitialValue();

			useDefaultFinalValue = settings.useDefaultFinalValue();

			initialValue = settings.getInitialValue();

			finalValue = settings.getFinalValue();

			increment = settings.getIncrement();

		}

		else

		{

			useDefaultInitialValue = true;

			useDefaultFinalValue = true;

			initialValue = defaultInitialValue;

			finalValue = defaultFinalValue;

		}

		if (type == FieldGroupDef.EType.eDate)

		{

			if (settings != null)

			{

				// date groupings are chained through their cache fields
				CacheField next;

				for (DateGroupingSettings grouping = (DateGroupingSettings) settings; grouping != null; grouping = next == null ? null : (DateGroupingSettings) next.getGroupingSettings())

				{

					int dateType = grouping.getDateType();

					// Stored date types are one above their slot index, so type 1 enables slot 0.
					dateTypeEnabled[dateType - 1] = true;

					// The walk stops at a cache field with no next field or with a next field that
					// has no grouping settings.
					next = grouping.getNextCacheField();

				}

			}

			else

			{

				// Without stored settings, months alone are enabled with increment 1.
				dateTypeEnabled[FieldGroupDef.EDateType.eMonths.getValue()] = true;

				increment = 1;

			}

		}

		else if (type == FieldGroupDef.EType.eNumeric)

		{

			if (settings == null)

			{

				// The default increment is 10 to the power floor(log10 range), dropped one power
				// when the range is under three times that. Range 500 gives 100; range 250 gives
				// 10, since log10 250 ≈ 2.40 is below 2 + log10 3 ≈ 2.48; range 1 gives 0.1.
				double d3 = defaultFinalValue - defaultInitialValue;

				double d4 = log10(3);

				double d5 = log10(d3);

				double d6 = Math.floor(d5) + d4;

				if (d6 > d5)

				{

					d6--;

				}

				increment = Math.pow(10, Math.floor(d6));

			}

		}

	}

	/**
	 * The two factories differ only in the grouping type passed to the constructor.
	 */
	protected static FieldGroupDef createDateGrouping(CollationSpec cc)

	{

		return new PivotGrouping(cc, FieldGroupDef.EType.eDate);

	}

	protected static FieldGroupDef createNumericGrouping(CollationSpec cc)

	{

		return new PivotGrouping(cc, FieldGroupDef.EType.eNumeric);

	}

}
