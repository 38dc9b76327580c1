/*
 * Collects the style and color of every cell edge into a grid of vertical and horizontal border
 * segments, then paints them and works out how borders meet at each joint. Callers size the grid
 * with allocBorders and fill it through set, setX, setY, initX or initY, which also record pixel
 * positions; they may turn default borders into none with clearDefaultX/Y, then call paint for a
 * visible cell range. paint merges runs of matching segments down each column and along each row.
 * It hands each run to a pen-based painter when the DrawContext is printing, and to a pattern-fill
 * painter otherwise. Those painters compare priority (from style) and weight (from color intensity
 * through the palette that paint stores) against the neighbouring borders to choose whether each
 * end overlaps or yields at a joint; style 6 is drawn as two strokes with its own corner rules.
 */
package app.graphics;

public class BorderGrid {
	/**
	 * Palette passed to the latest paint call; getBorderWeight reads it, so the painters only work
	 * after paint has set it.
	 */
	private ColorPalette palette;
	
	/**
	 * Pixel position of each vertical border line, indexed by column; the horizontal scan uses it
	 * for run ends and the vertical scan derives each run's x from it.
	 */
	public int m_borderPosX[];
	/**
	 * Pixel position of each horizontal border line, indexed by row; both scans use it for the y
	 * of horizontal runs and the ends of vertical runs.
	 */
	public int m_borderPosY[];
	/**
	 * Vertical edge styles, indexed [row][col]: entry col is the left edge of cell (col,row) and
	 * entry col+1 is its right edge, so rows need one more slot than the last cell column used.
	 */
	public byte m_borderStylesX[][];
	/**
	 * Palette index of each vertical edge, parallel to m_borderStylesX; setX writes it only
	 * together with the style.
	 */
	public byte m_borderColorsX[][];
	/**
	 * Horizontal edge styles, indexed [row][col]: row is the top edge of cell (col,row) and row+1
	 * its bottom edge.
	 */
	public byte m_borderStylesY[][];
	public byte m_borderColorsY[][];
	/**
	 * Pixel size of one half point, cached by paint from the DrawContext; every painter uses it as
	 * the unit for line thickness and joint offsets.
	 */
	private int halfPointPixelsX;
	private int halfPointPixelsY;

	/**
	 * Grows the grid so it holds at least nRows rows and nColumns columns; it never shrinks, so a
	 * smaller request leaves the larger arrays in place.
	 */
	public void allocBorders(int nColumns, int nRows) {
		// Current row capacity, read from m_borderPosY, which allocBorders always reallocates
		// together with the four row-of-arrays fields.
		int nTotalRows = ((m_borderPosY != null) ? m_borderPosY.length : 0);

		// Only when more rows are needed are the outer arrays replaced; the copied entries are the
		// same inner row arrays, so existing rows keep their data.
		if( nTotalRows < nRows ) {
			if( nTotalRows < nRows ) {
				byte _borderColorsX[][] = new byte[nRows][];
				byte _borderStylesX[][] = new byte[nRows][];
				byte _borderColorsY[][] = new byte[nRows][];
				byte _borderStylesY[][] = new byte[nRows][];
				int _borderPosY[] = new int[nRows];

				if( nTotalRows > 0 ) {
					// Keep the rows allocated so far
					System.arraycopy(m_borderColorsX, 0, _borderColorsX, 0, nTotalRows);
					System.arraycopy(m_borderStylesX, 0, _borderStylesX, 0, nTotalRows);
					System.arraycopy(m_borderColorsY, 0, _borderColorsY, 0, nTotalRows);
					System.arraycopy(m_borderStylesY, 0, _borderStylesY, 0, nTotalRows);
				}

				m_borderColorsX = _borderColorsX;
				m_borderStylesX = _borderStylesX;
				m_borderColorsY = _borderColorsY;
				m_borderStylesY = _borderStylesY;
		
				m_borderPosY = _borderPosY;
			}
		}
		// Column positions are reallocated as a fresh zeroed array whenever they are too short, so
		// earlier column positions are dropped in that case.
		if ((m_borderPosX == null) || (m_borderPosX.length < nColumns)) {  m_borderPosX = new int[nColumns]; }		

		// Each row among the first nRows that is null (newly added) or too narrow gets four fresh
		// zero-filled arrays. Only m_borderStylesY[i] is checked, so the four row arrays are
		// assumed to share one length, and a widened row loses its earlier styles and colors.
		for( int i = 0; i < nRows; i++ ) {
			if( (m_borderStylesY[i] == null) || (m_borderStylesY[i].length < nColumns) ) {
				m_borderColorsX[i] = new byte[nColumns];
				m_borderStylesX[i] = new byte[nColumns];
				m_borderColorsY[i] = new byte[nColumns];
				m_borderStylesY[i] = new byte[nColumns];
			}
		}
	}
	
	/**
	 * Records the four edges of one cell: left and top at (col,row), right at column col+1 and
	 * bottom at row row+1. The grid must already reach col+1 and row+1, and an edge shared with a
	 * neighbour keeps whichever style wins in setX/setY.
	 */
	public void set( int col, int row, CellBorder cellBorders ) {
		setX(col, row, cellBorders.m_nLeftStyle, cellBorders.m_nLeftColor);
		setY(col, row, cellBorders.m_nTopStyle, cellBorders.m_nTopColor);
		setX(col + 1, row, cellBorders.m_nRightStyle, cellBorders.m_nRightColor);
		setY(col, row + 1, cellBorders.m_nBottomStyle, cellBorders.m_nBottomColor);
	}
	
	/**
	 * Writes a vertical edge only if the new style has a strictly higher priority than the stored
	 * one. For example, if style 1 (priority 3) is stored and style 5 (priority 6) arrives, 5
	 * replaces it; if 5 is stored first, a later 1 is ignored, so the result does not depend on
	 * order.
	 */
	public void setX(int col, int row, byte nStyle, ColorRef nColor) {
		int nExistingCellStyle = m_borderStylesX[row][col];
		// Equal priority keeps the first style and its color, and a zeroed slot has priority 0, so
		// style 0 is never written over an empty slot while any style with priority 1 or more is.
		if (priority(nStyle) > priority(nExistingCellStyle)) {
			m_borderStylesX[row][col] = nStyle;
			m_borderColorsX[row][col] = nColor.getIndex();
		}
	}
	
	/**
	 * Same rule as setX, applied to the horizontal edge above cell (col,row).
	 */
	public void setY(int col, int row, byte nStyle, ColorRef nColor) {
		int nExistingCellStyle = m_borderStylesY[row][col];
		if (priority(nStyle) > priority(nExistingCellStyle)) {
			m_borderStylesY[row][col] = nStyle;
			m_borderColorsY[row][col] = nColor.getIndex();
		}
	}
	
	/**
	 * Turns a default (-1) vertical edge into CellBorder.eNone and leaves every other style, and
	 * the color, untouched.
	 */
	public void clearDefaultX(int col, int row) {
		if( m_borderStylesX[row][col] == -1 ) { m_borderStylesX[row][col] = CellBorder.eNone; }
	}
	
	/**
	 * Same reset as clearDefaultX, applied to a horizontal edge.
	 */
	public void clearDefaultY(int col, int row) {
		if( m_borderStylesY[row][col] == -1 ) { m_borderStylesY[row][col] = CellBorder.eNone; }
	}
	
