package text.collation;

/**
 * <h3>WeightTable</h3>
 * 
 * The {@code WeightTable} class implements a basic weight table. Variations of weight should be 
 * device-specific or locale-specific, and can be achieved by overriding methods of this class.
 */
public class WeightTable extends CollationBase
{
	@Override protected void addIgnorableRanges()
	{
		addRangeRule((char) 0x0000, (char) 0x036F, "");	// basic latin through combining diacritical marks
		addRangeRule((char) 0x1E00, (char) 0x1EFF, "");	// latin extended additional
		addRangeRule((char) 0x2000, (char) 0x267F, "");	// general punctuation through miscellaneous symbols
		addRangeRule((char) 0x2700, (char) 0x27BF, "");	// dingbats
		addRangeRule((char) 0x2800, (char) 0x28FF, "");	// Braille
		addRangeRule((char) 0xFB00, (char) 0xFB4F, "");	// Alphabetic presentation forms
		addRangeRule((char) 0xFE20, (char) 0xFE2F, "");	// combining half marks
		addRangeRule((char) 0xFE50, (char) 0xFE6F, "");	// small form variants
		addRangeRule((char) 0xFF00, (char) 0xFFEF, "");	// halfwidth and fullwidth forms
		
		addRule("");
		addTrailingRule("");
	}
	
	
	/**
	 * Whether a sheet name must be quoted in a reference, like 'My Sheet'!A1: it is empty, starts
	 * with a digit or holds a character that is not a letter, a digit, '_' or '.'.
	 */
	public boolean needsQuotes(String name)
	{
		if (name.isEmpty() || isDigit(getParseWeight(name.charAt(0))))
			return true;
		for (int i = 0; i < name.length(); i++)
		{
			char ch = name.charAt(i);
			if (ch != '_' && ch != '.' && !isLetterOrDigit(getParseWeight(ch)))
				return true;
		}
		return false;
	}
	
	/** needsQuotes of the text of name. */
	public boolean needsQuotes(TextBuffer name)
	{
		return needsQuotes(name.toString());
	}

	// factory
	
	public static WeightTable getWeightTable(CollationSpec cc)
	{
		return getWeightTable(cc, (cc != null) ? cc.getUILocale() : 0);
	}
	
	public static WeightTable getWeightTable(CollationSpec cc, int uiLocale) 
	{
		if (uiLocale == 0) 
			uiLocale = LocaleUtil.getDefault();
		
		// fall back to a fixed regional locale
		if (!LocaleUtil.isKindOfRegionalLocale(uiLocale))
			uiLocale = 1415342;
		
		LocaleObject wt = (cc != null) ? cc.getLocaleObj(getObjType(), uiLocale, uiLocale) : null;
		if (wt == null)
		{
			try {
				wt = (WeightTable) Localizer.createLocalizedInstance(WeightTable.class, uiLocale);
			} catch (Throwable e) {
				wt = new WeightTable();
			}
			
			((WeightTable) wt).init(uiLocale);
			if (cc != null)
				cc.addLocaleObj(wt);
		}
		
		return (WeightTable) wt;
	}
}
