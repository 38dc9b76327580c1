package R;

import app.chart.label.DataSource;
import app.chart.label.LabelContext;
import app.chart.label.ModelSource;
import app.chart.label.Plot;

import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.CopyableObject;
import text.collation.FormatLocale;
import text.collation.ValueArray;
import text.collation.ObjectArray;
import text.collation.Registrant;

import com.mirafen.CellException;

/**
 * The data behind a chart: range data (type 0) or pivot data (type 1). It is the chart's data
 * source, and it holds the formulas that link the chart to its sheets.
 */
public abstract class ChartData extends CopyableObject implements ChartDataSource, TitledDataSource
{
	ModelSource m_owner;

	ChartData(ModelSource owner)
	{
		m_owner = owner;
	}

	/**
	 * An empty shell; copyFrom fills it.
	 */
	protected ChartData(ChartData other, CopyContext context)
	{
		// m_owner stays null until copyFrom sets it.
		super(other, context);
	}

	public abstract Copyable duplicate(CopyContext context);

	@Override
	protected Copyable createCopy(CopyContext context)
	{
		// Copies go through duplicate, which each kind of data provides.
		return duplicate(context);
	}

	@Override
	public void copyFrom(Registrant other, CopyContext context)
	{
		super.copyFrom(other, context);
		// The chart shape that takes the copy sets itself as owner.
		m_owner = ((ChartData) other).m_owner;
	}

	public abstract short getType();

	public abstract String getAxisTitle(short eAxisType, int axisIndex) throws ChartException;

	public abstract String getAxisTitleLocal(short eAxisType, int axisIndex) throws ChartException;

	public abstract void setAxisTitle(short eAxisType, int axisIndex, String text) throws ChartException;

	public abstract void setAxisTitleLocal(short eAxisType, int axisIndex, String text) throws ChartException;

	public abstract String getTitle();

	public abstract String getTitleLocal();

	public abstract void setTitle(String text);

	public abstract void setTitleLocal(String text);

	public abstract void setDefaults() throws CellException;

	public abstract void getAxisScaleCategoryValues(ObjectArray stArray);

	abstract void recalc();

	public DataSource getDataSource()
	{
		return this;
	}

	/** The formula of a series part (0 name, 1 Y values, 2 X values or categories, 3 sizes); null when the data give none. */
	String getSeriesFormula(int series, int component)
	{
		return null;
	}

	/** Pivot data give no X values or bubble sizes (range data read theirs). */
	public double[] getSeriesXValues(int series)
	{
		return null;
	}

	public double[] getSeriesSizeValues(int series)
	{
		return null;
	}

	/** Whether the cells a series part refers to hold text. */
	boolean isTextFormula(int series, int component)
	{
		return false;
	}

	public void prepareForWrite()
	{
		// Writing first recalculates, so the written formulas match the current data.
		recalc();
	}

	public SeriesFormulas getSeriesData(int series)
	{
		String[] f = new String[4];
		for (int i = 0; i < 4; i++)
			f[i] = getSeriesFormula(series, i);
		// A name formula starting with =" is literal text, such as ="North". In that case, and
		// when there is no name formula, the series label is passed as the name.
		boolean text = f[0] != null && f[0].startsWith("=\"");
		return new SeriesFormulas(f, text || f[0] == null ? getSeriesLabel(series) : null);
	}

	public String getValueType(int series, int component)
	{
		// A series index past getSeriesCount is reported as numeric.
		return series < getSeriesCount() && isTextFormula(series, component) ? "text" : "numeric";
	}

	/** The data keep one level of categories (getCategoryLabels): never a multi-level reference. */
	public boolean isMultiLevelFormula(int series, int component)
	{
		return false;
	}

	/** The data keep references only, no literal values. */
	public ValueArray getValueArray(int series, int component)
	{
		return null;
	}

	public FormatLocale getLocaleInfo()
	{
		return getTextContext().getBasicLocaleInfo();
	}

	/** The formulas that link the chart to its sheets (range data give theirs); none here. */
	public Formula getFormula(int index)
	{
		return null;
	}

	public FormulaContainer getFormulaContainer(int index)
	{
		return null;
	}

	public int getFormulaCount()
	{
		return 0;
	}

	public void parseSelection(Selection selection)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void reset()
	{
		// Resetting only invalidates the chart's data, so the chart reads it again.
		chart().invalidateData();
	}

	void beginAccess()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	void endAccess()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	void markModified()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	CollationSpec getTextContext()
	{
		// m_owner must be a ChartObject here and in chart(); any other owner throws
		// ClassCastException.
		return ((ChartObject) m_owner).getGroup();
	}

	LabelContext chart()
	{
		return ((ChartObject) m_owner).getChart();
	}

	Plot plot()
	{
		return chart().getPlotAPI();
	}

	static void setArrayOfArrays(ObjectArray array, Class<?> itemClass, int size)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