	/**
	 * Draws borders for columns nCurLeftColumn..nCurRight and rows nCurTopRow..nCurBottom.
	 * Precondition: each inner scan starts one past its first index and stops only on reaching the
	 * last, so nCurBottom must exceed nCurTopRow and nCurRight must exceed nCurLeftColumn, with
	 * the grid reaching row nCurBottom and column nCurRight.
	 */
	public void paint( DrawContext dc, ColorPalette palette, int nCurLeftColumn,
		 int nCurTopRow, int nCurRight, int nCurBottom ) {
		
		// Kept in a field because getBorderWeight, called from all four painters, needs it and is
		// not given it as a parameter.
		this.palette = palette;		
		
		halfPointPixelsX = dc.getPixelsPerHalfPointX();
		halfPointPixelsY = dc.getPixelsPerHalfPointY();
		
		int nTopCellStyle, nTopCellColor;
		int nLowCellStyle, nLowCellColor;
		int nRightCellBlockStyle, nRightCellBlockColor;
		int nPrevRight;
		int nPrevCellBlockStyle, nPrevCellBlockColor;
		int nBorderStartPosition;

		// Draw all the vertical border sections, column by column
		// ------------------------------------------------------------------------------------
		for( int i = nCurLeftColumn; i <= nCurRight; i++ ) { 
			// When the range starts at row 0 there is no segment above, so eNone is used; the
			// color is read only when the style is not eNone, which also stops the row -1 read.
			nTopCellStyle = ((nCurTopRow <= 0) ? CellBorder.eNone : m_borderStylesX[nCurTopRow - 1][i]);
			nTopCellColor = ((nTopCellStyle == CellBorder.eNone) ? 0 : m_borderColorsX[nCurTopRow - 1][i]);
			// Horizontal edges meeting the top of this vertical line: index i-1 is the edge of the
			// cell to its left, index i the edge of the cell to its right.
			nRightCellBlockStyle = ((i <= 0) ? CellBorder.eNone : m_borderStylesY[nCurTopRow][i - 1]);
			nRightCellBlockColor = ((nRightCellBlockStyle == CellBorder.eNone) ? 0 : m_borderColorsY[nCurTopRow][i - 1]);
			nPrevCellBlockStyle = m_borderStylesY[nCurTopRow][i];
			nPrevCellBlockColor = m_borderColorsY[nCurTopRow][i];
			int nCurrentCellBlockStyle = m_borderStylesX[nCurTopRow][i];
			int nCurrentCellBlockColor = m_borderColorsX[nCurTopRow][i];
	
			// A run starts one pixel past the horizontal border line it begins at, so the joint
			// itself is left to the end-adjustment rules.
			nBorderStartPosition = m_borderPosY[nCurTopRow] + 1;
			// The stroke's x is the column line moved back by one half point, plus one pixel, so
			// thick styles drawn from x - patW straddle the line.
			nPrevRight = m_borderPosX[i] - halfPointPixelsX + 1;
			// Walks down the column; segments below that match the current run's style and color
			// just extend it, and drawing happens only when the run changes or row nCurBottom is
			// reached.
			for( int j = nCurTopRow+1; ; j++ ) { 
				nLowCellStyle = m_borderStylesX[j][i];
				nLowCellColor = m_borderColorsX[j][i];

				// At j == nCurBottom the row read is the one below the range, so the grid must
				// hold row nCurBottom even though no cell in it is drawn.
				if( (j == nCurBottom) || (nCurrentCellBlockStyle != nLowCellStyle) || (nCurrentCellBlockColor != nLowCellColor) ) {
					// Horizontal borders meeting the end of this section
					int nEndLeftCellStyle = ((i <= 0) ? CellBorder.eNone : m_borderStylesY[j][i - 1]);
					int nEndLeftCellColor = ((nEndLeftCellStyle == CellBorder.eNone) ? 0 : m_borderColorsY[j][i - 1]);
					int nEndRightCellStyle = m_borderStylesY[j][i];
					int nEndRightCellColor = m_borderColorsY[j][i];
					// The run ends on the border line of row j, which is included here while the
					// start was one pixel past its line.
					int nBorderEndPosition = m_borderPosY[j];
	
					// Draw the relevant section of borders
					// --------------------------------------------------------------------------------
					if( nCurrentCellBlockStyle != CellBorder.eNone ) {
						// The painters take the neighbours in this order: the run, the segment
						// above, the horizontal edges at the start (left, then right), the segment
						// below, then the horizontal edges at the end (left, then right). The
						// callee parameter names differ from the names used here.
						if( dc.isPrinting() ) {
							paintVerticalLine(dc, nPrevRight, nBorderStartPosition, nBorderEndPosition,
								nCurrentCellBlockStyle, nCurrentCellBlockColor, nTopCellStyle, nTopCellColor,
								nRightCellBlockStyle, nRightCellBlockColor, nPrevCellBlockStyle, nPrevCellBlockColor,
								nLowCellStyle, nLowCellColor, nEndLeftCellStyle, nEndLeftCellColor,
								nEndRightCellStyle, nEndRightCellColor);
						} else {
							paintVerticalPattern(dc, nPrevRight, nBorderStartPosition, nBorderEndPosition,
								nCurrentCellBlockStyle, nCurrentCellBlockColor, nTopCellStyle, nTopCellColor,
								nRightCellBlockStyle, nRightCellBlockColor, nPrevCellBlockStyle, nPrevCellBlockColor,
								nLowCellStyle, nLowCellColor, nEndLeftCellStyle, nEndLeftCellColor,
								nEndRightCellStyle, nEndRightCellColor);
						}
					}

					// Have we finished with the scan of this line?
					// --------------------------------------------------------------------------------
					if( j == nCurBottom ) { break; }
	
					// Prepare the values to scan next section of the line
					// --------------------------------------------------------------------------------
					nBorderStartPosition = nBorderEndPosition + 1;
					// Moving to the next run: the finished run becomes the segment above, the end
					// joint's horizontal edges become the start joint's, and the segment just read
					// below becomes the new run.
					nTopCellStyle = nCurrentCellBlockStyle;
					nTopCellColor = nCurrentCellBlockColor;
					nRightCellBlockStyle = nEndLeftCellStyle;
					nRightCellBlockColor = nEndLeftCellColor;
					nPrevCellBlockStyle = nEndRightCellStyle;
					nPrevCellBlockColor = nEndRightCellColor;
					nCurrentCellBlockStyle = nLowCellStyle;
					nCurrentCellBlockColor = nLowCellColor;
				}
			}
		}

		// Draw all the horizontal border sections, row by row
		// ------------------------------------------------------------------------------------
		for( int j = nCurTopRow; j <= nCurBottom; j++ ) { 

			byte bordStyleX[] = m_borderStylesX[j];
			byte bordColorX[] = m_borderColorsX[j];
			byte bordStyleY[] = m_borderStylesY[j];
			byte bordColorY[] = m_borderColorsY[j];
	
			// Initial neighbours for the first run of row j: the horizontal segment left of the
			// range (none at column 0), and the vertical edges above and below its start point.
			nLowCellStyle = ((nCurLeftColumn <= 0) ? CellBorder.eNone : m_borderStylesY[j][nCurLeftColumn - 1]);
			nLowCellColor = ((nLowCellStyle == CellBorder.eNone) ? 0 : m_borderColorsY[j][nCurLeftColumn - 1]);
			nTopCellStyle = ((j <= 0) ? CellBorder.eNone : m_borderStylesX[j - 1][nCurLeftColumn]);
			nTopCellColor = ((nTopCellStyle == CellBorder.eNone) ? 0 : m_borderColorsX[j - 1][nCurLeftColumn]);
			nRightCellBlockStyle = m_borderStylesX[j][nCurLeftColumn];
			nRightCellBlockColor = m_borderColorsX[j][nCurLeftColumn];
			nPrevCellBlockStyle = m_borderStylesY[j][nCurLeftColumn];
			nPrevCellBlockColor = m_borderColorsY[j][nCurLeftColumn];
	
			// Same half-point centring as the vertical scan, applied to the row line's y.
			int y = m_borderPosY[j] - halfPointPixelsY + 1;
			nBorderStartPosition = m_borderPosX[nCurLeftColumn] + 1;
			// Walks right along the row; the segment at column i is the next one, and a run is
			// drawn when it ends at column i.
			for( int i = nCurLeftColumn + 1; ; i++ ) {
	
				int nCurrentCellBlockStyle = m_borderStylesY[j][i];
				int nCurrentCellBlockColor = m_borderColorsY[j][i];
				int nNextTopCellStyle = ((j <= 0) ? CellBorder.eNone : m_borderStylesX[j - 1][i]);
				int nNextTopCellColor = ((nNextTopCellStyle == CellBorder.eNone) ? 0 : m_borderColorsX[j - 1][i]);
				int nPrevCell2BlockStyle = m_borderStylesX[j][i];
				int nPrevCell2BlockColor = m_borderColorsX[j][i];
				// A run continues through column line i only when the next segment and both
				// vertical edges crossing there all match its style and color. A style 6 run is
				// always cut at every column so each double segment gets its own corners.
				if( ( i == nCurRight) || (nPrevCellBlockStyle != nCurrentCellBlockStyle) ||
					(nPrevCellBlockColor != nCurrentCellBlockColor) || (nPrevCellBlockStyle != nNextTopCellStyle) ||
					(nPrevCellBlockColor != nNextTopCellColor) || (nPrevCellBlockStyle != nPrevCell2BlockStyle)
					|| (nPrevCellBlockColor != nPrevCell2BlockColor) ||
					isDoubleStyle(nPrevCellBlockStyle)) {
					// The run ends on column line i, inclusive, just as the vertical runs end on
					// their row line.
					int nBorderEndPosition = m_borderPosX[i];
	
					// Draw the relevant section of borders
					// --------------------------------------
					if( nPrevCellBlockStyle != CellBorder.eNone ) {
						if( dc.isPrinting() ) {
							// In order the painters get: the run, the horizontal segment before
							// it, the vertical edges above and below the start, the next
							// horizontal segment, then the vertical edges above and below the end.
							paintHorizontalLine(dc, y, nBorderStartPosition, nBorderEndPosition,
								nPrevCellBlockStyle, nPrevCellBlockColor, nLowCellStyle, nLowCellColor,
								nTopCellStyle, nTopCellColor, nRightCellBlockStyle, nRightCellBlockColor,
								nCurrentCellBlockStyle, nCurrentCellBlockColor, nNextTopCellStyle, nNextTopCellColor,
								nPrevCell2BlockStyle, nPrevCell2BlockColor);
						} else {
							paintHorizontalPattern(dc, y, nBorderStartPosition, nBorderEndPosition,
								nPrevCellBlockStyle, nPrevCellBlockColor, nLowCellStyle, nLowCellColor,
								nTopCellStyle, nTopCellColor, nRightCellBlockStyle, nRightCellBlockColor,
								nCurrentCellBlockStyle, nCurrentCellBlockColor, nNextTopCellStyle, nNextTopCellColor,
								nPrevCell2BlockStyle, nPrevCell2BlockColor);
						}
					}
	
					// Have we finished with the scan of this line?
					// ----------------------------------------------------------------------------------
					if( i == nCurRight ) { break; }
	
					// Prepare the values to scan next section of the line
					// --------------------------------------------------------------------------------
					nBorderStartPosition = nBorderEndPosition + 1;
					// The finished run becomes the previous segment, the end verticals become the
					// start verticals, and the next segment becomes the run.
					nLowCellStyle = nPrevCellBlockStyle;
					nLowCellColor = nPrevCellBlockColor;
					nTopCellStyle = nNextTopCellStyle;
					nTopCellColor = nNextTopCellColor;
					nRightCellBlockStyle = nPrevCell2BlockStyle;
					nRightCellBlockColor = nPrevCell2BlockColor;
					nPrevCellBlockStyle = nCurrentCellBlockStyle;
					nPrevCellBlockColor = nCurrentCellBlockColor;
				}
			}
		}
	}
	
