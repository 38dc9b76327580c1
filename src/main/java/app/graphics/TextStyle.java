package app.graphics;

import java.util.Objects;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.Registrant;

/**
 * The font part of a text style: face name, height in twips, bold and italic.
 */
public class TextStyle implements Copyable
{
	public String m_name;
	public int m_nHeight;
	public boolean m_bBold;
	public boolean m_bItalic;

	/** Text orientation of chart labels: automatic, or the given orientation type. */
	public boolean m_bOrientationAuto;
	public int m_nOrientationType;

	/** Takes the face, height and weight of font. */
	public void setFont(CellFont font)
	{
		// font must not be null.
		m_name = font.getName();
		m_nHeight = font.getHeight();
		m_bBold = font.getBold();
		m_bItalic = font.getItalic();
	}

	public void setOrientationAuto(boolean auto)
	{
		m_bOrientationAuto = auto;
	}

	public void setOrientationType(int type)
	{
		m_nOrientationType = type;
	}

	public boolean isOrientationAuto()
	{
		return m_bOrientationAuto;
	}

	public int getOrientationType()
	{
		return m_nOrientationType;
	}

	/** The text rotation in degrees (-90 to 90; 255 stacked), used when the orientation is not automatic. */
	public int m_nOrientationValue;

	public int getOrientationValue()
	{
		return m_nOrientationValue;
	}

	public void setOrientationValue(int value)
	{
		m_nOrientationValue = value;
	}

	/** Alignments of chart text, automatic until set. */
	public int m_nHorizontalAlignment;
	public int m_nVerticalAlignment;
	/**
	 * True until a setter runs, so a new style reads as automatic.
	 */
	public boolean m_bHorizontalAlignmentAuto = true;
	public boolean m_bVerticalAlignmentAuto = true;
	/** 0 by context, 1 left to right, 2 right to left. */
	public int m_nReadingOrder;
	/** Whether the text's width is measured a little wider, as the chart layout does. */
	public boolean m_bTextWidthKludge;

	public int getHorizontalAlignment()
	{
		return m_nHorizontalAlignment;
	}

	public void setHorizontalAlignment(int alignment)
	{
		m_nHorizontalAlignment = alignment;
		// Setting an alignment clears its automatic flag; only copy sets the flag again.
		m_bHorizontalAlignmentAuto = false;
	}

	public boolean isHorizontalAlignmentAuto()
	{
		return m_bHorizontalAlignmentAuto;
	}

	public int getVerticalAlignment()
	{
		return m_nVerticalAlignment;
	}

	public void setVerticalAlignment(int alignment)
	{
		m_nVerticalAlignment = alignment;
		m_bVerticalAlignmentAuto = false;
	}

	public boolean isVerticalAlignmentAuto()
	{
		return m_bVerticalAlignmentAuto;
	}

	public int getReadingOrder()
	{
		return m_nReadingOrder;
	}

	public void setReadingOrder(int order)
	{
		m_nReadingOrder = order;
	}

	public void setTextWidthKludge(boolean kludge)
	{
		m_bTextWidthKludge = kludge;
	}

	public Copyable newInstance(CopyContext context)
	{
		return new TextStyle();
	}

	public void copy(Registrant src, CopyContext context)
	{
		// src must be a TextStyle, or the cast throws ClassCastException.
		copy((TextStyle) src, context);
	}

	/** Takes every setting of src. */
	public void copy(TextStyle src, CopyContext context)
	{
		m_name = src.m_name;
		m_nHeight = src.m_nHeight;
		m_bBold = src.m_bBold;
		m_bItalic = src.m_bItalic;
		m_bOrientationAuto = src.m_bOrientationAuto;
		m_nOrientationType = src.m_nOrientationType;
		m_nOrientationValue = src.m_nOrientationValue;
		// The line spacing is taken, but m_runs is not; it stays this style's.
		m_nInterLineSpacing = src.m_nInterLineSpacing;
		m_nHorizontalAlignment = src.m_nHorizontalAlignment;
		m_nVerticalAlignment = src.m_nVerticalAlignment;
		m_bHorizontalAlignmentAuto = src.m_bHorizontalAlignmentAuto;
		m_bVerticalAlignmentAuto = src.m_bVerticalAlignmentAuto;
		m_nReadingOrder = src.m_nReadingOrder;
		m_bTextWidthKludge = src.m_bTextWidthKludge;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof TextStyle))
			return false;
		TextStyle t = (TextStyle) o;
		// The text width adjustment, the line spacing and the runs take no part in equality.
		return Objects.equals(m_name, t.m_name) && m_nHeight == t.m_nHeight && m_bBold == t.m_bBold && m_bItalic == t.m_bItalic
			&& m_bOrientationAuto == t.m_bOrientationAuto && m_nOrientationType == t.m_nOrientationType
			&& m_nOrientationValue == t.m_nOrientationValue && m_nHorizontalAlignment == t.m_nHorizontalAlignment
			&& m_nVerticalAlignment == t.m_nVerticalAlignment && m_bHorizontalAlignmentAuto == t.m_bHorizontalAlignmentAuto
			&& m_bVerticalAlignmentAuto == t.m_bVerticalAlignmentAuto && m_nReadingOrder == t.m_nReadingOrder;
	}

	@Override
	public int hashCode()
	{
		// Uses only fields that equals compares, so equal styles hash alike.
		return m_nHeight * 31 + m_nHorizontalAlignment * 7 + m_nVerticalAlignment;
	}

	/** The spacing between the lines of a text box. */
	private int m_nInterLineSpacing;

	/** The font runs of the rich text this style belongs to; null for one font. */
	public RichTextRuns m_runs;

	public RichTextRuns getRuns()
	{
		return m_runs;
	}

	public int getInterLineSpacing()
	{
		return m_nInterLineSpacing;
	}

	public void setInterLineSpacing(int spacing)
	{
		m_nInterLineSpacing = spacing;
	}
}
