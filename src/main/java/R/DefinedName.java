package R;

import text.collation.CellValue;
import text.collation.CollationBase;
import text.collation.CollationSpec;
import text.collation.CompareOptions;
import text.collation.DateTimeUtil;
import text.collation.FormatBuffer;
import text.collation.FormatLocale;
import text.collation.Registrant;
import text.collation.Shareable;
import text.collation.SharedEntry;
import text.collation.StringComparator;
import text.collation.ValueFormat;
import text.collation.WeightParser;

import com.mirafen.CellException;

public class DefinedName extends SharedEntry implements FormulaContainer {
	public Formula m_formula;
	public CellValue m_value; 
	private char lastChangeCount;
	private char lastChangeCountChecked;
	boolean dirty;
	final Workbook workbook;
	public Sheet m_sheet;	
	boolean hidden;
	boolean function;
	boolean external;
	boolean proc;
	/** The name stands for a VBA procedure. */
	boolean vbProcedure;
	boolean recalcOnOpen;
	boolean builtIn;
	boolean complex;
	boolean parameter;
	boolean global;
	boolean local;
	boolean stripped;
	short type;
	int functionGroup;
	byte scope;
	private String nameText;
	private boolean needsParens;

	public short getType() {
		return this.type;
	}
	public int getLastChangeCount() {
		return this.lastChangeCount;
	}

	public void setLastChangeCount(final int a) {
		this.lastChangeCount = (char)a;
	}

	public int getLastChangeCountChecked() {
		return this.lastChangeCountChecked;
	}

	public void setLastChangeCountChecked(final int a) {
		this.lastChangeCountChecked = (char)a;
	}	
	private static final String[] builtinNames;
    static {
    	builtinNames = new String[] { "Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", "Auto_Deactivate", "Sheet_Title", "_FilterDatabase" };
    }
    
    private String pendingName = null;
    
    @Override
	protected Shareable sharedNewInstance(final text.collation.CopyContext context) {
		return new DefinedName((Workbook)this.workbook.getDstCopy(context));
	}

	@Override
	public int compare(final Registrant registrant) {
		final DefinedName definedName = (DefinedName)registrant;
		int n = (this.hidden != definedName.hidden || this.function != definedName.function || this.external != definedName.external || this.proc != definedName.proc || this.recalcOnOpen != definedName.recalcOnOpen || this.builtIn != definedName.builtIn || this.complex != definedName.complex || this.parameter != definedName.parameter || this.stripped != definedName.stripped || this.local != definedName.local || this.global != definedName.global || this.functionGroup != definedName.functionGroup || this.scope != definedName.scope || this.m_sheet != definedName.m_sheet || (this.m_formula != null) != (definedName.m_formula != null) || !this.workbook.getGroup().equalsIgnoreCase(this.nameText, definedName.nameText)) ? 1 : 0;
		if (n == 0 && this.m_formula != null && !this.m_formula.equals(definedName.m_formula)) {
			n = 1;
		}
		return n;
	}

	@Override
	public int compare(final Registrant registrant, final CompareOptions compareOptions) {
		int n = 0;
		final DefinedName definedName = (DefinedName)registrant;
		final StringComparator stringComparator = compareOptions.getGroup().getStringComparator();
		if ((n = stringComparator.compare(this.nameText.toCharArray(), this.nameText.length(), definedName.nameText.toCharArray(), definedName.nameText.length(), true)) == 0) {
			if (this.m_sheet == null) {
				if (definedName.m_sheet != null) {
					n = 1;
				}
			}
			else if (definedName.m_sheet != null) {
				n = stringComparator.compare(this.m_sheet.getName().toCharArray(), this.m_sheet.getName().length(), definedName.m_sheet.getName().toCharArray(), definedName.m_sheet.getName().length(), true);
			}
			else {
				n = -1;
			}
		}
		return n;
	}