	/**
	 * Style 6 is drawn as two separate strokes and has its own corner rules in every painter.
	 */
	private final static boolean isDoubleStyle(int nStyle) { return(nStyle == 6); }
	/**
	 * Delegates to CellBorder; the double-style corner code uses it to decide whether a crossing
	 * border needs special treatment.
	 */
	private final static boolean isWide(int nStyle) { return CellBorder.isWide(nStyle); }
	/**
	 * Styles 5 and 6 reach one half point past the line on the far side, so a yielding run steps
	 * back from a joint by that much more.
	 */
	private final static boolean isThickStyle(int nStyle) {
		return ((nStyle == 5) || (nStyle == 6));
	}
	/**
	 * Styles that also extend one half point before the line, as the pattern painters draw them
	 * from y - patH or x - patW; a run that overlaps such a joint extends one more half point.
	 */
	private final static boolean isOffsetStyle(int nStyle) {
		return ((nStyle == 2) || (nStyle == 5) || (nStyle == 6) ||
			(nStyle == 8) ||	(nStyle == 10) ||	(nStyle == 12));
	}
	
	/**
	 * Marks column x as a vertical edge of the given style and color for every row from y to iEnd
	 * inclusive, and sets that column's pixel position. Nothing at all is written when y > iEnd.
	 * Narrowing to byte keeps the low 8 bits, so a color index of 200 is stored as -56.
	 */
	public void initY(int x, int y, int iEnd, int borderPosition, short nStyle, int iColorIndex) {
		for(; y <= iEnd; y++) {
			m_borderPosX[x] = borderPosition;
			m_borderStylesX[y][x] = (byte) nStyle;
			m_borderColorsX[y][x] = (byte) iColorIndex;
		}
	}
	
	/**
	 * Horizontal counterpart of initY: fills row y's top edges for columns x to iEnd and sets that
	 * row's pixel position.
	 */
	public void initX(int y, int x, int iEnd, int borderPosition, short nStyle, int iColorIndex) {
		for(; x <= iEnd; x++) {
			m_borderPosY[y] = borderPosition;
			m_borderStylesY[y][x] = (byte) nStyle;
			m_borderColorsY[y][x] = (byte) iColorIndex;
		}
	}	

