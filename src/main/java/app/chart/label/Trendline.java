package app.chart.label;

import app.props.ShapeProperties;

/**
 * A trend line of a series. The model keeps no trend lines (Series.getTrendLineCount is 0), so
 * none is ever made; this is the shape the file writer reads.
 */
public abstract class Trendline
{
  /**
   * Series.getTrendLineImpl always throws, its list being empty, so no trend line reaches a reader
   * here.
   */
  public abstract String getName();

  /** -1 linear, 0 polynomial, 1 exponential, 2 logarithmic, 3 power, 4 moving average. */
  public abstract short getType();

  public abstract int getOrder();

  public abstract int getPeriod();

  public abstract double getForecastForward();

  public abstract double getForecastBackward();

  public abstract boolean isAutoIntercept();

  public abstract double getIntercept();

  public abstract boolean isDisplayRSquared();

  public abstract boolean isDisplayEquation();

  public abstract ShapeProperties getRWLine();
}
