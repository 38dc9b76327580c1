package R;

import java.util.ArrayList;
import java.util.Locale;

import app.chart.label.AxisTitleBase;
import app.chart.label.LabelContext;
import app.chart.label.ModelSource;

import text.collation.CellValue;
import text.collation.ChartText;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.ObjectArray;
import text.collation.Registrant;
import text.collation.TextBuffer;
import text.collation.ValueFormat;

import com.mirafen.CellException;

/**
 * Chart data read from sheet ranges: a link range split into series by rows or columns, or
 * series formulas for names, categories, values and bubble sizes. A formula here is a reference
 * such as =Sheet1!$B$2:$B$5 (a name formula may also be a quoted text, ="Sales"); it is kept as a
 * Formula, so range edits and sheet renames move it as they move cell formulas.
 */
public class RangeData extends ChartData
{
	/** One series: its name, X (category) values, Y values and bubble sizes, as formulas. */
	static final class SeriesRefs
	{
		Formula m_name, m_x, m_y, m_size;
	}

	private final ArrayList<SeriesRefs> m_series = new ArrayList<>();
	private Formula m_linkRange;
	private boolean m_bRows;
	private Formula m_category;

	RangeData(ModelSource owner)
	{
		super(owner);
	}

	/**
	 * Series, link range and categories are not taken over here; copyFrom copies them.
	 */
	protected RangeData(RangeData other, CopyContext context)
	{
		super(other, context);
	}

	@Override
	public short getType()
	{
		return 0;
	}

	@Override
	public Copyable duplicate(CopyContext context)
	{
		return new RangeData(this, context);
	}

	@Override
	public void copyFrom(Registrant other, CopyContext context)
	{
		super.copyFrom(other, context);
		RangeData src = (RangeData) other;
		// Each formula is cloned, so the two charts share no references and a change to one leaves
		// the other alone.
		m_linkRange = copy(src.m_linkRange);
		m_bRows = src.m_bRows;
		m_category = copy(src.m_category);
		m_series.clear();
		for (SeriesRefs s : src.m_series)
		{
			SeriesRefs d = new SeriesRefs();
			d.m_name = copy(s.m_name); d.m_x = copy(s.m_x); d.m_y = copy(s.m_y); d.m_size = copy(s.m_size);
			m_series.add(d);
		}
	}

	@Override
	public String getAxisTitle(short eAxisType, int axisIndex) throws ChartException
	{
		return axisTitle(eAxisType, axisIndex).getText();
	}

	@Override
	public String getAxisTitleLocal(short eAxisType, int axisIndex) throws ChartException
	{
		// Here every Local method, and getLinkRange's local flag, gives the same as the plain
		// form.
		return getAxisTitle(eAxisType, axisIndex);
	}

	@Override
	public void setAxisTitle(short eAxisType, int axisIndex, String text) throws ChartException
	{
		axisTitle(eAxisType, axisIndex).setText(text);
	}

	@Override
	public void setAxisTitleLocal(short eAxisType, int axisIndex, String text) throws ChartException
	{
		setAxisTitle(eAxisType, axisIndex, text);
	}

	private AxisTitleBase axisTitle(short eAxisType, int axisIndex) throws ChartException
	{
		try
		{
			return chart().getAxisAPI(eAxisType, axisIndex).getTitle();
		}
		catch (CellException e)
		{
			throw new ChartException(ChartException.eGeneric);
		}
	}

	@Override
	public String getTitle()
	{
		return chart().getTitleAPI().getText();
	}

	@Override
	public String getTitleLocal()
	{
		return getTitle();
	}

	@Override
	public void setTitle(String text)
	{
		chart().getTitleAPI().setText(text);
	}

	@Override
	public void setTitleLocal(String text)
	{
		setTitle(text);
	}

	/** A new chart has no series until a link range or series formulas are given. */
	@Override
	public void setDefaults()
	{
		m_series.clear();
		m_linkRange = null;
		m_category = null;
		chart().invalidateData();
	}

	@Override
	public void getAxisScaleCategoryValues(ObjectArray stArray)
	{
		String[] labels = getCategoryLabels();
		if (labels != null)
			for (String s : labels)
				stArray.add(s);
	}

	@Override
	void recalc()
	{
		chart().invalidateData();
	}

	public String getLinkRange(boolean local)
	{
		return text(m_linkRange);
	}