	/**
	 * Screen painter for one horizontal run at line y. Parameters, in order: the run, the
	 * horizontal segment before it, the verticals above and below the start, the next horizontal
	 * segment, and the verticals above and below the end. Parameter names follow a different
	 * scheme from the caller's.
	 */
	private void paintHorizontalPattern( DrawContext dc, int y, int nBorderStartPosition, int nBorderEndPosition,
		int nLowCellStyle, int nLowCellColor, int nTopCellStyle, int nTopCellColor,
		int nRightCellBlockStyle, int nRightCellBlockColor, int nPrevCell2BlockStyle, int nPrevCell2BlockColor,
		int nPrevCellBlockStyle, int nPrevCellBlockColor, int nCurrentCellBlockStyle, int nCurrentCellBlockColor,
		int nLowRightCellStyle, int nLowRightCellColor) {

		// Set up the fill pattern for the style; stop if the color index is 1
		if( !setupFillPattern(dc, nLowCellStyle, nLowCellColor, false) ) { return; }

		// Horizontal extents are adjusted in half-point widths and stroke heights in half-point
		// heights.
		int patW = halfPointPixelsX;
		int patH = halfPointPixelsY;

		// Weights of this border and of the borders meeting its ends
		// ------------------------------------------------------------------------------------------------
		int nMasterWeight = getBorderWeight(nLowCellStyle, nLowCellColor);

		// Weights of the six neighbours at both ends, each compared against the run's own weight
		// when deciding who covers a joint.
		int nTopLeftCellWeight = getBorderWeight(nTopCellStyle, nTopCellColor);
		int nTopRightCellWeight = getBorderWeight(nRightCellBlockStyle, nRightCellBlockColor);
		int nPrevCell2BlockWeight = getBorderWeight(nPrevCell2BlockStyle, nPrevCell2BlockColor);
		int nPrevCellBlockWeight = getBorderWeight(nPrevCellBlockStyle, nPrevCellBlockColor);
		int nLowLeftCellWeight = getBorderWeight(nCurrentCellBlockStyle, nCurrentCellBlockColor);
		int nLowRightCellWeight = getBorderWeight(nLowRightCellStyle, nLowRightCellColor);
		
		int nMasterPriority, nTopLeftPriority, nPrevCellBlockPriority;
		// Priorities are needed only for the horizontal neighbours; the crossing verticals are
		// compared by double-ness and weight alone.
		nMasterPriority = priority(nLowCellStyle);
		nTopLeftPriority = priority(nTopCellStyle);
		nPrevCellBlockPriority = priority(nPrevCellBlockStyle);

		// A style 6 run is drawn as an upper band at y - patH and a lower band at y + patH, each
		// with its own start and end, and the gap between them is filled with color index 1.
		if( nLowCellStyle == 6 ) {
			int borderStartDblLeft = nBorderStartPosition;
			int borderStartDblCenter = nBorderStartPosition;
			int borderStartDblRight = nBorderStartPosition;
			int borderEndDblLeft = nBorderEndPosition;
			int borderEndDblCenter = nBorderEndPosition;
			int borderEndDblRight = nBorderEndPosition;

			// Start corners
			if( nTopCellStyle == 6 ) {
				// When the previous horizontal segment is also double, the upper band is fitted to
				// the vertical above and the lower band to the vertical below. For example, with
				// patW = 2, a start at 101, a non-double vertical above, and a run heavier than
				// the previous segment, the upper band starts at 101 - 4 = 97.
				if( nRightCellBlockStyle == 6 ) {
					if( nTopRightCellWeight > nMasterWeight ) { borderStartDblLeft += patW; }
				} else if( nMasterWeight > nTopLeftCellWeight ) {
					borderStartDblLeft -= patW * 2;
				} else {
					borderStartDblLeft += patW;
				}
				if( nPrevCell2BlockStyle == 6 ) {
					if( nPrevCell2BlockWeight > nMasterWeight ) { borderStartDblRight += patW; }
				} else if( nMasterWeight > nTopLeftCellWeight ) {
					borderStartDblRight -= patW * 2;
				} else {
					borderStartDblRight += patW;
				}
			} else if( isWide(nRightCellBlockStyle) || isWide(nPrevCell2BlockStyle) ) {
				// No double segment before the run but a crossing vertical at the start: with one
				// double vertical only the opposite band reaches past it; with none double, all
				// three bands step in one half point.
				boolean isLowDouble = isDoubleStyle(nRightCellBlockStyle);
				boolean isLowRightDouble = isDoubleStyle(nPrevCell2BlockStyle);
				if( isLowDouble | isLowRightDouble ) {
					if (!isLowDouble) {
						borderStartDblLeft -= patW;
						if( nMasterWeight > nPrevCell2BlockWeight ) { borderStartDblLeft -= patW; }
					} else if (!isLowRightDouble) {
						borderStartDblRight -= patW;
						if( nMasterWeight > nTopRightCellWeight ) { borderStartDblRight -= patW; }
					} else {
						if( nMasterWeight < nTopRightCellWeight ) { borderStartDblLeft += patW; }
						if( nMasterWeight < nPrevCell2BlockWeight ) { borderStartDblRight += patW; }
					}
				} else {
					borderStartDblLeft += patW;
					borderStartDblRight += patW;
					borderStartDblCenter += patW;
				}
			}

			// End corners
			if( nPrevCellBlockStyle == 6 ) {
				// With a double next segment, each band ends where it meets the matching double
				// vertical, pulling back further when that vertical is heavier, or reaching past
				// one half point when the run is at least as heavy as the next segment.
				if( nCurrentCellBlockStyle == 6 ) {
					borderEndDblLeft -= patW;
					if( nLowLeftCellWeight > nMasterWeight ) { borderEndDblLeft -= patW; }
				} else if( nMasterWeight >= nPrevCellBlockWeight ) {
					borderEndDblLeft += patW;
				} else {
					borderEndDblLeft -= patW * 2;
				}
				if( nLowRightCellStyle == 6 ) {
					borderEndDblRight -= patW;
					if( nLowRightCellWeight > nMasterWeight ) { borderEndDblRight -= patW; }
				} else if( nMasterWeight >= nPrevCellBlockWeight ) {
					borderEndDblRight += patW;
				} else {
					borderEndDblRight -= patW * 2;
				}
			} else if( !isWide(nCurrentCellBlockStyle) && !isWide(nLowRightCellStyle) ) {
				// The OR is non-zero when either end vertical has any nonzero style, default -1
				// included, and then all three bands stop one half point short.
				if ( (nCurrentCellBlockStyle | nLowRightCellStyle) != 0 ) {
					borderEndDblLeft -= patW;
					borderEndDblRight -= patW;
					borderEndDblCenter -= patW;
				}
			} else {
				boolean isTopDouble = isDoubleStyle(nCurrentCellBlockStyle);
				boolean isTopRightDouble = isDoubleStyle(nLowRightCellStyle);
				if( isTopDouble | isTopRightDouble ) {
					if (!isTopDouble) {
						borderEndDblRight -= patW * 2;
						if( nMasterWeight > nLowRightCellWeight ) {
							borderEndDblLeft += patW;
							borderEndDblRight += patW;
						}
					} else if (!isTopRightDouble) {
						borderEndDblLeft -= patW * 2;
						if( nMasterWeight > nLowLeftCellWeight ) {
							borderEndDblLeft += patW;
							borderEndDblRight += patW;
						}
					} else {
						borderEndDblLeft -= patW;
						borderEndDblRight -= patW;
						if( nMasterWeight < nLowLeftCellWeight ) { borderEndDblLeft -= patW; }
						if( nMasterWeight < nLowRightCellWeight ) { borderEndDblRight -= patW; }
					}
				} else {
					borderEndDblLeft -= patW * 2;
					borderEndDblRight -= patW * 2;
					borderEndDblCenter -= patW * 2;
				}
			}
			
			// Widths are end - start + 1 because both ends are inclusive pixel positions.
			dc.patCopy(borderStartDblLeft, y - patH, borderEndDblLeft - borderStartDblLeft + 1, patH);
			dc.patCopy(borderStartDblRight, y + patH, borderEndDblRight - borderStartDblRight + 1, patH);
			dc.fillWithColor(borderStartDblCenter, y, borderEndDblCenter - borderStartDblCenter + 1, patH, 1);
			return;
		}

		// Calculate the start and end positions of this line
		// ----------------------------------------------------------------------------------------------------
		int borderStartLeft = nBorderStartPosition - patW;
		// Candidate ends: the Left values overlap the joint (one more half point if a crossing
		// vertical is offset), the Right values stop at or just beyond it (one more half point if
		// a crossing vertical is thick).
		if( isOffsetStyle(nRightCellBlockStyle) || isOffsetStyle(nPrevCell2BlockStyle) ) { borderStartLeft -= patW; }

		int borderStartRight = nBorderStartPosition;
		if( isThickStyle(nRightCellBlockStyle) || isThickStyle(nPrevCell2BlockStyle) ) { borderStartRight += patW; }

		int borderEndLeft = nBorderEndPosition - patW;
		if( isOffsetStyle(nCurrentCellBlockStyle) || isOffsetStyle(nLowRightCellStyle) ) { borderEndLeft -= patW; }

		int borderEndRight = nBorderEndPosition;
		if( isThickStyle(nCurrentCellBlockStyle) || isThickStyle(nLowRightCellStyle) ) { borderEndRight += patW; }

		// The run yields at the start (borderStartRight) if the previous segment has higher
		// priority, or equal priority and more weight, or if both start verticals are double, or
		// if a non-double start vertical is heavier; otherwise it extends left over the joint.
		int borderStartPosition =
			( (nTopLeftPriority > nMasterPriority) || ( (nTopLeftPriority == nMasterPriority) && (nTopLeftCellWeight > nMasterWeight) ) ||
			 (isDoubleStyle(nRightCellBlockStyle) && isDoubleStyle(nPrevCell2BlockStyle)) || (!isDoubleStyle(nRightCellBlockStyle) && (nTopRightCellWeight > nMasterWeight)) ||
			 (!isDoubleStyle(nPrevCell2BlockStyle) && (nPrevCell2BlockWeight > nMasterWeight)) )
			 ? borderStartRight : borderStartLeft;

		// The same test at the end picks borderEndLeft when a neighbour wins, so a yielding run
		// stops short of the joint and a winning run covers it.
		int borderEndPosition =
			((nPrevCellBlockPriority > nMasterPriority) || ((nPrevCellBlockPriority == nMasterPriority) &&
				(nPrevCellBlockWeight > nMasterWeight)) ||
			(isDoubleStyle(nCurrentCellBlockStyle) && isDoubleStyle(nLowRightCellStyle)) ||
			(!isDoubleStyle(nCurrentCellBlockStyle) && (nLowLeftCellWeight > nMasterWeight)) ||
			(!isDoubleStyle(nLowRightCellStyle) && (nLowRightCellWeight > nMasterWeight))) ?
			borderEndLeft : borderEndRight;

		// Draw the style
		// -------------------------------------------------------------------------------------------------------
		int borderWidth = borderEndPosition - borderStartPosition + 1;
		// Thickness by style: the plain group draws one half point from y, the offset group two
		// half points from y - patH, and style 5 three half points from y - patH. Styles not
		// listed draw nothing.
		switch( nLowCellStyle ) {
			case -1:
			case 1:
			case 3:
			case 4:
			case 9:
			case 11:
			case 13: {
				dc.patCopy(borderStartPosition, y, borderWidth, patH);
				break;
			}
	
			case 2:
			case 8:
			case 10:
			case 12: {
				dc.patCopy(borderStartPosition, y - patH, borderWidth, patH * 2);
				break;
			}
			case 5: {
				dc.patCopy(borderStartPosition, y - patH, borderWidth, patH * 3);
				break;
			}

			case 7: {
				// Style 7 is thinner than a half point: 1 pixel when patH is 2 or less, otherwise
				// patH / 2, so 3 gives 1 and 6 gives 3.
				dc.patCopy(borderStartPosition, y, borderWidth, (patH <= 2) ? 1 : (patH / 2));
				break;
			}

			default: break;
		}
	}	

