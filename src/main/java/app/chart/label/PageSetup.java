package app.chart.label;

/**
 * The page setup a chart is printed with. The model keeps none of its own, so a chart prints with
 * the defaults: letter paper in landscape, margins of 0.75 inch (0.3 inch header and footer),
 * numbered automatically from 1, in colour, one copy at the printer's resolution.
 */
public class PageSetup
{
  public static final short kPaperLetter = 1;
  /** The horizontal and vertical resolution in dpi; 0 for the printer's own. */
  public short m_sRes, m_sVRes;

  /**
   * Every getter returns a constant; only the resolution fields can be set.
   */
  public double getBottomMargin()
  {
    return 0.75;
  }

  public double getTopMargin()
  {
    return 0.75;
  }

  /**
   * Left and right margins are 0.7 inch, against 0.75 for top and bottom.
   */
  public double getLeftMargin()
  {
    return 0.7;
  }

  public double getRightMargin()
  {
    return 0.7;
  }

  public double getHeaderMargin()
  {
    return 0.3;
  }

  public double getFooterMargin()
  {
    return 0.3;
  }

  public short getPaperSize()
  {
    return kPaperLetter;
  }

  public int getStartPageNumber()
  {
    return 1;
  }

  public boolean isLandscape()
  {
    return true;
  }

  public boolean isNoColor()
  {
    return false;
  }

  public boolean isAutoPageNumbering()
  {
    return true;
  }

  public int getNumCopies()
  {
    return 1;
  }
}
