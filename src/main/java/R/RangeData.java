package R;

import app.chart.label.ModelSource;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.ObjectArray;

/**
 * Chart data read from sheet ranges: a link range split into series by rows or columns, or
 * series formulas for names, categories, values and bubble sizes.
 */
public class RangeData extends ChartData
{
	RangeData(ModelSource owner)
	{
		super(owner);
	}

	@Override
	public short getType()
	{
		return 0;
	}

	@Override
	public Copyable duplicate(CopyContext context)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public String getAxisTitle(short eAxisType, int axisIndex)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public String getAxisTitleLocal(short eAxisType, int axisIndex)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void setAxisTitle(short eAxisType, int axisIndex, String text)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void setAxisTitleLocal(short eAxisType, int axisIndex, String text)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public String getTitle()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public String getTitleLocal()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void setTitle(String text)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void setTitleLocal(String text)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void setDefaults()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void getAxisScaleCategoryValues(ObjectArray stArray)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	void recalc()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getLinkRange(boolean local)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setLinkRange(String range, boolean rows)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setLinkRangeLocal(String range, boolean rows)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean isSeriesInRows()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void addSeries()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void removeSeries(int series)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getSeriesName(int series)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getSeriesNameLocal(int series)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setSeriesName(int series, String range)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setSeriesNameLocal(int series, String range)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getCategoryFormula()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getCategoryFormulaLocal()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setCategoryFormula(String formula)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setCategoryFormulaLocal(String formula)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getSeriesXValueFormula(int series)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getSeriesXValueFormulaLocal(int series)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setSeriesXValueFormula(int series, String formula)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setSeriesXValueFormulaLocal(int series, String formula)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getSeriesYValueFormula(int series)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getSeriesYValueFormulaLocal(int series)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setSeriesYValueFormula(int series, String formula)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setSeriesYValueFormulaLocal(int series, String formula)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getSeriesSizeValueFormula(int series)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getSeriesSizeValueFormulaLocal(int series)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setSeriesSizeValueFormula(int series, String formula)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setSeriesSizeValueFormulaLocal(int series, String formula)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