	/**
	 * Printing counterpart of paintHorizontalPattern, with the same parameters and joint rules,
	 * but drawn with the pen from setupPen instead of pattern fills; pen width rather than band
	 * height gives thickness.
	 */
	private void paintHorizontalLine(DrawContext dc, int y, int nBorderStartPosition, int nBorderEndPosition,
		int nLowCellStyle, int nLowCellColor, int nTopCellStyle, int nTopCellColor,
		int nRightCellBlockStyle, int nRightCellBlockColor, int nPrevCell2BlockStyle, int nPrevCell2BlockColor,
		int nPrevCellBlockStyle, int nPrevCellBlockColor, int nCurrentCellBlockStyle, int nCurrentCellBlockColor,
		int nLowRightCellStyle, int nLowRightCellColor) {		

		// Set up the pen for the style; stop if the color index is 1
		if (!setupPen(dc, nLowCellStyle, nLowCellColor) ) { return; }

		int patW = halfPointPixelsX;
		int patH = halfPointPixelsY;

		// Weights of this border and of the borders meeting its ends
		// ------------------------------------------------------------------------------------------------
		int nMasterWeight = getBorderWeight(nLowCellStyle, nLowCellColor);

		int nTopLeftCellWeight = getBorderWeight(nTopCellStyle, nTopCellColor);
		int nTopRightCellWeight = getBorderWeight(nRightCellBlockStyle, nRightCellBlockColor);
		int nPrevCell2BlockWeight = getBorderWeight(nPrevCell2BlockStyle, nPrevCell2BlockColor);
		int nPrevCellBlockWeight = getBorderWeight(nPrevCellBlockStyle, nPrevCellBlockColor);
		int nLowLeftCellWeight = getBorderWeight(nCurrentCellBlockStyle, nCurrentCellBlockColor);
		int nLowRightCellWeight = getBorderWeight(nLowRightCellStyle, nLowRightCellColor);
		
		int nMasterPriority, nTopLeftPriority, nPrevCellBlockPriority;
		// linePriority gives the same ranking as priority, so ends at joints match the screen
		// version.
		nMasterPriority = linePriority(nLowCellStyle);
		nTopLeftPriority = linePriority(nTopCellStyle);
		nPrevCellBlockPriority = linePriority(nPrevCellBlockStyle);

		// Style 6 is printed as two pen lines at y - patH and y + patH with the same corner rules
		// as the pattern version, minus the centre band.
		if( nLowCellStyle == 6 ) {
			int borderStartDblLeft = nBorderStartPosition;
			int borderStartDblRight = nBorderStartPosition;
			int borderEndDblLeft = nBorderEndPosition;
			int borderEndDblRight = nBorderEndPosition;

			// Start corners
			if( nTopCellStyle == 6 ) {
				if( nRightCellBlockStyle == 6 ) {
					if( nTopRightCellWeight > nMasterWeight ) { borderStartDblLeft += patW; }
				} else if( nMasterWeight > nTopLeftCellWeight ) {
					borderStartDblLeft -= patW * 2;
				} else {
					borderStartDblLeft += patW;
				}
				if( nPrevCell2BlockStyle == 6 ) {
					if( nPrevCell2BlockWeight > nMasterWeight ) { borderStartDblRight += patW; }
				} else if( nMasterWeight > nTopLeftCellWeight ) {
					borderStartDblRight -= patW * 2;
				} else {
					borderStartDblRight += patW;
				}
			} else if( isWide(nRightCellBlockStyle) || isWide(nPrevCell2BlockStyle) ) {
				boolean isLowDouble = isDoubleStyle(nRightCellBlockStyle);
				boolean isLowRightDouble = isDoubleStyle(nPrevCell2BlockStyle);
				if( isLowDouble | isLowRightDouble ) {
					if (!isLowDouble) {
						borderStartDblLeft -= patW;
						if( nMasterWeight > nPrevCell2BlockWeight ) { borderStartDblLeft -= patW; }
					} else if (!isLowRightDouble) {
						borderStartDblRight -= patW;
						if( nMasterWeight > nTopRightCellWeight ) { borderStartDblRight -= patW; }
					} else {
						if( nMasterWeight < nTopRightCellWeight ) { borderStartDblLeft += patW; }
						if( nMasterWeight < nPrevCell2BlockWeight ) { borderStartDblRight += patW; }
					}
				} else {
					borderStartDblLeft += patW;
					borderStartDblRight += patW;
				}
			}

			// End corners
			if( nPrevCellBlockStyle == 6 ) {
				if( nCurrentCellBlockStyle == 6 ) {
					borderEndDblLeft -= patW;
					if( nLowLeftCellWeight > nMasterWeight ) { borderEndDblLeft -= patW; }
				} else if( nMasterWeight >= nPrevCellBlockWeight ) {
					borderEndDblLeft += patW;
				} else {
					borderEndDblLeft -= patW * 2;
				}
				if( nLowRightCellStyle == 6 ) {
					borderEndDblRight -= patW;
					if( nLowRightCellWeight > nMasterWeight ) { borderEndDblRight -= patW; }
				} else if( nMasterWeight >= nPrevCellBlockWeight ) {
					borderEndDblRight += patW;
				} else {
					borderEndDblRight -= patW * 2;
				}
			} else if( !isWide(nCurrentCellBlockStyle) && !isWide(nLowRightCellStyle) ) {
				if ( (nCurrentCellBlockStyle | nLowRightCellStyle) != 0 ) {
					borderEndDblLeft -= patW;
					borderEndDblRight -= patW;
				}
			} else {
				boolean isTopDouble = isDoubleStyle(nCurrentCellBlockStyle);
				boolean isTopRightDouble = isDoubleStyle(nLowRightCellStyle);
				if( isTopDouble | isTopRightDouble ) {
					if (!isTopDouble) {
						borderEndDblRight -= patW * 2;
						if( nMasterWeight > nLowRightCellWeight ) {
							borderEndDblLeft += patW;
							borderEndDblRight += patW;
						}
					} else if (!isTopRightDouble) {
						borderEndDblLeft -= patW * 2;
						if( nMasterWeight > nLowLeftCellWeight ) {
							borderEndDblLeft += patW;
							borderEndDblRight += patW;
						}
					} else {
						borderEndDblLeft -= patW;
						borderEndDblRight -= patW;
						if( nMasterWeight < nLowLeftCellWeight ) { borderEndDblLeft -= patW; }
						if( nMasterWeight < nLowRightCellWeight ) { borderEndDblRight -= patW; }
					}
				} else {
					borderEndDblLeft -= patW * 2;
					borderEndDblRight -= patW * 2;
				}
			}

			// There is no centre fill here; the gap between the two lines stays as it is.
			dc.line(borderStartDblLeft, y - patH, borderEndDblLeft, y - patH);
			dc.line(borderStartDblRight, y + patH, borderEndDblRight, y + patH);
			return;
		}

		// Calculate the start and end positions of this line
		// ----------------------------------------------------------------------------------------------------
		int borderStartLeft = nBorderStartPosition - patW;
		if( isOffsetStyle(nRightCellBlockStyle) || isOffsetStyle(nPrevCell2BlockStyle) ) { borderStartLeft -= patW; }

		int borderStartRight = nBorderStartPosition;
		if( isThickStyle(nRightCellBlockStyle) || isThickStyle(nPrevCell2BlockStyle) ) { borderStartRight += patW; }

		int borderEndLeft = nBorderEndPosition - patW;
		if( isOffsetStyle(nCurrentCellBlockStyle) || isOffsetStyle(nLowRightCellStyle) ) { borderEndLeft -= patW; }

		int borderEndRight = nBorderEndPosition;
		if( isThickStyle(nCurrentCellBlockStyle) || isThickStyle(nLowRightCellStyle) ) { borderEndRight += patW; }

		int borderStartPosition =
			( (nTopLeftPriority > nMasterPriority) || ( (nTopLeftPriority == nMasterPriority) && (nTopLeftCellWeight > nMasterWeight) ) ||
			 (isDoubleStyle(nRightCellBlockStyle) && isDoubleStyle(nPrevCell2BlockStyle)) || (!isDoubleStyle(nRightCellBlockStyle) && (nTopRightCellWeight > nMasterWeight)) ||
			 (!isDoubleStyle(nPrevCell2BlockStyle) && (nPrevCell2BlockWeight > nMasterWeight)) )
			 ? borderStartRight : borderStartLeft;

		int borderEndPosition =
			((nPrevCellBlockPriority > nMasterPriority) || ((nPrevCellBlockPriority == nMasterPriority) &&
				(nPrevCellBlockWeight > nMasterWeight)) ||
			(isDoubleStyle(nCurrentCellBlockStyle) && isDoubleStyle(nLowRightCellStyle)) ||
			(!isDoubleStyle(nCurrentCellBlockStyle) && (nLowLeftCellWeight > nMasterWeight)) ||
			(!isDoubleStyle(nLowRightCellStyle) && (nLowRightCellWeight > nMasterWeight))) ?
			borderEndLeft : borderEndRight;

		// Draw the style
		// -------------------------------------------------------------------------------------------------------
		dc.line( borderStartPosition, y, borderEndPosition, y );
	}
	
