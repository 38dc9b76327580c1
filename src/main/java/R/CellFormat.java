package R;

import app.graphics.ColorPalette;
import app.graphics.ColorRef;
import app.graphics.Font;
import app.graphics.FontImpl;
import app.graphics.PaletteContext;
import com.mirafen.CellException;
import text.collation.ValueFormat;

/**
 * A cell format built part by part (as CellFormatData does): the font as a FontImpl, the other
 * parts kept in a ModelBounds of the book. getBounds gives the whole format, ready to be set on
 * cells; only the parts that were set are written.
 */
public class CellFormat
{
	private final ModelBounds m_bounds;
	private final FontImpl m_font;
	/**
	 * BorderFormat is an inner class, and its setters write into m_bounds.
	 */
	private final BorderFormat m_borders = new BorderFormat();
	private boolean m_bUndefinedAlwaysAllowed;
	/**
	 * This flag is kept here only, not in m_bounds, so getBounds never carries it.
	 */
	private boolean m_bPivotRangeButton;

	public CellFormat(Workbook book)
	{
		m_bounds = new ModelBounds(book);
		// The palette is asked of the book at each call, so a palette changed later is the one
		// used.
		m_font = new FontImpl(new PaletteContext()
		{
			public ColorPalette getPalette()
			{
				return book.getPalette();
			}
		});
		m_font.init();
	}

	/** Whether parts that were not set stay so (and are not written with their defaults). */
	public void setUndefinedAlwaysAllowed(boolean b)
	{
		m_bUndefinedAlwaysAllowed = b;
	}

	/** The format with the font's defined properties; the undefined ones are used too unless allowed. */
	public ModelBounds getBounds() throws CellException
	{
		// The order of props must match the cases below: 0 name, 1 size, 2 bold, 3 italic, and
		// colour as the default. Only defined properties are copied, so an unset one leaves the
		// bounds as they are.
		Font.EProperty[] props = { Font.eName, Font.eSize, Font.eBold,
				Font.eItalic, Font.eColor };
		for (int i = 0; i < props.length; i++)
			if (m_font.isDefined(props[i]))
				switch (i)
				{
				case 0: m_bounds.setFontName(m_font.getName()); break;
				case 1: m_bounds.setFontSizeInPoints(m_font.getSizePoints()); break;
				case 2: m_bounds.setFontBold(m_font.isBold()); break;
				case 3: m_bounds.setFontItalic(m_font.isItalic()); break;
				default: m_bounds.setFontColor(m_font.getColor()); break;
				}
		// Every call works on the same m_bounds and returns it, so changes build up across calls.
		if (!m_bUndefinedAlwaysAllowed)
			m_bounds.useAllFormats();
		return m_bounds;
	}

	public void setValueFormat(ValueFormat vf)
	{
		m_bounds.setValueFormat(vf);
	}

	public FontImpl getFontFormat()
	{
		return m_font;
	}

	public void setFontStrikeout(boolean b)
	{
		m_bounds.setFontStrikeout(b);
	}

	public void setFontUnderline(boolean b)
	{
		// Only single underline or none can be set from here.
		m_bounds.setUnderline(b ? Font.eUnderlineSingle : Font.eUnderlineNone);
	}

	public CellAlignment align()
	{
		return m_bounds.align();
	}

	public BorderFormat getBorderFormat()
	{
		return m_borders;
	}

	public void setPattern(short pattern)
	{
		m_bounds.setPattern(pattern);
	}

	public void setPatternFGIndex(ColorRef color)
	{
		m_bounds.setPatternFG(color);
	}

	public void setFG(ColorRef color)
	{
		m_bounds.setPatternFG(color);
	}

	public void setPatternBGIndex(ColorRef color)
	{
		m_bounds.setPatternBG(color);
	}

	public void setBG(ColorRef color)
	{
		m_bounds.setPatternBG(color);
	}

	public CellProtection protection()
	{
		// Each call returns a new view; all of its reads and writes go to m_bounds.
		return new CellProtection()
		{
			public boolean isHidden()
			{
				return m_bounds.isHidden();
			}

			public boolean isLocked()
			{
				return m_bounds.isLocked();
			}

			public boolean isLockText()
			{
				return false;
			}

			public void setHidden(boolean b)
			{
				m_bounds.setHidden(b);
			}

			public void setLocked(boolean b)
			{
				m_bounds.setLocked(b);
			}

			public void setLockText(boolean b)
			{
				throw new UnsupportedOperationException("not joined yet");
			}
		};
	}

	/** Whether the cells show the button of a pivot table field. */
	public void setPivotRangeButton(boolean b)
	{
		m_bPivotRangeButton = b;
	}

	public boolean isPivotRangeButton()
	{
		return m_bPivotRangeButton;
	}

	/** The borders of the format, by side. */
	public class BorderFormat
	{
		public void setStyle(BorderSide side, short style) throws CellException
		{
			// Side value 0 is left, 1 right, 2 top; every other value falls to the bottom.
			switch (side.getValue())
			{
			case 0: m_bounds.setLeftBorder(style); break;
			case 1: m_bounds.setRightBorder(style); break;
			case 2: m_bounds.setTopBorder(style); break;
			default: m_bounds.setBottomBorder(style); break;
			}
		}

		public void setColor(BorderSide side, int rgb) throws CellException
		{
			switch (side.getValue())
			{
			case 0: m_bounds.setLeftBorderColor(rgb); break;
			case 1: m_bounds.setRightBorderColor(rgb); break;
			case 2: m_bounds.setTopBorderColor(rgb); break;
			default: m_bounds.setBottomBorderColor(rgb); break;
			}
		}
	}
}