	/**
	 * Splits a block into series by rows or by columns. The first row (columns) or first column
	 * (rows) holds the categories when its cells past the corner are text, and the other edge holds
	 * the series names the same way.
	 */
	public void setLinkRange(String range, boolean rows) throws ChartException
	{
		// parseRef throws before anything is cleared, so a bad range leaves the old series in
		// place.
		Ref r = parseRef(range);
		Sheet sh = r.m_sheet;
		// One text cell in the first row past the corner is enough to make it a header; a block of
		// one row never has one, so that row stays data.
		boolean headRow = r.m_r2 > r.m_r1 && isTextRun(sh, r.m_r1, r.m_c1 + (r.m_c2 > r.m_c1 ? 1 : 0), r.m_r1, r.m_c2);
		boolean headCol = r.m_c2 > r.m_c1 && isTextRun(sh, r.m_r1 + (r.m_r2 > r.m_r1 ? 1 : 0), r.m_c1, r.m_r2, r.m_c1);
		// Example: A1:C4 with text in B1, C1 and A2:A4, by columns, gives categories A2:A4 and two
		// series named by B1 and C1 with values B2:B4 and C2:C4. By rows it gives categories B1:C1
		// and one series for each of rows 2 to 4.
		int dr = headRow ? 1 : 0, dc = headCol ? 1 : 0;
		m_series.clear();
		m_category = null;
		if (rows)
		{
			if (headRow)
				m_category = formula(sh, r.m_r1, r.m_c1 + dc, r.m_r1, r.m_c2);
			for (int row = r.m_r1 + dr; row <= r.m_r2; row++)
			{
				SeriesRefs s = new SeriesRefs();
				s.m_name = headCol ? formula(sh, row, r.m_c1, row, r.m_c1) : null;
				s.m_y = formula(sh, row, r.m_c1 + dc, row, r.m_c2);
				m_series.add(s);
			}
		}
		else
		{
			if (headCol)
				m_category = formula(sh, r.m_r1 + dr, r.m_c1, r.m_r2, r.m_c1);
			for (int col = r.m_c1 + dc; col <= r.m_c2; col++)
			{
				SeriesRefs s = new SeriesRefs();
				s.m_name = headRow ? formula(sh, r.m_r1, col, r.m_r1, col) : null;
				s.m_y = formula(sh, r.m_r1 + dr, col, r.m_r2, col);
				m_series.add(s);
			}
		}
		// Each series gets its own copy, so setting one series' X values leaves the others and
		// m_category alone.
		for (SeriesRefs s : m_series)
			s.m_x = copy(m_category);
		// Kept as an absolute reference naming its sheet, so reading it back gives the $ form, not
		// the text that was set.
		m_linkRange = formula(sh, r.m_r1, r.m_c1, r.m_r2, r.m_c2);
		m_bRows = rows;
		chart().invalidateData();
	}

	public void setLinkRangeLocal(String range, boolean rows) throws ChartException
	{
		setLinkRange(range, rows);
	}

	public boolean isSeriesInRows()
	{
		return m_bRows;
	}

	/** Adds a series with no values yet; the link range no longer describes the data. */
	public void addSeries()
	{
		SeriesRefs s = new SeriesRefs();
		s.m_x = copy(m_category);
		m_series.add(s);
		m_linkRange = null;
		chart().invalidateData();
	}

	public void removeSeries(int series) throws ChartException
	{
		m_series.remove(checked(series));
		m_linkRange = null;
		chart().invalidateData();
	}

	public String getSeriesName(int series) throws ChartException
	{
		return text(checked(series).m_name);
	}

	public String getSeriesNameLocal(int series) throws ChartException
	{
		return getSeriesName(series);
	}

	/** A name is a reference to a cell or a text; a text without = is taken as the name itself. */
	public void setSeriesName(int series, String range) throws ChartException
	{
		SeriesRefs s = checked(series);
		// Three forms: =Sheet1!$A$1 is a reference, ="Q""1" is the quoted text Q"1, and anything
		// else is the name as written. An empty string is an empty name; only null removes it.
		if (range != null && range.startsWith("=") && !range.startsWith("=\""))
			s.m_name = formula(parseRef(range));
		else if (range != null)
		{
			Formula.Token t = new Formula.Token(Formula.tStr);
			// substring(2, length - 1) drops the leading =" and the last character, taken as the
			// closing quote.
			t.m_text = range.startsWith("=") ? range.substring(2, range.length() - 1).replace("\"\"", "\"") : range;
			s.m_name = new Formula(new Formula.Token[] { t });
		}
		else
			s.m_name = null;
		chart().invalidateData();
	}

