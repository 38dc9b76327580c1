package app.chart.label;

import collation.PlotGroupList;

/**
 * The plot of a chart: its axis groups, plot groups and the options common to its series.
 */
public class PlotGrowth
{
  public AxisTitle getAxisImpl(short axisType, int index)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getYAxisCount()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setAxesCountExtended(int count, boolean notify)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getSeriesCount()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public PlotGroup getFirstStockPlotGroup()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public PlotGroupList getStockPlotGroups()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isStacked()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setStacked(boolean set)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isPercent()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setPercent(boolean set)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isVaryColors()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setVaryColors(boolean set)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getBarGapRatio()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setBarGapRatio(int ratio)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getExplosion()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setExplosion(int explosion)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public int getStartAngle()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setStartAngle(int angle)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public short getEmptyValuesType()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setEmptyValuesType(short type)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public LabelFormat getFormat()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setFormat(LabelFormat format)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean do3Dimensional()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean is3Dimensional()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void set3Dimensional(boolean set, boolean notify)
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
