package app.chart.label;

import text.collation.CopyContext;
import text.collation.CopyUtil;

/**
 * Checks of chart option values and copy helpers.
 */
public final class ChartUtils
{
  public static boolean checkChartType(short type)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public static boolean checkBarGapRatio(int ratio)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public static boolean checkExplosion(int explosion)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public static boolean checkDataPointExplosion(int explosion)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public static boolean checkStartAngle(int angle)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public static boolean checkLegendPlacement(short placement)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public static boolean checkEmptyValuesType(short type)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public static boolean checkYAxisCount(int count)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public static boolean checkTickLabelPosition(short position)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  public static Object getDstCopy(Object src, CopyContext context)
  {
    return CopyUtil.getDstCopy(src, context);
  }
}
