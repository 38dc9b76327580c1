package app.chart.label;

import java.util.concurrent.locks.ReentrantLock;

import app.graphics.BoundsTarget;
import text.collation.CopyContext;
import ui.SheetHost;
import com.mirafen.CellException;

/**
 * The root of a chart model: plot, axes, series, legend and title, with the lock that every
 * facade over it shares.
 */
public class LabelContext implements SheetHost
{
  private final ReentrantLock m_lock = new ReentrantLock();
  private ModelSource m_source;

  public LabelContext()
  {
  }

  public LabelContext(ModelSource source)
  {
    m_source = source;
  }

  public ModelSource getModelSource()
  {
    return m_source;
  }

  public void setModelSource(ModelSource source)
  {
    m_source = source;
  }

  public void getLock()
  {
    m_lock.lock();
  }

  public void releaseLock()
  {
    m_lock.unlock();
  }

  public void init(boolean defaults)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void copy(LabelContext src, CopyContext context)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public short getChartType()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setChartType(short type, boolean keepFormats, boolean notify)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void chartWizard(int options) throws CellException
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public String getDefaultSeriesName(int series)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public LabelFormat createFormat()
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

  public boolean isAntialiasing()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setAllowFontScale(boolean allow)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setAllowSelections(boolean allow)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public AxisTitle getAxisAPI(short axisType, int index) throws CellException
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public DataPoint getDataPointAPI(int series, int point) throws CellException
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public Series getSeriesAPI(int series) throws CellException
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public Legend getLegendAPI()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public PlotGrowth getPlotAPI()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public AxisTitleBase getTitleAPI()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public BoundsTarget getTwipsCoordinates()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setTwipsDimensionsDefault()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean isXValueScale()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public boolean usesSizeValues()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void invalidateData()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public void setFontsAsUsed()
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