	@Override
	protected void sharedCopy(final Registrant registrant, final text.collation.CopyContext context) {
		final DefinedName other = ((DefinedName)registrant);
		final CopyContext copyContext = (CopyContext)context;
		if (context.isUndoRollback()) {
			this.lastChangeCount = (char)65535;
			this.getBook().m_relatedBooks.invalidateRecalc();
		}
		this.hidden = other.hidden;
		this.function = other.function;
		this.external = other.external;
		this.proc = other.proc;
		this.recalcOnOpen = other.recalcOnOpen;
		this.builtIn = other.builtIn;
		this.functionGroup = other.functionGroup;
		this.scope = other.scope;
		this.complex = other.complex;
		this.parameter = other.parameter;
		this.stripped = other.stripped;
		this.type = other.type;
		this.local = other.local;
		this.global = other.global;
		Workbook value = this.workbook;
		this.m_formula = ((other.m_formula == null) ? null : other.m_formula.clone(copyContext));
		String string = other.nameText;
		this.nameText = null;
		int i = 2;
		char[] charArray;
		int n;
		// Append _2, _3, ... until the name is free in the target book
		for (; value != null && !this.builtIn && value.findDefinedName(string) != null; string = new String(charArray, 0, n) + "_" + i++) {
			charArray = other.nameText.toCharArray();
			for (n = charArray.length; n > 0 && Character.isDigit(charArray[n - 1]); --n) {
			}
			if (n > 0 && charArray[n - 1] == '_') {
				--n;
			}
			else {
				n = other.nameText.length();
			}
		}
		this.nameText = string;
		this.m_sheet = ((other.m_sheet != null) ? ((Sheet)other.m_sheet.getDstCopy(context)) : null);
		this.updateRequiresParens();
	}

	public Workbook getBook() {
		return this.workbook;
	}

	public DefinedName getBestDefinedName(final Sheet sheet) {
		final DefinedName bestDefinedName = this.workbook.findBestDefinedName(this.getName(), sheet);
		return (bestDefinedName == null) ? this : bestDefinedName;
	}

	/**
	 * Returns the formula text; date/time constants are shown in the book's formats.
	 */
	public String getFormula(final Workbook book, final int n, final int n2, final FormatLocale locale) {
		if (this.m_formula == null) {
			return "";
		}
		String s = book.m_cache.getCalcEngine().unparse(this.m_formula, book, null, n, n2, locale).toString();
		String s2 = null;
		if (this.type == 1) {
			if (s.length() > 1) {
				s = s.substring(1, s.length() - 1);
			}
		}
		else if (this.type == 4 || this.type == 16388) {
			final WeightParser stringParser = book.collation.getStringParser(s);
			stringParser.clipDouble(locale.m_ctThousandsSeparator, locale.m_ctDecimalSeparator);
			final double m_nDouble = stringParser.m_nDouble;
			book.collation.release(stringParser);
			final String formatDateTime = this.formatDateTime(m_nDouble);
			if (formatDateTime != null) {
				s = formatDateTime;
			}
		}
		return s;
	}