	public void setSeriesNameLocal(int series, String range) throws ChartException
	{
		setSeriesName(series, range);
	}

	public String getCategoryFormula()
	{
		return text(m_category);
	}

	public String getCategoryFormulaLocal()
	{
		return getCategoryFormula();
	}

	public void setCategoryFormula(String formula) throws ChartException
	{
		// Null or empty clears the categories. Every series' X values are replaced, ones set on
		// their own among them.
		m_category = refFormula(formula);
		for (SeriesRefs s : m_series)
			s.m_x = copy(m_category);
		m_linkRange = null;
		chart().invalidateData();
	}

	public void setCategoryFormulaLocal(String formula) throws ChartException
	{
		setCategoryFormula(formula);
	}

	public String getSeriesXValueFormula(int series) throws ChartException
	{
		return text(checked(series).m_x);
	}

	public String getSeriesXValueFormulaLocal(int series) throws ChartException
	{
		return getSeriesXValueFormula(series);
	}

	public void setSeriesXValueFormula(int series, String formula) throws ChartException
	{
		checked(series).m_x = refFormula(formula);
		m_linkRange = null;
		chart().invalidateData();
	}

	public void setSeriesXValueFormulaLocal(int series, String formula) throws ChartException
	{
		setSeriesXValueFormula(series, formula);
	}

	public String getSeriesYValueFormula(int series) throws ChartException
	{
		return text(checked(series).m_y);
	}

	public String getSeriesYValueFormulaLocal(int series) throws ChartException
	{
		return getSeriesYValueFormula(series);
	}

	public void setSeriesYValueFormula(int series, String formula) throws ChartException
	{
		checked(series).m_y = refFormula(formula);
		m_linkRange = null;
		chart().invalidateData();
	}

	public void setSeriesYValueFormulaLocal(int series, String formula) throws ChartException
	{
		setSeriesYValueFormula(series, formula);
	}

	public String getSeriesSizeValueFormula(int series) throws ChartException
	{
		return text(checked(series).m_size);
	}

	public String getSeriesSizeValueFormulaLocal(int series) throws ChartException
	{
		return getSeriesSizeValueFormula(series);
	}

	public void setSeriesSizeValueFormula(int series, String formula) throws ChartException
	{
		checked(series).m_size = refFormula(formula);
		chart().invalidateData();
	}

	public void setSeriesSizeValueFormulaLocal(int series, String formula) throws ChartException
	{
		setSeriesSizeValueFormula(series, formula);
	}

	// ---- DataSource

	@Override
	public int getSeriesCount()
	{
		return m_series.size();
	}

	@Override
	public String getSeriesLabel(int series)
	{
		Formula f = m_series.get(series).m_name;
		if (f == null)
			return null;
		// A text name is returned as it stands; a reference gives its first cell's formatted text,
		// or null when its cells are gone.
		if (f.getTokens()[0].m_type == Formula.tStr)
			return f.getTokens()[0].m_text;
		String[] t = readTexts(f);
		return t.length > 0 ? t[0] : null;
	}

	@Override
	public double[] getSeriesValues(int series)
	{
		double[] v = numbers(m_series.get(series).m_y);
		// Never null: no reference, or cells that cannot be read, give an empty array.
		return v != null ? v : new double[0];
	}

	/** The X values when the X formula's cells hold numbers; else none (the points are numbered). */
	@Override
	public double[] getSeriesXValues(int series)
	{
		// Part 2 is the X formula; one text cell in it is enough to drop the X values.
		return isTextFormula(series, 2) ? null : numbers(m_series.get(series).m_x);
	}

	@Override
	public double[] getSeriesSizeValues(int series)
	{
		return numbers(m_series.get(series).m_size);
	}

	@Override
	public ValueFormat getValueFormat(int series, int part)
	{
		Ref r = ref(part(series, part));
		return r == null ? null : r.m_sheet.getValueFormat(r.m_r1, r.m_c1);
	}

