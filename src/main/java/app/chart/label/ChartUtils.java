package app.chart.label;

import text.collation.CopyContext;
import text.collation.CopyUtil;

/**
 * Checks of chart option values and copy helpers.
 */
public final class ChartUtils
{
  /** Chart types: 0 column, 1 line, 2 area, 3 step area, 4 bar, 5 combination, 6 pie, 7 doughnut,
   * 8 scatter, 9 bubble, 10 pie of pie, 11 stock. */
  public static boolean checkChartType(short type)
  {
    // Any value outside 0 to 11, negative ones included, is rejected.
    return type >= 0 && type <= 11;
  }

  /** The gap between bars or columns, in percent of a bar's width. */
  public static boolean checkBarGapRatio(int ratio)
  {
    return ratio >= 0 && ratio <= 500;
  }

  public static boolean checkExplosion(int explosion)
  {
    // Accepts 0 to 400, the same range as checkDataPointExplosion.
    return explosion >= 0 && explosion <= 400;
  }

  public static boolean checkDataPointExplosion(int explosion)
  {
    return explosion >= 0 && explosion <= 400;
  }

  /** The angle of the first pie slice, in degrees clockwise from the top. */
  public static boolean checkStartAngle(int angle)
  {
    return angle >= 0 && angle <= 360;
  }

  /** 0 bottom, 1 corner, 2 top, 3 right, 4 left. */
  public static boolean checkLegendPlacement(short placement)
  {
    return placement >= 0 && placement <= 4;
  }

  /** 0 gap, 1 zero, 2 interpolated. */
  public static boolean checkEmptyValuesType(short type)
  {
    return type >= 0 && type <= 2;
  }

  public static boolean checkYAxisCount(int count)
  {
    // Only 1 or 2; a count of 0 is rejected.
    return count == 1 || count == 2;
  }

  /** 0 none, 1 low (inside), 2 high (outside), 3 next to the axis. */
  public static boolean checkTickLabelPosition(short position)
  {
    return position >= 0 && position <= 3;
  }

  /** A category label or tick frequency: every 1st to every 31999th category. */
  public static boolean checkCategoryScaleValue(int frequency)
  {
    return frequency >= 1 && frequency <= 31999;
  }

  /** The size of an auto marker: 5 points, in twips. */
  public static int getMarkerAutoSize()
  {
    // A point is 20 twips, so 5 points are 100 twips.
    return 100;
  }

  /** A marker is 2 to 72 points, in twips. */
  public static boolean checkMarkerSize(int twips)
  {
    // 40 twips are 2 points, and 1440 twips are 72 points, one inch.
    return twips >= 40 && twips <= 1440;
  }

  public static Object getDstCopy(Object src, CopyContext context)
  {
    return CopyUtil.getDstCopy(src, context);
  }

  public static Object clone(Object src, CopyContext context)
  {
    return CopyUtil.clone(src, context);
  }

  /** The start of a fold for a lowest (min) or highest value: the far end of the number range. */
  public static double initLimit(boolean min)
  {
    // The start for a highest value is -Double.MAX_VALUE and not Double.MIN_VALUE, which is the
    // smallest positive double.
    return min ? Double.MAX_VALUE : -Double.MAX_VALUE;
  }

  /** A fold that met no value (still at its start) gives 0. */
  public static double getCheckedLimit(double limit)
  {
    // Either start value, or NaN, gives 0, so a fold over no values yields 0 and not the edge of
    // the range.
    return Math.abs(limit) == Double.MAX_VALUE || Double.isNaN(limit) ? 0 : limit;
  }

  /** A type a series of a combination chart may have: column, line, area, step area, bar or scatter. */
  public static boolean checkValidCombinationType(short type)
  {
    // Types 5 to 7 and 9 to 11 are rejected.
    return type >= 0 && type <= 4 || type == 8;
  }
}
