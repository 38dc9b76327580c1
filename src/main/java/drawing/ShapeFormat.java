package drawing;

import app.graphics.CellAlign;
import app.graphics.CellFont;
import app.graphics.ColorPalette;
import app.graphics.PaletteContext;
import app.graphics.RichText;
import app.graphics.RichTextRuns;
import app.props.ShapeBase;
import app.props.ShapeFormatImpl;
import app.props.ShapeRangeImpl;

import R.FloatingObject;
import R.Sheet;

import com.mirafen.CellException;

import java.util.ArrayList;

import model.ShapeData;

/**
 * The format of a shape as the GRObject API reads and writes it: put loads it from a shape's text
 * (all of it, or the characters start to end), get writes the defined properties back to those
 * characters, splitting the font runs where the range begins and ends.
 */
public class ShapeFormat extends ShapeFormatImpl implements ShapeData
{
	public FontFormat m_font;
	private final Align m_align = new Align();
	private int m_nStart;
	/**
	 * -1 means the whole text, as in put.
	 */
	private int m_nEnd = -1;
	/** The place of the shape as it was loaded (null for a shape inside a group). */
	private FloatingObject m_anchor;
	/**
	 * The placement style at load time; get compares against it to see whether it changed.
	 */
	private FloatingObject.EPlacement m_placement;

	/** The place of the shape, in points, with its placement style. */
	public FloatingObject properties()
	{
		return m_anchor;
	}

	/** The alignment of the text in the shape. */
	static final class Align implements CellAlign
	{
		EHorizontal m_eHorizontal = AlignmentValues.eHorizontalLeft;
		EVertical m_eVertical = AlignmentValues.eVerticalTop;

		public EHorizontal getHorizontalAlignment()
		{
			return m_eHorizontal;
		}

		public void setHorizontalAlignment(EHorizontal eAlign)
		{
			m_eHorizontal = eAlign;
		}

		public EVertical getVerticalAlignment()
		{
			return m_eVertical;
		}

		public void setVerticalAlignment(EVertical eAlign)
		{
			m_eVertical = eAlign;
		}
	}

	public CellAlign align()
	{
		return m_align;
	}

	@Override
	public void readFrom(ShapeRangeImpl range) throws CellException
	{
		// Only the last shape of the range is loaded.
		put((ShapeBase) range.getObject(range.getSize() - 1));
	}

	@Override
	public void applyTo(ShapeRangeImpl range)
	{
		for (int i = 0; i < range.getSize(); i++)
			if (((ShapeBase) range.getObject(i)).m_ct != null)
				get((ShapeBase) range.getObject(i));
	}

	public void put(ShapeBase shape) throws CellException
	{
		put(shape, 0, -1);
	}

	/** Loads the font of the characters start to end (end -1: the whole text) and the alignment. */
	public void put(ShapeBase shape, int startIndex, int endIndex) throws CellException
	{
		if (shape.m_ct == null)
			shape.createClientTextbox();
		Sheet sheet = Sheet.fromDrawingClient(shape.m_dg.getClient());
		m_font = new FontFormat(new PaletteContext()
		{
			public ColorPalette getPalette()
			{
				return shape.m_dg.m_dgg.m_client.getPalette();
			}
		});
		m_font.init();
		RichText text = shape.m_ct.getMFText();
		// A shape with no sheet takes a new CellFont as its base font.
		CellFont base = sheet == null ? new CellFont() : sheet.m_book.getDefaultFont();
		if (endIndex < 0)
			m_font.set(base, text.getTextRuns());
		else
			m_font.set(base, text.getTextRuns(), startIndex, endIndex);
		// Only a top-level shape has an anchor of its own. Inside a group it stays null, and get
		// leaves the place alone.
		m_anchor = shape.isTopLevel() ? shape.getAPI().getShapeAnchor() : null;
		m_placement = m_anchor == null ? null : m_anchor.getPlacementStyle();
		m_nStart = startIndex;
		m_nEnd = endIndex;
		CellAlign.EHorizontal h = text.getHorizontalAlignment();
		CellAlign.EVertical v = text.getVerticalAlignment();
		m_align.m_eHorizontal = h == null ? AlignmentValues.eHorizontalLeft : h;
		m_align.m_eVertical = v == null ? AlignmentValues.eVerticalTop : v;
	}

	/** Writes the loaded format back: the defined font properties to the characters it was loaded from. */
	public void get(ShapeBase shape)
	{
		RichText text = shape.m_ct.getMFText();
		String s = text.getText();
		Sheet sheet = Sheet.fromDrawingClient(shape.m_dg.getClient());
		CellFont base = sheet == null ? new CellFont() : sheet.m_book.getDefaultFont();
		RichTextRuns runs = text.getTextRuns();
		// The end is inclusive. The whole text runs from 0 to the last character: "abcd" gives 0
		// to 3, and an empty text gives 0 to 0.
		int start = m_nEnd < 0 ? 0 : m_nStart, end = m_nEnd < 0 ? Math.max(0, s.length() - 1) : m_nEnd;
		// the run starts, with the range's ends as starts of their own
		ArrayList<Integer> starts = new ArrayList<Integer>();
		ArrayList<CellFont> fonts = new ArrayList<CellFont>();
		int n = runs == null ? 0 : runs.getNumFonts();
		// At least one pass is made, so an empty text still gets one run.
		for (int pos = 0; pos < Math.max(1, s.length()); pos++)
		{
			// With no runs, every position takes the base font.
			CellFont f = n == 0 ? base : runs.getFont(runs.findFontForPos(pos));
			boolean in = pos >= start && pos <= end;
			// A run starts at 0, where the range begins, just past its end, and wherever the font
			// object changes. The range 1 to 2 of a one-font "abcd" gives starts 0, 1, 3.
			if (starts.isEmpty() || pos == start || pos == end + 1 || f != (n == 0 ? base : runs.getFont(runs.findFontForPos(pos - 1))))
			{
				starts.add(pos);
				// The range ends are run starts, so a run lies wholly inside or outside the range.
				// Copies keep the text's own fonts from being changed in place.
				CellFont copy = new CellFont(f);
				if (in)
					m_font.get(copy);
				fonts.add(copy);
			}
		}
		int[] at = new int[starts.size()];
		for (int i = 0; i < at.length; i++)
			at[i] = starts.get(i);
		// The characters stay the same; only the runs are rebuilt from the copies.
		text.setText(s, fonts.toArray(new CellFont[0]), at);
		text.setHorizontalAlignment(m_align.m_eHorizontal);
		text.setVerticalAlignment(m_align.m_eVertical);
		// only a changed placement style is written back, so the place does not move by rounding
		if (m_anchor != null && m_anchor.getPlacementStyle() != m_placement)
		{
			try
			{
				shape.getAPI().setShapeAnchor(m_anchor);
			}
			catch (CellException e)
			{
				// the place stays as it was when the anchor is refused
			}
		}
		shape.invalidate();
	}
}
