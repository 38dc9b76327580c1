package R;

import app.props.DrawingUtil;

import text.collation.CopyContext;
import text.collation.CopyUtil;
import text.collation.SortBase;
import text.collation.TextBuffer;
import text.collation.UnknownControlException;
import text.collation.WeightTable;

/**
 * Methods to do with A1 format references and checks of cell coordinates.
 * 
 */
public class CellRefUtil extends SortBase implements RefFormatter, RefSyntax {	

	/** Compares sheets of the same book by their index position. */
	private static SortBase.Comparator sheetIndexComparator = new SortBase.Comparator() {
		// Orders sheets of one book by position; comparing sheets of different books is a usage
		// error.
		public int compare( Object element1, Object element2 ) {
			if (((Sheet)element1).m_book != ((Sheet)element2).m_book)
				throw new AssertionError();
			// Subtraction cannot overflow because sheet indexes are small and not negative.
			return ((Sheet)element1).m_sheetIndex - ((Sheet)element2).m_sheetIndex;
		}
	};

	/**
	 * Get the copy info after 'splitting' src and dst into equivalent charts and drawing objects.
	 * 
	 * @param src The source sheet.
	 * @param dst The destination sheet.
	 * @return The copy info.
	 * @see Sheet.setDstCopy()
	 */
	public static CopyContext getCopyInfoForDrawing(Sheet src, Sheet dst) {
		CopyContext result = DrawingUtil.getCopyInfo(src.getDrawingImpl(), dst.getDrawingImpl());
		// Stores the pairing on the source sheet, so later getDstCopy calls for it find dst.
		src.setDstCopy(dst, result);
		return result;
	}
	
	/**
	 * Format a reference to a cell, like "A1" or "$A$1".
	 * 
	 * @param firstRow The row.
	 * @param firstCol The column
	 * @param bRow If true both the row and the column are absolute.
	 * @return The reference.
	 */
	public static String formatRCNr(int firstRow, int firstCol, boolean bRow){
		TextBuffer result = new TextBuffer();
		CellRefUtil.formatRCNr(firstRow, firstCol, bRow, bRow, result);
		return result.toString();
	}

	/**
	 * Format an absolute/relative reference to a single cell, like "$A1".
	 * 
	 * @param firstRow The row.
	 * @param firstCol The column
	 * @param bRow If true the row is absolute.
	 * @param bCol If true the column is absolute.
	 * @param result The buffer to append to.
	 */
	public static void formatRCNr( int firstRow, int firstCol, boolean bRow, boolean bCol,
		TextBuffer result ){
			if( bCol )
				result.append( '$');
			formatColNr( firstCol, result );
			if( bRow )
				result.append( '$');
			formatRowNr( firstRow, result);
	}

	/**
	 * Format one corner of an area. The column part is left out if the area
	 * covers whole columns, the row part if it covers whole rows.
	 */
	private static void formatRefParts(int firstRow, int firstCol,
			boolean bRow, boolean bCol, boolean wholeRow, boolean wholeCol,
			TextBuffer result )
		{
			if( !wholeCol) {
				if( bCol)
					result.append( '$');
				formatColNr( firstCol, result );
			}
			if( !wholeRow) {
				if( bRow)
					result.append( '$');
				formatRowNr( firstRow, result);
			}
		}


	/**
	 * Format a reference to an area, like "A1:B2".
	 *  
	 * @param firstRow The lower row number.
	 * @param firstCol The lower column number.
	 * @param lastRow The upper row number.
	 * @param lastCol The upper column number
	 * @param bFull If true the second corner is always written, 
	 * otherwise a single cell is written as just "A1". 
	 */
	public static void formatArea( int firstRow, int firstCol, int lastRow, int lastCol,
		boolean bRow1, boolean bCol1, boolean bRow2, boolean bCol2, boolean bFull,  TextBuffer result )
	{
		// An area covering every row drops the row numbers, giving "A:B"; one covering every
		// column drops the columns, giving "1:3" (the whole sheet too: "1:1048576").
		boolean wholeCol = firstCol == 0 && lastCol == 16383;
		boolean wholeRow = firstRow == 0 && lastRow == 1048575 && !wholeCol;

		formatRefParts(firstRow, firstCol, bRow1, bCol1, wholeRow, wholeCol, result);

		// A single cell is written without a second corner unless bFull is set.
		if( lastRow != firstRow || lastCol != firstCol || bFull ){
			result.append( ':');
			formatRefParts(lastRow, lastCol, bRow2, bCol2, wholeRow, wholeCol, result);
		}
	}
	