	/**
	 * Rank used when two borders compete for an edge or a joint: none and unknown 0, default -1 1,
	 * style 7 2, plain styles 3, offset styles 4, style 6 5, style 5 6; so style 5 outranks style
	 * 6 even though both are thick.
	 */
	private final static int priority(int nStyle) {
		switch (nStyle) {
			case -1: return(1);

			case 1: case 3: case 4:
			case 9: case 11: case 13:
				return(3);

			case 2: case 8:
			case 10: case 12:
				return(4);

			case 5: return (6);
			case 6: return (5);
			case 7: return(2);
		}

		return (0);
	}
	
	/**
	 * Same ranking as priority, applied by the pen-based painters.
	 */
	private final static int linePriority(int nStyle) {
		if (nStyle == -1) { return(1); }

		switch (nStyle) {
			case 1: case 3: case 4:
			case 9: case 11: case 13:
				return(3);

			case 2: case 8:
			case 10: case 12:
				return(4);

			case 5: return (6);
			case 6: return (5);
			case 7: return(2);
		}

		return (0);
	}
	
	/**
	 * Weight breaks ties between borders of equal rank: the negated relative intensity of the
	 * color, so a lower intensity gives a greater weight. Style 0 gets Integer.MIN_VALUE, which no
	 * weight can fall below, and the default style -1 gets -2^30.
	 */
	private final int getBorderWeight(int nStyle, int nColor) {
		
		if (nStyle > 0) {
			return(-palette.getRelativeIntensityFromIndex(nColor));
		} else {
			// Only style 0 takes the first branch; every negative style, including -1, gets
			// -1073741824.
			return (nStyle >= 0) ? Integer.MIN_VALUE : -1073741824;
		}
	}	

