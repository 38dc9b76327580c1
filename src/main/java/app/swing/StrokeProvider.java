/*
 * Builds and caches AWT BasicStrokes for pen formats, turning twip widths into device widths and
 * style codes into dash patterns, caps and joins. Line formats and shape line formats have
 * separate lazily created caches tied to the host's collation group. Each lookup fills a reusable
 * probe stroke with the key values and queries the cache; on a miss a new stroke is built, copies
 * the probe's key and is added, so equal formats at equal widths share one stroke. destroy
 * releases whichever caches were created.
 */
package app.swing;

import text.collation.CollationSpec;
import text.collation.ObjectCache;

import app.graphics.DrawContext;
import app.graphics.LineFormat;
import app.graphics.PenFormat;

import app.props.ShapeLineFormat;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class StrokeProvider
{
  private SwingViewAdapter host;
  /**
   * Probes only carry key fields for lookups and are never returned; every getStroke call
   * overwrites them.
   */
  private CacheableStroke lineProbe;
  private CacheableShapeStroke shapeProbe;
  private ObjectCache lineCache;
  private ObjectCache patternCache;

  public StrokeProvider(SwingViewAdapter host)
  {
    this.host = host;
    this.lineProbe = new CacheableStroke();
    this.shapeProbe = new CacheableShapeStroke();
  }

  public void destroy()
  {
    if(this.lineCache != null)
      this.lineCache.destroy();

    if(this.patternCache != null)
      this.patternCache.destroy();
  }

  public int getPenWidth(RenderContext context, PenFormat format)
  {
    // Rounds the device width to the nearest pixel, so 2.6 becomes 3. Any format that is not a
    // LineFormat is treated as a ShapeLineFormat.
    return (int)(widthOf(context, format instanceof LineFormat?((LineFormat)format).getWeight():((ShapeLineFormat)format).getWidthTwips()) + 0.5D);
  }

  public Stroke getStroke(RenderContext context, PenFormat format)
  {
    if(format instanceof LineFormat)
    {
      LineFormat lineFormat = (LineFormat)format;
      int style = lineFormat.getStyle();
      float width = widthOf(context, lineFormat.getWeight());
      // Line strokes are keyed by style and device width only, so the same style at another zoom
      // or resolution gets its own stroke.
      this.lineProbe.makeKey(style, width);
      ObjectCache cache = this.getLineCache();
      CacheableStroke stroke = (CacheableStroke)cache.get(this.lineProbe);
      if(stroke == null)
      {
        float[] dashes;
        switch(style)
        {
        // Styles 2 and 3 share one pattern; unlisted styles, including 0 and 1, get a null pattern
        // and draw solid lines.
        case 2:
        case 3:
          dashes = dashOne;
          break;
        case 4:
          dashes = dashTwoSpace;
          break;
        case 5:
          dashes = dashGroup;
          break;
        case 6:
          dashes = longDash;
          break;
        case 7:
          dashes = longDashDot;
          break;
        case 8:
          dashes = longDashDotDot;
          break;
        case 9:
          dashes = dashShortShort;
          break;
        default:
          dashes = null;
        }

        // Patterns are in units of line width: width 3 turns {5, 2} into {15, 6}.
        float[] scaled = this.scaleDashes(dashes, width);
        // Butt caps (0), miter joins (0) and a miter limit of 10.
        stroke = this.new CacheableStroke(width, 0, 0, 10.0F, scaled, 0.0F);
        stroke.makeKey(this.lineProbe);
        cache.add(stroke);
      }

      return stroke;
    } else
    {
      ShapeLineFormat shapeFormat = (ShapeLineFormat)format;
      int style = shapeFormat.getStyle();
      int dashing = shapeFormat.getDashing();
      int endCap = shapeFormat.getEndCapStyle();
      int join = shapeFormat.getJoinStyle();
      float width = widthOf(context, shapeFormat.getWidthTwips());
      this.shapeProbe.makeKey(style, dashing, endCap, join, width);
      ObjectCache cache = this.getPatternCache();
      CacheableShapeStroke stroke = (CacheableShapeStroke)cache.get(this.shapeProbe);
      if(stroke == null)
      {
        // For styles 1 to 4 no stroke is built or cached, so null is returned for them.
        switch(style)
        {
        case 1:
        case 2:
        case 3:
        case 4:
          break;
        default:
          float[] dashes;
          switch(dashing)
          {
          case 2:
            // A round cap (end cap 0) turns the zero-length dashes of {0, 2} into dots; other caps
            // use {1, 1} so each dot has length.
            if(endCap == 0)
            {
              dashes = roundDots;
            } else
            {
              dashes = dots;
            }
            break;
          case 6:
            dashes = shapeDash;
            break;
          case 7:
            dashes = shapeLongDash;
            break;
          case 8:
            dashes = shapeDashDot;
            break;
          case 9:
            dashes = shapeLongDashDot;
            break;
          case 10:
            dashes = shapeLongDashDotDot;
            break;
          default:
            dashes = null;
          }

          float[] scaled = this.scaleDashes(dashes, width);
          stroke = this.new CacheableShapeStroke(width, capStyle(endCap), joinOf(join), 10.0F, scaled, 0.0F);
          stroke.makeKey(this.shapeProbe);
          cache.add(stroke);
        }
      }

      return stroke;
    }
  }

  private ObjectCache getLineCache()
  {
    if(this.lineCache == null)
      this.lineCache = new ObjectCache(this.getCollation());

    return this.lineCache;
  }

  private ObjectCache getPatternCache()
  {
    if(this.patternCache == null)
      this.patternCache = new ObjectCache(this.getCollation());

    return this.patternCache;
  }

  private CollationSpec getCollation()
  {
    return this.host.getGroup();
  }

  /**
   * Maps end cap 0 to CAP_ROUND, 1 to CAP_SQUARE and anything else to CAP_BUTT.
   */
  private static int capStyle(int endCap)
  {
    switch(endCap)
    {
    case 0:
      return 1;
    case 1:
      return 2;
    default:
      return 0;
    }
  }

  /**
   * Maps join 0 to JOIN_BEVEL, 1 to JOIN_MITER and anything else to JOIN_ROUND.
   */
  private static int joinOf(int join)
  {
    switch(join)
    {
    case 0:
      return 2;
    case 1:
      return 0;
    default:
      return 1;
    }
  }

  /**
   * Widths below one pixel become 1, so thin lines stay visible: 0.4 becomes 1.0, and when
   * printing with more than 300 actual X pixels it becomes 2.0.
   */
  private static float widthOf(DrawContext context, int twips)
  {
    float width = context.twips2DeviceX(twips);
    if(width < 1.0F)
      width = 1.0F;

    // high-resolution printers get at least two device pixels
    if(width < 2.0F && context.isPrinting() && context.getActualPixelsX() > 300)
      width = 2.0F;

    return width;
  }

  private float[] scaleDashes(float[] dashes, float scale)
  {
    // A null pattern or width 1 returns the shared static array itself, so callers must not modify
    // it.
    if(dashes != null && scale != 1.0F)
    {
      float[] scaled = new float[dashes.length];

      for(int i = 0; i < dashes.length; ++i)
      {
        scaled[i] = dashes[i] * scale;
      }

      return scaled;
    } else
    {
      return dashes;
    }
  }

  private static float[] dashOne = new float[]{2.0F};
  private static float[] dashTwoSpace = new float[]{5.0F, 2.0F};
  private static float[] dashGroup = new float[]{5.0F, 2.0F, 3.0F, 2.0F};
  private static float[] dashShortShort;
  private static float[] longDash;
  private static float[] longDashDot;
  private static float[] longDashDotDot;
  private static float[] roundDots;
  private static float[] dots;
  private static float[] shapeDash;
  private static float[] shapeDashDot;
  private static float[] shapeLongDash;
  private static float[] shapeLongDashDot;
  private static float[] shapeLongDashDotDot;

  static
  {
    dashShortShort = new float[]{5.0F, 2.0F, 3.0F, 2.0F, 3.0F, 2.0F};
    longDash = new float[]{8.0F, 3.0F};
    longDashDot = new float[]{8.0F, 4.0F, 2.0F, 4.0F};
    longDashDotDot = new float[]{8.0F, 4.0F, 2.0F, 4.0F, 2.0F, 4.0F};
    roundDots = new float[]{0.0F, 2.0F};
    dots = new float[]{1.0F, 1.0F};
    shapeDash = new float[]{4.0F, 3.0F};
    shapeDashDot = new float[]{4.0F, 3.0F, 1.0F, 3.0F};
    shapeLongDash = new float[]{8.0F, 3.0F};
    shapeLongDashDot = new float[]{8.0F, 3.0F, 1.0F, 3.0F};
    shapeLongDashDotDot = new float[]{8.0F, 3.0F, 1.0F, 3.0F, 1.0F, 3.0F};
  }

  /**
   * Stroke that is also a cache key: equals compares all five key fields exactly, while hashCode
   * uses the value fixed by makeKey, which truncates the width to tenths.
   */
  private class CacheableShapeStroke extends BasicStroke
  {
    private int hashValue;
    private int styleKey;
    private int dashingKey;
    private int endCapKey;
    private int joinKey;
    private float widthKey;

    public CacheableShapeStroke()
    {
    }

    public CacheableShapeStroke(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase)
    {
      super(width, cap, join, miterLimit, dash, dashPhase);
    }

    public void makeKey(int style, int dashing, int endCap, int join, float width)
    {
      this.styleKey = style;
      this.dashingKey = dashing;
      this.endCapKey = endCap;
      this.joinKey = join;
      this.widthKey = width;
      // Since + binds tighter than ^, this is (style + dashing + endCap + join + width*10) ^
      // style<<2 ^ dashing<<1 ^ width*10. The key fields are set here, not in the constructor, so
      // a new stroke must copy them with makeKey before being cached.
      this.hashValue = style + dashing + endCap + join + (int)(width * 10.0F) ^ style << 2 ^ dashing << 1 ^ (int)(width * 10.0F);
    }

    public void makeKey(CacheableShapeStroke other)
    {
      this.makeKey(other.styleKey, other.dashingKey, other.endCapKey, other.joinKey, other.widthKey);
    }

    public int hashCode()
    {
      return this.hashValue;
    }

    public boolean equals(Object object)
    {
      if(object instanceof CacheableShapeStroke)
      {
        CacheableShapeStroke other = (CacheableShapeStroke)object;
        return other.styleKey == this.styleKey && other.dashingKey == this.dashingKey && other.endCapKey == this.endCapKey && other.joinKey == this.joinKey && other.widthKey == this.widthKey;
      } else
      {
        return false;
      }
    }
  }

  /**
   * Line variant keyed on style and width; for style 4 at width 2 the hash is (4 + 20) ^ 8 ^ 20 =
   * 4.
   */
  private class CacheableStroke extends BasicStroke
  {
    private int hashValue;
    private int styleKey;
    private float widthKey;

    public CacheableStroke()
    {
    }

    public CacheableStroke(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase)
    {
      super(width, cap, join, miterLimit, dash, dashPhase);
    }

    public void makeKey(int style, float width)
    {
      this.styleKey = style;
      this.widthKey = width;
      this.hashValue = style + (int)(width * 10.0F) ^ style << 1 ^ (int)(width * 10.0F);
    }

    public void makeKey(CacheableStroke other)
    {
      this.makeKey(other.styleKey, other.widthKey);
    }

    public int hashCode()
    {
      return this.hashValue;
    }

    public boolean equals(Object object)
    {
      if(object instanceof CacheableStroke)
      {
        CacheableStroke other = (CacheableStroke)object;
        return other.styleKey == this.styleKey && other.widthKey == this.widthKey;
      } else
      {
        return false;
      }
    }
  }
}