	private String formatDateTime(final double dt) {
		final StringBuffer sb = new StringBuffer();
		ValueFormat fmt;
		if (DateTimeUtil.hasDisplayableDateComponent(dt)) {
			fmt = this.workbook.getValueFormat(14);
			sb.append(this.formatNumber(dt, fmt));
		}
		if (DateTimeUtil.hasValidTimeComponent(dt)) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			fmt = this.workbook.getValueFormat(this.workbook.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true));
			sb.append(this.formatNumber(dt, fmt));
		}
		return (sb.length() > 0) ? sb.toString() : null;
	}

	private String formatNumber(final double v, final ValueFormat valueFormat) {
		final FormatBuffer formatBuffer = new FormatBuffer();
		if (valueFormat != null && valueFormat.getType() != 9) {
			final CellValue cellValue = new CellValue();
			cellValue.setValue(v);
			valueFormat.format(this.workbook.getGroup(), cellValue, formatBuffer);
		}
		return formatBuffer.toString();
	}

	public final Formula getFormula() {
		return this.m_formula;
	}

	public String getName() {
		String s;
		if (this.builtIn) {
			if (this.nameText.charAt(0) < '\u000e') {
				s = DefinedName.builtinNames[this.nameText.charAt(0)];
			}
			else {
				s = "UnsupportedBuiltinName";
			}
		}
		else {
			s = this.nameText;
		}
		return s;
	}

	public String getOOName() {
		String s;
		if (this.builtIn) {
			if (this.nameText.charAt(0) < '\u000e') {
				s = "_xlnm." + DefinedName.builtinNames[this.nameText.charAt(0)];
			}
			else {
				s = "UnsupportedBuiltinName";
			}
		}
		else {
			s = this.nameText;
		}
		return s;
	}

	public final String getNameDirect() {
		return this.nameText;
	}

	public Sheet getSheet() {
		return null;
	}

	public int getSheetNumber() {
		return (this.m_sheet != null) ? this.m_sheet.getSheetNumber() : -1;
	}

	public final boolean requiresParens() {
		return this.needsParens;
	}

	@Override
    public int hashCode() {
        int n = 0;
        if (this.nameText != null) {
            for (int length = this.nameText.length(), i = 0; i < length; ++i) {
                n = 31 * n + Character.toUpperCase(this.nameText.charAt(i));
            }
        }
        return n;
    }

	public void setFormula(final Formula m_formula) {
		if (m_formula != this.m_formula) {
			this.m_formula = m_formula;
			this.setLastChangeCount(this.workbook.m_relatedBooks.getNewChangeCount());
		}
	}

	public void clearFormula() {
		if (this.m_formula != null) {
			this.m_formula = null;
			this.setLastChangeCount(this.workbook.m_relatedBooks.getNewChangeCount());
		}
	}

	public void setName(final String anObject) throws CellException {
		this.setNameChecked(anObject, false);
	}

	 void setNameChecked(String nameDirect, final boolean b) throws CellException {
		if ( !b && !isValidName(this.workbook.getGroup(), nameDirect)) {
			this.throwSXException((short)31);
		}
		else {
			this.builtIn = false;
			int n;
			for (n = 0; n < 14 && !this.workbook.getGroup().equalsIgnoreCase(nameDirect, DefinedName.builtinNames[n]); ++n) {}
			if (n < 14) {
				nameDirect = new String(new char[] { (char)n });
				this.builtIn = true;
			}
			this.nameText = nameDirect;
			this.updateRequiresParens();
		}
	}

	public final void setNameDirect(final String nameText) {
		this.nameText = nameText;
		this.updateRequiresParens();
	}

	public Formula swapFormula(final Formula formula) {
		final Formula m_formula = this.m_formula;
		this.m_formula = formula;
		return m_formula;
	}

	public final boolean hasChangeCount() {
		return true;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(final boolean hidden) {
		this.workbook.modified(false);
		this.hidden = hidden;
	}

	private void updateRequiresParens() {
		if (this.nameText.length() > 4) {
			this.needsParens = false;
		}
		else if (this.workbook == null) {
			this.needsParens = true;
		}
		else {
			final WeightParser stringParser = this.workbook.getGroup().getStringParser(this.nameText);
			this.needsParens = (RefParser.parseReference(stringParser) >= 0);
			this.workbook.getGroup().release(stringParser);
		}
	}

	static String builtinNameAt(final int n) {
		return DefinedName.builtinNames[n];
	}

	DefinedName(final Workbook workbook) {
		this.lastChangeCount = (char)65535;
		this.workbook = workbook;
	}

	interface DefinedNameValidatorHandler
    {
        boolean onInvalidChar(final int index, final char ch);
    }
	
	private static boolean isNameStart(final CollationBase collationBase, final short n) {
		return collationBase.isLetter(n) || n == 95 || n == 92 || n == -4 || n == -3;
	}

	private static boolean isNameChar(final CollationBase collationBase, final short n) {
		return collationBase.isLetterOrDigit(n) || n == 95 || n == 46 || n == 92 || n == 63 || n == -4 || n == -3 || collationBase.isCombiningChar(n);
	}

	private static boolean validateName(final CollationSpec collationSpec, final String s, final DefinedNameValidatorHandler definedNameValidatorHandler) {
		boolean b = true;
		final WeightParser stringParser = collationSpec.getStringParser(s);
		if (new RefParser().cvtRCNr(stringParser, new CellRefInfo())) {
			b = false;
			for (int i = 0; i < s.length(); ++i) {
				if (!definedNameValidatorHandler.onInvalidChar(i, s.charAt(i))) {
					break;
				}
			}
		}
		else {
			boolean b2 = true;
			final CollationBase m_wt = stringParser.m_wt;
			if (!isNameStart(m_wt, stringParser.getNextWeight())) {
				b = false;
				b2 = s.length() > 0 && definedNameValidatorHandler.onInvalidChar(0, s.charAt(0));
			}
            if (b2) {
                for (int j = 1; j < s.length(); ++j) {
                    final char char1 = s.charAt(j);
                    if (!isNameChar(m_wt, m_wt.getParseWeight(char1))) {
                        b = false;
                        if (!definedNameValidatorHandler.onInvalidChar(j, char1)) {
                            break;
                        }
                    }
                }
            }
		}
		collationSpec.release(stringParser);
		return b;
	}

	public static boolean isValidName(final CollationSpec collationSpec, final String s) {
		return validateName(collationSpec, s, new DefinedNameValidatorHandler() {
            @Override
            public boolean onInvalidChar(final int n, final char c) {
                return false;
            }
        });
	}

	boolean matchesNameOnSheet(final String s, final Sheet sheet) {
		return this.m_sheet == sheet && this.workbook.getGroup().equalsIgnoreCase(this.getName(), s);
	}

	boolean matchesDirectNameOnSheet(final String s, final Sheet sheet) {
		return this.m_sheet == sheet && this.workbook.getGroup().equalsIgnoreCase(this.getNameDirect(), s);
	}

	void evaluateRegion(final Sheet sheet, final AreaRegion areaRegion) {
		areaRegion.clear();
		if (this.m_formula != null) {
			sheet.m_book.m_cache.getCalcEngine().evaluate(this.m_formula, sheet, 0, 0, false).getRegion(areaRegion);
			if (areaRegion.m_sheet == null) {
				areaRegion.clear();
			}
		}
	}

	public boolean isParameter() {
		return this.parameter;
	}

	public boolean isStripped() {
		return this.parameter && this.stripped;
	}

	public boolean isBuiltIn() {
		return this.builtIn;
	}

	public void setFunction(final boolean function) {
		this.function = function;
	}

	public void setFunctionGroup(final int functionGroup) {
		this.functionGroup = functionGroup;
	}

	public void setProc(final boolean proc) {
		this.proc = proc;
	}

	private static final String[] knownFunctionNames = { "SUMIFS", "IFERROR", "AVERAGEIF", "AVERAGEIFS", "COUNTIFS" };
	public boolean isKnownName() {
    	final String nameDirect = this.nameText;
        final int length = DefinedName.knownFunctionNames.length;
        final CollationSpec group = this.workbook.getGroup();
        for (int i = 0; i < length; ++i) {
            if (group.equalsIgnoreCase(nameDirect, DefinedName.knownFunctionNames[i])) {
                return true;
            }
            if (group.equalsIgnoreCase(nameDirect, "_xlfn." + DefinedName.knownFunctionNames[i])) {
                return true;
            }
        }
        return false;
    }

}