	/**
	 * Screen painter for one vertical run at column x. Parameters, in order: the run, the segment
	 * above, the horizontal edges at the start (left, then right), the segment below, then the
	 * horizontal edges at the end (left, then right). Only the run and its two vertical neighbours
	 * affect priority and weight here.
	 */
	private void paintVerticalPattern( DrawContext dc, int x, int nBorderStartPosition, int nBorderEndPosition,
		int nLowCellStyle, int nLowCellColor, int nLeftCellBlockStyle, int nLeftCellBlockColor,
		int nPrevLeftCellBlockStyle, int nPrevLeftCellBlockColor, int nTopCellStyle, int nTopCellColor,
		int nPrevCellBlockStyle, int nPrevCellBlockColor, int nCurrentCellBlockStyle, int nCurrentCellBlockColor,
		int nLowLeftCellStyle, int nLowLeftCellColor) {

		// Set up the fill pattern for the style; stop if the color index is 1
		if( !setupFillPattern(dc, nLowCellStyle, nLowCellColor, true) ) { return; }

		int patW = halfPointPixelsX;
		int patH = halfPointPixelsY;

		// Weights of this border and of the borders meeting its ends
		// ------------------------------------------------------------------------------------------------
		int nMasterWeight = getBorderWeight(nLowCellStyle, nLowCellColor);
		int nLeftCellBlockWeight = getBorderWeight(nLeftCellBlockStyle, nLeftCellBlockColor);
		int nPrevCellBlockWeight = getBorderWeight(nPrevCellBlockStyle, nPrevCellBlockColor);

		int nMasterPriority, nLeftCellBlockPriority, nPrevCellBlockPriority;
		// A run wins a joint when it has higher priority, or equal-or-higher priority with more
		// weight. At the start a winner reaches up one half point, or two if a crossing horizontal
		// is offset; a loser steps down one half point only if a crossing horizontal is thick.
		nMasterPriority = priority(nLowCellStyle);
		nLeftCellBlockPriority = priority(nLeftCellBlockStyle);
		nPrevCellBlockPriority = priority(nPrevCellBlockStyle);

		// Calculate the start and end positions of this line
		// ----------------------------------------------------------------------------------------------------
		if( (nMasterWeight > nLeftCellBlockWeight && nMasterPriority >= nLeftCellBlockPriority) || (nMasterPriority > nLeftCellBlockPriority) ) {
			nBorderStartPosition -= patH;
			if( isOffsetStyle(nPrevLeftCellBlockStyle) || isOffsetStyle(nTopCellStyle) ) { nBorderStartPosition -= patH; }
		} else {
			if( isThickStyle(nPrevLeftCellBlockStyle) || isThickStyle(nTopCellStyle) ) { nBorderStartPosition += patH; }
		}

		// At the end a winner reaches down one half point only past a thick horizontal, while a
		// loser pulls back one half point, or two past an offset horizontal, since the end already
		// sits on the row line.
		if( (nMasterWeight > nPrevCellBlockWeight && nMasterPriority >= nPrevCellBlockPriority) || (nMasterPriority > nPrevCellBlockPriority) ) {
			if( isThickStyle(nCurrentCellBlockStyle) || isThickStyle(nLowLeftCellStyle) ) { nBorderEndPosition += patH; }
		} else {
			nBorderEndPosition -= patH;
			if( isOffsetStyle(nCurrentCellBlockStyle) || isOffsetStyle(nLowLeftCellStyle) ) { nBorderEndPosition -= patH; }
		}

		// Draw the style
		// -------------------------------------------------------------------------------------------------------
		int borderWidth = nBorderEndPosition - nBorderStartPosition + 1;
		// Widths mirror the horizontal painter: the plain group one half point from x, the offset
		// group two from x - patW, style 5 three. Styles not listed draw nothing.
		switch( nLowCellStyle ) {
			case -1:
			case 1:
			case 3:
			case 4:
			case 9:
			case 11:
			case 13: {
				dc.patCopy(x, nBorderStartPosition, patW, borderWidth);
				break;
			}

			case 2:
			case 8:
			case 10:
			case 12: {
				dc.patCopy(x - patW, nBorderStartPosition, patW * 2, borderWidth);
				break;
			}
			case 5: {
				dc.patCopy(x - patW, nBorderStartPosition, patW * 3, borderWidth);
				break;
			}
			// Style 6 here has no separate corner handling: two strips at x - patW and x + patW
			// with the centre column filled with color index 1, all sharing the run's start and
			// end.
			case 6: {
				dc.patCopy(x - patW, nBorderStartPosition, patW, borderWidth);
				dc.patCopy(x + patW, nBorderStartPosition, patW, borderWidth);
				dc.fillWithColor(x, nBorderStartPosition, patW, borderWidth, 1);
				break;
			}
			case 7: {
				// With patW = 4 the style 7 line is 2 pixels wide; with patW = 2 or less it is 1.
				int nLineWidth = (patW <= 2) ? 1 : (patW / 2);
				dc.patCopy(x, nBorderStartPosition, nLineWidth, borderWidth);
				break;
			}

			default: break;
		}
	}
	