	// the numbers of the cells of a reference, NaN for a cell without one; null for no reference
	private static double[] numbers(Formula f)
	{
		Ref r = ref(f);
		if (r == null)
			return null;
		try
		{
			double[] v = new double[r.count()];
			for (int i = 0; i < v.length; i++)
			{
				int row = r.row(i), col = r.col(i);
				short t = r.m_sheet.getType(row, col);
				// Empty and text cells give NaN so each value keeps its cell's place.
				v[i] = t == CellValue.eNumber ? r.m_sheet.getNumber(row, col, false) : Double.NaN;
			}
			return v;
		}
		catch (CellException e)
		{
			// One cell that cannot be read drops all the values, as for no reference.
			return null;
		}
	}

	/** A range chart's titles are text of their own (setTitle), not linked to cells: none. */
	@Override
	public ChartText getTitleValue()
	{
		return null;
	}

	@Override
	public ChartText getAxisTitleValue(short eAxisType, int axisIndex)
	{
		return null;
	}

	@Override
	public String[] getCategoryLabels()
	{
		return m_category == null ? null : readTexts(m_category);
	}

	// ---- references

	private SeriesRefs checked(int series) throws ChartException
	{
		if (series < 0 || series >= m_series.size())
			throw new ChartException(ChartException.eGeneric);
		return m_series.get(series);
	}

	private Formula refFormula(String formula) throws ChartException
	{
		return formula == null || formula.isEmpty() ? null : formula(parseRef(formula));
	}

	private static String[] readTexts(Formula f)
	{
		Ref r = ref(f);
		String[] s = new String[r == null ? 0 : r.count()];
		for (int i = 0; i < s.length; i++)
			s[i] = r.m_sheet.getFormattedText(r.row(i), r.col(i));
		return s;
	}

	private Formula part(int series, int component)
	{
		SeriesRefs s = m_series.get(series);
		// 0 name, 1 Y, 2 X, and any other number the sizes.
		return component == 0 ? s.m_name : component == 1 ? s.m_y : component == 2 ? s.m_x : s.m_size;
	}

	@Override
	String getSeriesFormula(int series, int component)
	{
		return text(part(series, component));
	}

	@Override
	boolean isTextFormula(int series, int component)
	{
		Ref r = ref(part(series, component));
		return r != null && isTextRun(r.m_sheet, r.m_r1, r.m_c1, r.m_r2, r.m_c2);
	}

	/** The link range (0), the categories (1), then each series' name, Y values, X values and sizes. */
	@Override
	public int getFormulaCount()
	{
		return 2 + 4 * m_series.size();
	}

	@Override
	public Formula getFormula(int index)
	{
		// Index 2 + 4 × series + component: index 7 is series 1, component 1, its Y values. Unset
		// parts give null.
		return index == 0 ? m_linkRange : index == 1 ? m_category : part((index - 2) / 4, (index - 2) % 4);
	}

	@Override
	public FormulaContainer getFormulaContainer(int index)
	{
		Formula f = getFormula(index);
		// Hands out the kept Formula itself, so what is done to it applies to this chart.
		return f == null ? null : new FormulaContainer()
		{
			public Formula getFormula()
			{
				return f;
			}
		};
	}

	private static boolean isTextRun(Sheet sh, int r1, int c1, int r2, int c2)
	{
		for (int r = r1; r <= r2; r++)
			for (int c = c1; c <= c2; c++)
				if (sh.getType(r, c) == CellValue.eText)
					return true;
		return false;
	}

	/** A block of cells on one sheet, rows and columns from 0. */
	static final class Ref
	{
		Sheet m_sheet;
		int m_r1, m_c1, m_r2, m_c2;

		int count()
		{
			return (m_r2 - m_r1 + 1) * (m_c2 - m_c1 + 1);
		}

		int row(int i)
		{
			// Cells go row by row: for B2:C3, i 0 to 3 are B2, C2, B3, C3.
			return m_r1 + i / (m_c2 - m_c1 + 1);
		}

		int col(int i)
		{
			return m_c1 + i % (m_c2 - m_c1 + 1);
		}
	}

