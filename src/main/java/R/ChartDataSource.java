package R;

import app.chart.label.DataSource;

import text.collation.FormatLocale;
import text.collation.ValueArray;

import com.mirafen.CellException;

/**
 * A chart data source as the file writer reads it: the formulas of each series part (0 name,
 * 1 Y values, 2 X values or categories, 3 bubble sizes).
 */
public interface ChartDataSource extends DataSource
{
	/** Brings the data up to date before they are written. */
	void prepareForWrite();

	SeriesFormulas getSeriesData(int series);

	/** "text" when the cells of the part of the series hold text, else "numeric". */
	String getValueType(int series, int component);

	boolean isMultiLevelFormula(int series, int component);

	/** The literal values of a series part; null when the part is given by a reference. */
	ValueArray getValueArray(int series, int component);

	FormatLocale getLocaleInfo();

	String getAxisTitle(short axisType, int axisIndex) throws CellException;

	/** The formulas of one series. */
	final class SeriesFormulas
	{
		private final String[] m_formulas;
		private final String m_name;

		public SeriesFormulas(String[] formulas, String name)
		{
			// The array is kept as given and indexed 0 to 3 by getComponent. Any other index
			// throws ArrayIndexOutOfBoundsException.
			m_formulas = formulas;
			m_name = name;
		}

		public Component getComponent(int component)
		{
			return new Component(m_formulas[component]);
		}

		/** The series name as text of its own; null when the name is a reference. */
		public String getName()
		{
			return m_name;
		}
	}

	/** One part of a series: a reference formula (stored with its leading =). */
	final class Component
	{
		private final String m_formula;

		Component(String formula)
		{
			m_formula = formula;
		}

		/** The reference; for the file (file true) without the leading =. Null when the part has none or is a text. */
		public String getFormula(boolean file)
		{
			// A literal text part starts with =" and so gives no reference.
			if (m_formula == null || m_formula.startsWith("=\""))
				return null;
			// For example, =Sheet1!$A$1 is written to the file as Sheet1!$A$1.
			return file && m_formula.startsWith("=") ? m_formula.substring(1) : m_formula;
		}
	}
}