	/**
	 * Format a reference to an area on a sheet, like "Sheet1!A1:B2".
	 *  
	 * @param firstRow The lower row number.
	 * @param firstCol The lower column number.
	 * @param lastRow The upper row number.
	 * @param lastCol The upper column number
	 * @param bFull If true the second corner is always written.
	 */
	public static void formatArea(Sheet book1, int firstRow, int firstCol, int lastRow, int lastCol, 
			boolean bRow1, boolean bCol1, boolean bRow2, boolean bCol2, boolean bFull, TextBuffer result)
	{
		String title = book1.getName();
		WeightTable weightTable = WeightTable.getWeightTable(book1.getBook().getGroup());
		// Sheet names that need quotes are written as 'My Sheet'!A1.
		boolean bQuote = weightTable.needsQuotes(title);
		if(bQuote)
			result.append('\'');
		result.concat3dPart(weightTable, book1.getName(), bQuote);
		if(bQuote)
			result.append('\'');
		result.append('!');
		formatArea(firstRow, firstCol, lastRow, lastCol, bRow1, bCol1, bRow2, bCol2, bFull, result);
	}
	
	/**
	 * Append the 1 based row number.
	 */
	public static void formatRowNr( int nRow, TextBuffer result){
		// Row numbers are 0 based inside and 1 based in text: row 0 prints as "1".
		result.append(nRow+1);
	}

	/**
	 * Append a column number in base 26, 'ABC...Z'.
	 * @param col The column number.
	 * @param result The buffer to append to.
	 */
	public static void formatColNr(int col, TextBuffer result){
		// Bijective base 26 with no zero digit, built from the last letter backwards: 0 is A, 25
		// is Z, 26 is AA, 701 is ZZ, 702 is AAA.
		int start = result.m_nLength;
		result.append((char)('A' + col % 26));
		while ((col = col / 26 - 1) >= 0)
			result.insert((char)('A' + col % 26), start);
	}
	
	public static void checkCol(int col) throws ReferenceException{
		// Columns range from 0 to 16383, rows from 0 to 1048575; the range checks below use these
		// limits.
		if( col < 0 || col > 16383) {
			throw new ReferenceException(ReferenceException.eBadRC);
		}
	}

	public static void checkCols(int firstCol, int lastCol) throws ReferenceException{
		if( firstCol < 0 || lastCol > 16383 || firstCol > lastCol) {
			throw new ReferenceException(ReferenceException.eBadRC);
		}
	}

	public static void checkOffOnAuto(short sType) throws ReferenceException{
		if( sType < 0 || sType > 2) {
			throw new ReferenceException(ReferenceException.eBadRC);
		}
	}
	
	public static void checkOutlineLevel(int nLevel, boolean bNegativeVisible_setter) throws ReferenceException{
		// Outline levels go up to 7; negative values down to -7 are accepted only when the caller
		// allows them.
		if(nLevel > 7 || 
				nLevel < (bNegativeVisible_setter ? -7 : 0)) {
			throw new ReferenceException(ReferenceException.eBadRC);
		}
	}
	
	public static void checkRowAndCol(int row, int col) throws ReferenceException{
		if( row < 0 || row > 1048575
			|| col < 0 || col > 16383) {
			throw new ReferenceException(ReferenceException.eBadRC);
		}
	}
	
	public static void checkRow(int row) throws ReferenceException{
		if( row < 0 || row > 1048575) {
			throw new ReferenceException(ReferenceException.eBadRC);
		}
	}
	
	public static void checkRowsAndCols(int firstRow, int firstCol, int lastRow, int lastCol) throws ReferenceException{
		if( firstRow < 0 || lastRow > 1048575
			|| firstCol < 0 || lastCol > 16383
			|| firstRow > lastRow || firstCol > lastCol) {
			throw new ReferenceException(ReferenceException.eBadRC);
		}
	}
	
	public static void checkRows(int firstRow, int lastRow) throws ReferenceException{
		if( firstRow < 0 || lastRow > 1048575
			|| firstRow > lastRow ) {
			throw new ReferenceException(ReferenceException.eBadRC);
		}
	}
	
	public static void checkShiftType(short sType) throws ReferenceException{
		if( sType < 1 || sType > 4) {
			throw new ReferenceException(ReferenceException.eBadRC);
		}
	}
	
	public static FormControlType getEFormControl(short formValue) throws UnknownControlException{
		switch(formValue){
		case 20:
			return FormControlType.eControlComboBox; 
		case 5:
			return FormControlType.eControlChart;
		case -1:
			// -1 means no control and gives null instead of an exception.
			return null;
		default:
			throw new UnknownControlException();
		}
	}

	/** The copy of obj in the context (null-safe; see text.collation.CopyUtil). */
	public static Object getDstCopy(Object obj, CopyContext context) {
		return CopyUtil.getDstCopy(obj, context);
	}

	/** A new copy of obj in the context (null-safe; see text.collation.CopyUtil). */
	public static Object clone(Object obj, CopyContext context) {
		return CopyUtil.clone(obj, context);
	}
}