	/**
	 * Reads [=][Sheet!]A1[:B2], the sheet name quoted with ' when it needs to be; without a sheet
	 * the chart's own sheet is meant.
	 */
	Ref parseRef(String text) throws ChartException
	{
		if (text == null)
			throw new ChartException(ChartException.eGeneric);
		String s = text.trim();
		if (s.startsWith("="))
			s = s.substring(1);
		Ref r = new Ref();
		// The own sheet is needed even for a reference naming a sheet, since the book is reached
		// through it.
		r.m_sheet = ownSheet();
		// The last ! divides sheet and cell, so a ! inside a sheet name stays in the name.
		int bang = s.lastIndexOf('!');
		if (bang >= 0)
		{
			String name = s.substring(0, bang);
			if (name.length() >= 2 && name.startsWith("'") && name.endsWith("'"))
				name = name.substring(1, name.length() - 1).replace("''", "'");
			r.m_sheet = r.m_sheet.m_book.findSheet(name);
			if (r.m_sheet == null)
				throw new ChartException(ChartException.eGeneric);
			s = s.substring(bang + 1);
		}
		// The limit -1 keeps an empty part, so "A1:" fails in cell instead of reading as A1.
		String[] parts = s.split(":", -1);
		if (parts.length > 2)
			throw new ChartException(ChartException.eGeneric);
		int[] a = cell(parts[0]), b = parts.length == 2 ? cell(parts[1]) : a;
		// Corners in either order give the same block: B5:A1 is rows 0 to 4, columns 0 to 1.
		r.m_r1 = Math.min(a[0], b[0]);
		r.m_r2 = Math.max(a[0], b[0]);
		r.m_c1 = Math.min(a[1], b[1]);
		r.m_c2 = Math.max(a[1], b[1]);
		return r;
	}

	private static int[] cell(String s) throws ChartException
	{
		s = s.replace("$", "").toUpperCase(Locale.ROOT);
		int i = 0, col = 0, row = 0;
		while (i < s.length() && s.charAt(i) >= 'A' && s.charAt(i) <= 'Z')
			col = col * 26 + (s.charAt(i++) - 'A' + 1);
		int digits = i;
		// Reading stops once row reaches 10000000, before an int could overflow; the digits left
		// then fail the i != s.length() check.
		while (i < s.length() && Character.isDigit(s.charAt(i)) && row < 10000000)
			row = row * 10 + (s.charAt(i++) - '0');
		// Needs letters, then digits, nothing else, within columns 1 to 16384 and rows 1 to
		// 1048576. Example: "$b$10" gives row 9, column 1.
		if (col == 0 || col > 16384 || i == digits || i != s.length() || row < 1 || row > 1048576)
			throw new ChartException(ChartException.eGeneric);
		return new int[] { row - 1, col - 1 };
	}

	private Sheet ownSheet() throws ChartException
	{
		if (m_owner instanceof DrawingContext)
			return ((DrawingContext) m_owner).m_sheet;
		throw new ChartException(ChartException.eGeneric);
	}

	private static Formula formula(Ref r)
	{
		return formula(r.m_sheet, r.m_r1, r.m_c1, r.m_r2, r.m_c2);
	}

	/** The formula =Sheet1!$A$1:$B$2: one absolute reference naming its sheet. */
	static Formula formula(Sheet sh, int r1, int c1, int r2, int c2)
	{
		Formula.Token t = new Formula.Token(Formula.tRef);
		t.m_sheet = sh;
		t.m_rc = new int[] { r1, c1, r2, c2 };
		t.m_abs = new boolean[] { true, true, true, true };
		return new Formula(new Formula.Token[] { t });
	}

	/** The cells a formula refers to; null for none (a text, or a reference deleted with its cells or sheet). */
	private static Ref ref(Formula f)
	{
		Formula.Token t = f == null ? null : f.getTokens()[0];
		// A text, or a reference whose sheet no longer sits at its index in the book, counts as
		// none.
		if (t == null || t.m_type != Formula.tRef || t.m_sheet.m_book.getSheetImpl(t.m_sheet.m_sheetIndex) != t.m_sheet)
			return null;
		Ref r = new Ref();
		r.m_sheet = t.m_sheet;
		r.m_r1 = t.m_rc[0];
		r.m_c1 = t.m_rc[1];
		r.m_r2 = t.m_rc[2];
		r.m_c2 = t.m_rc[3];
		return r;
	}

	private static Formula copy(Formula f)
	{
		return f == null ? null : f.clone(null);
	}

	/** The formula as text with its leading =, the sheet under its name of now; null for none. */
	private static String text(Formula f)
	{
		if (f == null)
			return null;
		TextBuffer b = new TextBuffer();
		// Decimal point and list separator are fixed, not the locale's; the base cell 0, 0 does
		// not matter to the absolute references this class builds.
		f.unparse(0, 0, '.', ',', b);
		return "=" + b;
	}
}
