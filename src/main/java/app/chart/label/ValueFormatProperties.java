/*
 * Holds a chart format's number format and whether values show their source cells' format instead.
 * Each setter marks its property as defined through the AttributeSet base, so isDefined turns true
 * once either value has been set. Setting a custom format stores a new format and also clears the
 * link.
 */
package app.chart.label;

import text.collation.AttributeSet;
import text.collation.Attributes;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.Registrant;
import text.collation.ValueFormat;

/**
 * The number format part of a chart format (LabelFormat.valueFormatProperties): the values'
 * format, or the format of their source cells (linked).
 */
public class ValueFormatProperties extends AttributeSet
{
  public static final EProperty eFormat = new EProperty();
  public static final EProperty eLinked = new EProperty();
  /**
   * Starts linked, with a format built from 0, so getCustomFormat has an object to read before any
   * set.
   */
  private ValueFormat m_format = new ValueFormat(0, false);
  private boolean m_bLinked = true;

  public ValueFormatProperties()
  {
    super(null);
  }

  public Copyable newInstance(CopyContext context)
  {
    return new ValueFormatProperties();
  }

  @Override
  public void copy(Registrant other, CopyContext context)
  {
    // Copies the base's defined-property state before the two values; the format object ends up
    // shared with src, and a non-ValueFormatProperties argument throws ClassCastException.
    super.copy(other, context);
    ValueFormatProperties src = (ValueFormatProperties) other;
    m_format = src.m_format;
    m_bLinked = src.m_bLinked;
  }

  public boolean isDefined()
  {
    return isUsed();
  }

  public ValueFormat getValueFormatObject()
  {
    return m_format;
  }

  public void setValueFormat(ValueFormat format)
  {
    m_format = format;
    // Marking eFormat is what makes isDefined report true.
    setDefineProp(eFormat, true);
  }

  public String getCustomFormat()
  {
    return m_format.getFormat();
  }

  /** A format of its own unlinks the values from their source cells' format. */
  public void setCustomFormat(String format)
  {
    setValueFormat(new ValueFormat(format, ValueFormat.typeOf(format)));
    // Both eFormat and eLinked end up marked defined.
    setLinkedToDataSource(false);
  }

  public boolean isLinkedToDataSource()
  {
    return m_bLinked;
  }

  public void setLinkedToDataSource(boolean linked)
  {
    m_bLinked = linked;
    setDefineProp(eLinked, true);
  }

  public static final class EProperty extends Attributes.EProperty
  {
    /**
     * Static, so shared by every EProperty: each call hands out the next position, starting from
     * 0.
     */
    private static int nextPosition = 0;

    @Override
    public int getNextPosition()
    {
      return nextPosition++;
    }
  }
}