	/**
	 * Printing painter for one vertical run, taking parameters in the same order as
	 * paintVerticalPattern. Unlike that painter, it applies full double-line corner rules for
	 * style 6, using the weights of all six neighbours.
	 */
	private void paintVerticalLine( DrawContext dc, int x, int nBorderStartPosition,
		int nBorderEndPosition, int nLowCellStyle, int nLowCellColor, int nLeftCellBlockStyle, int nLeftCellBlockColor,
		int nPrevLeftCellBlockStyle, int nPrevLeftCellBlockColor, int nTopCellStyle, int nTopCellColor,
		int nPrevCellBlockStyle, int nPrevCellBlockColor, int nCurrentCellBlockStyle, int nCurrentCellBlockColor,
		int nLowLeftCellStyle, int nLowLeftCellColor) {

		// Set up the pen for the style; stop if the color index is 1
		if( !setupPen(dc, nLowCellStyle, nLowCellColor) ) { return; }

		int patW = halfPointPixelsX;
		int patH = halfPointPixelsY;

		// Weights of this border and of the borders meeting its ends
		// ------------------------------------------------------------------------------------------------
		int nMasterWeight = getBorderWeight(nLowCellStyle, nLowCellColor);
		int nLeftCellBlockWeight = getBorderWeight(nLeftCellBlockStyle, nLeftCellBlockColor);
		int nPrevLeftCellBlockWeight = getBorderWeight(nPrevLeftCellBlockStyle, nPrevLeftCellBlockColor);
		int nTopCellWeight = getBorderWeight(nTopCellStyle, nTopCellColor);
		int nPrevCellBlockWeight = getBorderWeight(nPrevCellBlockStyle, nPrevCellBlockColor);
		int nCurrentCellBlockWeight = getBorderWeight(nCurrentCellBlockStyle, nCurrentCellBlockColor);
		int nLowLeftCellBlockWeight = getBorderWeight(nLowLeftCellStyle, nLowLeftCellColor);

		int nMasterPriority, nLeftCellBlockPriority, nPrevCellBlockPriority;
		nMasterPriority = linePriority(nLowCellStyle);
		nLeftCellBlockPriority = linePriority(nLeftCellBlockStyle);
		nPrevCellBlockPriority = linePriority(nPrevCellBlockStyle);

		// Style 6 is printed as two lines at x - patW and x + patW, each with its own start and
		// end.
		if( nLowCellStyle == 6 ) {
			int borderStartDblLeft = nBorderStartPosition;
			int borderStartDblRight = nBorderStartPosition;
			int borderEndDblLeft = nBorderEndPosition;
			int borderEndDblRight = nBorderEndPosition;

			// Start corners
			if( nLeftCellBlockStyle == 6 ) {
				// When the segment above is also double, the left line is fitted to the horizontal
				// on the left and the right line to the horizontal on the right, pulling back two
				// half widths when this run is heavier and the meeting edge is not double.
				if( nPrevLeftCellBlockStyle == 6 ) {
					if( nPrevLeftCellBlockWeight > nMasterWeight ) { borderStartDblLeft += patW; }
				} else if( nMasterWeight > nLeftCellBlockWeight ) {
					borderStartDblLeft -= patW * 2;
				} else {
					borderStartDblLeft += patW;
				}
				if( nTopCellStyle == 6 ) {
					if( nTopCellWeight > nMasterWeight ) { borderStartDblRight += patW; }
				} else if( nMasterWeight > nLeftCellBlockWeight ) {
					borderStartDblRight -= patW * 2;
				} else {
					borderStartDblRight += patW;
				}
			} else if( isWide(nPrevLeftCellBlockStyle) || isWide(nTopCellStyle) ) {
				boolean isLowDouble = isDoubleStyle(nPrevLeftCellBlockStyle);
				boolean isLowRightDouble = isDoubleStyle(nTopCellStyle);
				if( isLowDouble | isLowRightDouble ) {
					if (!isLowDouble) {
						borderStartDblLeft -= 2 * patW;
						if( nMasterWeight > nTopCellWeight ) { borderStartDblLeft -= patW; }
					} else if (!isLowRightDouble) {
						borderStartDblRight -= 2 * patW;
						if( nMasterWeight > nPrevLeftCellBlockWeight ) { borderStartDblRight -= patW; }
					} else {
						if( nMasterWeight < nPrevLeftCellBlockWeight ) { borderStartDblLeft += patW; }
						if( nMasterWeight < nTopCellWeight ) { borderStartDblRight += patW; }
					}
				} else {
					borderStartDblLeft += patW;
					borderStartDblRight += patW;
				}
			}

			// End corners
			if( nPrevCellBlockStyle == 6 ) {
				// With a double segment below, each line ends at its own matching horizontal,
				// retreating further when that horizontal is heavier, or extending one step when
				// the run is at least as heavy as the segment below.
				if( nCurrentCellBlockStyle == 6 ) {
					borderEndDblLeft -= patW;
					if( nCurrentCellBlockWeight > nMasterWeight ) { borderEndDblLeft -= patW; }
				} else if( nMasterWeight >= nPrevCellBlockWeight ) {
					borderEndDblLeft += patW;
				} else {
					borderEndDblLeft -= patW * 2;
				}
				if( nLowLeftCellStyle == 6 ) {
					borderEndDblRight -= patW;
					if( nLowLeftCellBlockWeight > nMasterWeight ) { borderEndDblRight -= patW; }
				} else if( nMasterWeight >= nPrevCellBlockWeight ) {
					borderEndDblRight += patW;
				} else {
					borderEndDblRight -= patW * 2;
				}
			} else if( !isWide(nCurrentCellBlockStyle) && !isWide(nLowLeftCellStyle) ) {
				if( (nCurrentCellBlockStyle | nLowLeftCellStyle) != 0 ) {
					borderEndDblLeft -= patW;
					borderEndDblRight -= patW;
				}
			} else {
				boolean isTopDouble = isDoubleStyle(nCurrentCellBlockStyle);
				boolean isTopRightDouble = isDoubleStyle(nLowLeftCellStyle);
				if( isTopDouble | isTopRightDouble ) {
					if (!isTopDouble) {
						borderEndDblRight -= patW;
						borderEndDblLeft += patW;
						if( nMasterWeight > nLowLeftCellBlockWeight ) {
							borderEndDblLeft += patW;
							borderEndDblRight += patW;
						}
					} else if (!isTopRightDouble) {
						borderEndDblLeft -= patW;
						borderEndDblRight += patW;
						if( nMasterWeight > nCurrentCellBlockWeight ) {
							borderEndDblLeft += patW;
							borderEndDblRight += patW;
						}
					} else {
						borderEndDblLeft -= patW;
						borderEndDblRight -= patW;
						if( nMasterWeight < nCurrentCellBlockWeight ) { borderEndDblLeft -= patW; }
						if( nMasterWeight < nLowLeftCellBlockWeight ) { borderEndDblRight -= patW; }
					}
				} else {
					borderEndDblLeft -= patW * 2;
					borderEndDblRight -= patW * 2;
				}
			}

			// Both lines use patW offsets for their ends even though they run vertically, so on
			// devices where patW differs from patH the corners follow the horizontal unit.
			dc.line(x - patW, borderStartDblLeft, x - patW, borderEndDblLeft);
			dc.line(x + patW, borderStartDblRight, x + patW, borderEndDblRight);
			return;
		}

		// Calculate the start and end positions of this line
		// ----------------------------------------------------------------------------------------------------
		if( (nMasterWeight > nLeftCellBlockWeight && nMasterPriority >= nLeftCellBlockPriority) || (nMasterPriority > nLeftCellBlockPriority) ) {
			nBorderStartPosition = nBorderStartPosition - patH;
			if( isOffsetStyle(nPrevLeftCellBlockStyle) || isOffsetStyle(nTopCellStyle) ) { nBorderStartPosition -= patH; }
		} else {
			if( isThickStyle(nPrevLeftCellBlockStyle) || isThickStyle(nTopCellStyle) ) { nBorderStartPosition += patH; }
		}

		// Same winner test as paintVerticalPattern, using linePriority; a single pen line then
		// covers the adjusted span.
		if( (nMasterWeight > nPrevCellBlockWeight && nMasterPriority >= nPrevCellBlockPriority) || (nMasterPriority > nPrevCellBlockPriority) ) {
			if( isThickStyle(nCurrentCellBlockStyle) || isThickStyle(nLowLeftCellStyle) ) { nBorderEndPosition += patH; }
		} else {
			nBorderEndPosition -= patH;
			if( isOffsetStyle(nCurrentCellBlockStyle) || isOffsetStyle(nLowLeftCellStyle) ) { nBorderEndPosition -= patH; }
		}

		dc.line(x, nBorderStartPosition, x, nBorderEndPosition);
	}
	
	/**
	 * Chooses the fill pattern by style. Some patterns differ for vertical (bVertical) and
	 * horizontal drawing, and style 7 changes with screen DPI above 120. Returns false for color
	 * index 1 so the caller skips drawing, but the fill is set before that check.
	 */
	private boolean setupFillPattern(DrawContext dc, int nStyle, int nColorIndex,
												  boolean bVertical) {
		byte nPattern;
		nPattern = 1;

		// The default case is listed first but still only runs when no other case matches, leaving
		// pattern 1; styles 3 and 8 share one pattern pair.
		switch( nStyle ) {
			default: break;
			case 3: case 8: nPattern = (byte) ((bVertical) ? 5 : 6); break;
			case 4: nPattern = (byte) ((bVertical) ? 31 : 30); break;
			case 7: nPattern = ((dc.getLogPixelsX() > 120) ? (byte) 1 : (byte) 2); break;
			case 13: nPattern = (byte) ((bVertical) ? 34 : 35); break;
		}

		dc.setFill(nPattern, nColorIndex, 1);
		return(nColorIndex != 1);
	}
	
	/**
	 * Sets the printing pen from the style: one switch picks the width, another the dash pattern.
	 * Like setupFillPattern, it returns false for color index 1 only after the pen is set.
	 */
	private boolean setupPen(DrawContext dc, int nStyle, int nColorIndex) {
		int nPenWidth, nPenPattern;
		nPenPattern = 1;
		nPenWidth = 0;

		// Width 50 for style 5, 30 for styles 2, 8, 10, 12 and 13, and 0 for all others.
		switch( nStyle ) {
			default: break;
			case 1: case 7: nPenWidth = 0; break;
			case 5: nPenWidth = 50; break;
			case 2: case 8: case 10: case 12: case 13: nPenWidth = 30; break;
		}

		// The width and pattern choices are separate, so style 8 gets width 30 with pattern 4 and
		// style 13 width 30 with pattern 7.
		switch( nStyle ) {
			default: break;
			case 4: case 7: nPenPattern = 2; break;
			case 3: case 8: nPenPattern = 4; break;
			case 9: case 10: nPenPattern = 5; break;
			case 11: case 12: nPenPattern = 9; break;
			case 13: nPenPattern = 7; break;
		}

		// The pen keeps the palette index given, so the caller's color reaches the device
		// unchanged.
		dc.setPen(nPenPattern, nPenWidth, nColorIndex);
		return nColorIndex != 1;
	}
	
	
}
