package R;

import java.util.Arrays;


/**
 * A sheet's page setup: margins, header and footer, paper, scale or fit to pages, what prints,
 * and the manual page breaks.
 */
public class PrintInfo {
	/** Manual page breaks before rows or columns, kept in order. */
	public static class Breaks {
		/** The rows (columns) a new page starts at, ascending, in the first count places of positions. */
		public int count;
		/**
		 * Places from count on are left over from earlier adds and removes and are not breaks;
		 * nothing here reads past count.
		 */
		public int[] positions = new int[0];

		public void add(int rc) {
			// find gives where rc is or belongs, which keeps the breaks ascending: adding 5 to 3,
			// 7, 10 gives place 1 and 3, 5, 7, 10.
			int i = find(rc);
			// A break already present is not added twice.
			if (i < count && positions[i] == rc)
				return;
			if (count == positions.length)
				positions = Arrays.copyOf(positions, Math.max(4, count * 2));
			// Shifts the breaks from place i one to the right to open place i.
			System.arraycopy(positions, i, positions, i + 1, count - i);
			positions[i] = rc;
			count++;
		}

		public void remove(int rc) {
			int i = find(rc);
			if (i < count && positions[i] == rc) {
				// Closes the gap; the old last place keeps a stale value beyond count.
				System.arraycopy(positions, i + 1, positions, i, count - i - 1);
				count--;
			}
		}

		// The first break after rc, or -1 when there is none.
		public int getNextBreak(int rc) {
			// Searching from rc + 1 leaves out a break at rc itself: with breaks 3 and 7,
			// getNextBreak(3) is 7.
			int i = find(rc + 1);
			return i < count ? positions[i] : -1;
		}

		// the place of the first break at or after rc
		private int find(int rc) {
			// A linear scan that is right only while positions is ascending up to count; anything
			// writing the public fields must keep that.
			int i = 0;
			while (i < count && positions[i] < rc)
				i++;
			return i;
		}
	}

	/**
	 * The headers and footers of the first page and of even pages (when they differ from the
	 * others), and how they follow the sheet's scale and margins.
	 */
	public static class OOHeaderFooter {
		public String evenHeader = "", evenFooter = "", firstHeader = "", firstFooter = "";
		public boolean differentOddEven, differentFirst, scaleWithDoc = true, alignWithMargins = true;
	}

	private double m_topMargin = 1, m_bottomMargin = 1, m_leftMargin = 0.75, m_rightMargin = 0.75;
	private double m_headerMargin = 0.5, m_footerMargin = 0.5;
	private String m_header = "", m_footer = "";
	private short m_paperSize = 1;
	private int m_paperWidth, m_paperHeight;
	private int m_scale = 100, m_fitWidth = 1, m_fitHeight = 1, m_startPageNumber = 1;
	private boolean m_autoPageNumbering = true, m_fitToPage, m_hCenter, m_vCenter, m_landscape;
	private boolean m_leftToRight, m_noColor, m_showColHeading, m_showRowHeading, m_showGridLines;
	private final Breaks m_rowBreaks = new Breaks(), m_colBreaks = new Breaks();
	private String m_printArea = "", m_printTitles = "";
	private int m_hResolution, m_vResolution, m_copies = 1;
	private final OOHeaderFooter m_headerFooter = new OOHeaderFooter();

	/** Sets a section (0 left, 1 centre, 2 right) of the header text, keeping the others. */
	public void setHeader(int section, String text) {
		m_header = setSection(m_header, section, text);
	}

	/** Sets a section (0 left, 1 centre, 2 right) of the footer text, keeping the others. */
	public void setFooter(int section, String text) {
		m_footer = setSection(m_footer, section, text);
	}

	/**
	 * The text with one section replaced: a section follows its code &L, &C or &R (text before
	 * any code is centred); other codes, "&&" among them, stay within their section.
	 */
	static String setSection(String text, int section, String value) {
		StringBuilder[] parts = { new StringBuilder(), new StringBuilder(), new StringBuilder() };
		int cur = 1;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// k is 0, 1 or 2 when ch starts a section code; a lower-case &l and a & at the very
			// end are no codes.
			int k = ch == '&' && i + 1 < text.length() ? "LCR".indexOf(text.charAt(i + 1)) : -1;
			// A repeated code joins its texts: in "&Ca&Cb" the centre becomes "ab".
			if (k >= 0)
				cur = k;
			else {
				parts[cur].append(ch);
				// Another code keeps its two characters together, so in "&&L" the L is plain text,
				// not a section code.
				if (ch == '&' && i + 1 < text.length())
					parts[cur].append(text.charAt(i + 1));
			}
			// Skips the character after &, already used as a code or copied with it.
			if (ch == '&')
				i++;
		}
		// section must be 0 to 2, else this throws ArrayIndexOutOfBoundsException.
		parts[section].setLength(0);
		parts[section].append(value);
		StringBuilder out = new StringBuilder();
		// Sections are written back in left, centre, right order, uncoded text behind &C, and
		// empty ones are left out, so an empty value removes its section. Example: "&LLeft&CMid"
		// with section 2 set to "Page &P" gives "&LLeft&CMid&RPage &P".
		for (int k = 0; k < 3; k++)
			if (parts[k].length() > 0)
				out.append('&').append("LCR".charAt(k)).append(parts[k]);
		return out.toString();
	}

	/**
	 * The text of one section (0 left, 1 centre, 2 right) of a header or footer, its other
	 * codes kept; as in setSection, text before any &L, &C or &R is centred.
	 */
	static String getSection(String text, int section) {
		StringBuilder sb = new StringBuilder();
		// A section outside 0 to 2 never matches cur and gives an empty string.
		int cur = 1;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int k = ch == '&' && i + 1 < text.length() ? "LCR".indexOf(text.charAt(i + 1)) : -1;
			if (k >= 0)
				cur = k;
			else if (cur == section) {
				sb.append(ch);
				if (ch == '&' && i + 1 < text.length())
					sb.append(text.charAt(i + 1));
			}
			if (ch == '&')
				i++;
		}
		return sb.toString();
	}

	public OOHeaderFooter getHeaderFooter() { return m_headerFooter; }
	public String getPrintArea() { return m_printArea; }
	public void setPrintArea(String area) { m_printArea = area; }
	public String getPrintTitles() { return m_printTitles; }
	public void setPrintTitles(String titles) { m_printTitles = titles; }
	/** The printer's resolution across and down, in dots per inch; 0 when not known. */
	public int getHorizontalResolution() { return m_hResolution; }
	public int getVerticalResolution() { return m_vResolution; }
	public void setResolution(int h, int v) { m_hResolution = h; m_vResolution = v; }
	public int getCopies() { return m_copies; }
	public void setCopies(int copies) { m_copies = copies; }

	public double getTopMargin() { return m_topMargin; }
	public double getBottomMargin() { return m_bottomMargin; }
	public double getLeftMargin() { return m_leftMargin; }
	public double getRightMargin() { return m_rightMargin; }
	public double getHeaderMargin() { return m_headerMargin; }
	public double getFooterMargin() { return m_footerMargin; }
	public void setTopMargin(double v) { m_topMargin = v; }
	public void setBottomMargin(double v) { m_bottomMargin = v; }
	public void setLeftMargin(double v) { m_leftMargin = v; }
	public void setRightMargin(double v) { m_rightMargin = v; }
	public void setHeaderMargin(double v) { m_headerMargin = v; }
	public void setFooterMargin(double v) { m_footerMargin = v; }
	public String getHeader() { return m_header; }
	public String getFooter() { return m_footer; }
	public void setHeader(String text) { m_header = text; }
	public void setFooter(String text) { m_footer = text; }
	public short getPaperSize() { return m_paperSize; }
	public void setPaperSize(short size) { m_paperSize = size; }
	// A paper of its own size, in twips.
	public void setPaperSize(int width, int height) { m_paperSize = 0; m_paperWidth = width; m_paperHeight = height; }
	public int getScale() { return m_scale; }
	public void setScale(int percent) { m_scale = percent; }
	public int getFitWidth() { return m_fitWidth; }
	public int getFitHeight() { return m_fitHeight; }
	public void setFitWidth(int pages) { m_fitWidth = pages; }
	public void setFitHeight(int pages) { m_fitHeight = pages; }
	public boolean isFitToPage() { return m_fitToPage; }
	public void setFitToPage(boolean b) { m_fitToPage = b; }
	public int getStartPageNumber() { return m_startPageNumber; }
	public void setStartPageNumber(int p) { m_startPageNumber = p; }
	public boolean isAutoPageNumbering() { return m_autoPageNumbering; }
	public void setAutoPageNumbering(boolean b) { m_autoPageNumbering = b; }
	public boolean isHCenter() { return m_hCenter; }
	public void setHCenter(boolean b) { m_hCenter = b; }
	public boolean isVCenter() { return m_vCenter; }
	public void setVCenter(boolean b) { m_vCenter = b; }
	public boolean isLandscape() { return m_landscape; }
	public void setLandscape(boolean b) { m_landscape = b; }
	public boolean isLeftToRight() { return m_leftToRight; }
	public void setLeftToRight(boolean b) { m_leftToRight = b; }
	public boolean isNoColor() { return m_noColor; }
	public void setNoColor(boolean b) { m_noColor = b; }
	public boolean isShowColHeading() { return m_showColHeading; }
	public void setShowColHeading(boolean b) { m_showColHeading = b; }
	public boolean isShowRowHeading() { return m_showRowHeading; }
	public void setShowRowHeading(boolean b) { m_showRowHeading = b; }
	public boolean isShowGridLines() { return m_showGridLines; }
	public void setShowGridLines(boolean b) { m_showGridLines = b; }
	public Breaks getRowBreaks() { return m_rowBreaks; }
	public Breaks getColBreaks() { return m_colBreaks; }
}
