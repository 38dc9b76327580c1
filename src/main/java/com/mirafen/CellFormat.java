/*
 * Wraps a ModelBounds and forwards each format read or write to it, so the delegate holds all
 * format state and this class only adapts values and exceptions. Colors given as int or
 * java.awt.Color become the delegate's ColorRef or int form. Underline codes become
 * Font.EUnderline objects, and int attribute ids are narrowed to short. Delegate failures are
 * handled per method: some setters declare CellException, the range-based calls rethrow it
 * unchecked, setFontSize prints it, and most border setters catch and drop it. The trailing short
 * constants name border, alignment, pattern, orientation and underline codes; only the underline
 * ones are read by this class itself.
 */
package com.mirafen;

import text.collation.CopyContext;

import app.graphics.CellFont;
import app.graphics.ColorRef;

import R.ModelBounds;
import R.RangeImpl;
import R.Workbook;

import java.awt.Color;

public class CellFormat {

	/**
	 * The only state; every accessor goes through it, so two CellFormat objects built on the same
	 * ModelBounds see each other's changes.
	 */
	private ModelBounds delegate;

	/**
	 * Keeps the given ModelBounds as is, with no null check; with a null delegate every method
	 * except getFormat throws NullPointerException.
	 */
	public CellFormat( ModelBounds delegate ) {
		this.delegate = delegate;
	}

	/**
	 * If building the Bounds throws a CellException, it is rethrown as an unchecked exception,
	 * so no instance is left without a delegate.
	 */
	public CellFormat(RangeImpl range) {
		try {
			delegate = new ModelBounds(range);
		} catch (CellException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Failures are rethrown as an unchecked exception, so the caller can tell whether the range's
	 * formats were applied.
	 */
	public void setCellFormats(RangeImpl range) {
		try {
			delegate.setCellFormats(range);
		} catch (CellException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hands the other format's delegate and a freshly made CopyContext to this delegate's copy,
	 * with a new context on every call; a null argument throws NullPointerException before
	 * anything is copied.
	 */
	public void copy( CellFormat format ) {
		delegate.copy(format.getFormat(), new CopyContext());
	}

	/**
	 * Exposes the wrapped delegate to subclasses and same-package code, which is how copy reaches
	 * the delegate of its argument.
	 */
	protected ModelBounds getFormat() {
		return delegate;
	}

	/**
	 * Builds a workbook font in three steps: a CellFont in the delegate's group is filled from the
	 * workbook's default font, then passed to the delegate to apply its own font settings, and the
	 * result is registered through the workbook's newFont. The order matters, because the
	 * delegate's values are written after the defaults and so replace them wherever the delegate
	 * sets them.
	 */
	protected CellFont getFont() {
		final Workbook book = delegate.getBook();
		CellFont font = new CellFont(delegate.getGroup());
		font.copy(book.getDefaultFont());
		delegate.getFont(font);
		return book.newFont(font);
	}

	
	
	public int getCustomFormatType() {
		return delegate.getValueFormatType();
	}
	
	/**
	 * Custom format getters and setters all go through the delegate's number() part, and the two
	 * setters pass its CellException on to the caller.
	 */
	public String getCustomFormat() {
		return delegate.number().getCustomFormat();
	}

	public String getCustomFormatLocal() {
		return delegate.number().getCustomFormatLocal();
	}
	
	public void setCustomFormat(String format) throws CellException {
		delegate.number().setCustomFormat(format);
	}
	
	public void setCustomFormatLocal(String format) throws CellException {
		delegate.number().setCustomFormatLocal(format);
	}
	

	public boolean getMergeCells() {
		return delegate.isMergeCells();
	}

	public void setMergeCells( boolean mrg ) { 
		delegate.setMergeCells(mrg);
	}

	public String getFontName() {
		return delegate.getFontName();
	}

	public void setFontName( String name ) {
		delegate.setFontName(name); 
	}

	public int getFontCharSet() {
		return delegate.getFontCharSet();
	}

	public void setFontCharSet( int charSet ) { 
		delegate.setFontCharSet(charSet); 
	}
	
	public double getFontSize() {
		return delegate.getFontSizeInPoints();
	}
	
	/**
	 * A CellException from the delegate is printed to standard error and not rethrown, so the
	 * caller cannot tell from this call whether the size was applied.
	 */
	public void setFontSize( double size ) {
		try {
			delegate.setFontSizeInPoints(size);
		} catch (CellException e) {
			e.printStackTrace();
		}
	}

	public boolean isFontItalic() {
		return delegate.isFontItalic();
	} 

	public void setFontItalic( boolean ital ){
		delegate.setFontItalic(ital);
	}

	/**
	 * Returns the numeric value of the delegate's EUnderline, the same kind of short code that
	 * setFontUnderline takes.
	 */
	public short getFontUnderline() {
		return delegate.getFontFormat().getUnderline().getValue();
	}

	/**
	 * Codes 0, 1 and 2 (UnderlineNone, UnderlineSingle, UnderlineDouble) map to the shared Font
	 * constants, and any other value is wrapped in a new EUnderline. For example, 2 gives
	 * eUnderlineDouble, while 5 gives new EUnderline(5).
	 */
	public void setFontUnderline( short under ) {
		final app.graphics.Font.EUnderline underline = under == UnderlineNone ? app.graphics.Font.eUnderlineNone : under == UnderlineSingle? app.graphics.Font.eUnderlineSingle: under == UnderlineDouble? app.graphics.Font.eUnderlineDouble: new app.graphics.Font.EUnderline(under);
		delegate.getFontFormat().setUnderline(underline);
	}

	public boolean isFontBold() {
		return delegate.isFontBold();
	}

	public void setFontBold( boolean bold ) {
		delegate.setFontBold(bold);
	}

	public boolean isFontStrikeout() {
		return delegate.isFontStrikeout();
	}

	public void setFontStrikeout( boolean strikeout ) { 
		delegate.setFontStrikeout(strikeout); 
	}

	public int getFontColor() {
		return delegate.getFontColor().getRGB();
	}

	/**
	 * The int is passed unchanged as both arguments of ColorRef; unlike the Color overload, no
	 * alpha bits are added.
	 */
	public void setFontColor( int rgb ) {
		delegate.setFontColor(new ColorRef(rgb, rgb));
	}

	/**
	 * Color.getRGB returns packed ARGB with alpha in the top byte, so opaque red reaches the
	 * delegate as 0xFFFF0000, not the 0x00FF0000 an int caller might pass.
	 */
	public void setFontColor( Color rgb ) {
		delegate.setFontColor(new ColorRef (rgb.getRGB(), rgb.getRGB()));
	}

	/**
	 * Shrink-to-fit and indent live in the delegate's align() part rather than on the delegate
	 * itself.
	 */
	public boolean isShrinkToFit() {
		return delegate.align().isShrinkToFit();
	}

	public void setShrinkToFit( boolean shrink ) { 
		delegate.align().setShrinkToFit(shrink);
	}

	public boolean isWordWrap() {
		return delegate.isWordWrap();
	}

	public void setWordWrap( boolean wordWrap ) { 
		delegate.setWordWrap(wordWrap); 
	}

	public short getPattern() { 
		return delegate.getPattern(); 
	}

	public void setPattern( short pattern ){  
		delegate.setPattern(pattern); }

	public int getPatternBG() {
		return delegate.getPatternBG().getRGB();
	}

	public void setPatternBG( int rgb ) {  
		delegate.setPatternBG(new ColorRef(rgb, rgb));
	}

	/**
	 * Uses the same ARGB conversion as setFontColor(Color), so opaque colors carry 0xFF in the top
	 * byte.
	 */
	public void setPatternBG( Color rgb ) {  
		delegate.setPatternBG(new ColorRef(rgb.getRGB(), rgb.getRGB()));
	}

	public int getPatternFG() {
		return delegate.getPatternFG().getRGB();
	}

	public void setPatternFG( int rgb ) {  
		delegate.setPatternFG(new ColorRef(rgb, rgb));
	}

	public void setPatternFG( Color rgb ) {  
		delegate.setPatternFG(new ColorRef(rgb.getRGB(), rgb.getRGB()));
	}

	public short getHorizontalAlignment() { 
		return delegate.getHorizontalAlignment(); 
	}

	/**
	 * Declares CellException rather than catching it, so a refused alignment reaches the caller,
	 * unlike the border setters.
	 */
	public void setHorizontalAlignment( short align ) throws CellException { 
		delegate.setHorizontalAlignment(align); 
	}

	public short getVerticalAlignment() { 
		return delegate.getVerticalAlignment(); 
	}

	public void setVerticalAlignment( short align ) throws CellException { 
		delegate.setVerticalAlignment(align);
	}

	public short getTopBorder() { 
		return delegate.getTopBorder(); 
	}

	/**
	 * Any Exception from the delegate, checked or runtime, is caught and dropped, so the call
	 * returns normally even if the border was not changed.
	 */
	public void setTopBorder( short border ) {  
		try {
			delegate.setTopBorder(border);
		} catch (Exception e) {
		}
	}

	public int getTopBorderColor() { 
		return delegate.getTopBorderColor(); 
	}

	/**
	 * Only CellException is caught here, so runtime exceptions from the delegate still reach the
	 * caller; setTopBorder, by contrast, catches every Exception.
	 */
	public void setTopBorderColor( int rgb ) {  
		try {
			delegate.setTopBorderColor(rgb);
		} catch (CellException e) {
		}
	}

	public void setTopBorderColor( Color rgb ) { 
		try {
			delegate.setTopBorderColor(rgb.getRGB());
		} catch (CellException e) {
		}
	}

	public short getBottomBorder() { 
		return delegate.getBottomBorder(); 
	}

	public void setBottomBorder( short border ) {  
		try {
			delegate.setBottomBorder(border);
		} catch (Exception e) {
		}
	}

	public int getBottomBorderColor() { 
		return delegate.getBottomBorderColor(); 
	}

	public void setBottomBorderColor( int rgb ) {  
		try {
			delegate.setBottomBorderColor(rgb);
		} catch (Exception e) {
		}
	}

	public void setBottomBorderColor( Color rgb ) {  
		try {
			delegate.setBottomBorderColor(rgb.getRGB());
		} catch (Exception e) {
		}
	} 

	public short getLeftBorder() { 
		return delegate.getLeftBorder(); 
	}

	public void setLeftBorder( short border ) {  
		try {
			delegate.setLeftBorder(border);
		} catch (Exception e) {
		}
	}

	public int getLeftBorderColor() { 
		return delegate.getLeftBorderColor(); 
	}

	/**
	 * There is no try block here: the delegate call throws no checked exception, and anything it
	 * throws at runtime reaches the caller. This differs from the top, bottom, right and
	 * vertical-inside color setters, which catch.
	 */
	public void setLeftBorderColor( int rgb ) {  
		delegate.setLeftBorderColor(rgb);
	}

	public void setLeftBorderColor( Color rgb ) {  
		delegate.setLeftBorderColor(rgb.getRGB());
	}

	public short getRightBorder() { 
		return delegate.getRightBorder(); 
	}

	public void setRightBorder( short border ) {  
		try {
			delegate.setRightBorder(border);
		} catch (Exception e) {
		}
	}

	public int getRightBorderColor() { 
		return delegate.getRightBorderColor(); 
	}

	public void setRightBorderColor( int rgb ) {  
		try {
			delegate.setRightBorderColor(rgb);
		} catch (Exception e) {
		}
	}

	public void setRightBorderColor( Color rgb ) {  
		try {
			delegate.setRightBorderColor(rgb.getRGB());
		} catch (Exception e) {
		}
	}

	public short getHorizontalInsideBorder() { 
		return delegate.getHorizontalInsideBorder(); 
	}

	public void setHorizontalInsideBorder( short border ) { 
		try {
			delegate.setHorizontalInsideBorder(border);
		} catch (Exception e) {
		}
	}

	public int getHorizontalInsideBorderColor() { 
		return delegate.getHorizontalInsideBorderColor(); 
	}

	/**
	 * Like setLeftBorderColor, this has no try block, so exceptions from the delegate propagate.
	 */
	public void setHorizontalInsideBorderColor( int rgb ) { 
		delegate.setHorizontalInsideBorderColor(rgb);
	}

	public short getVerticalInsideBorder() { 
		return delegate.getVerticalInsideBorder(); 
	}

	public void setVerticalInsideBorder( short border ) {  
		try {
			delegate.setVerticalInsideBorder(border);
		} catch (Exception e) {
		}
	}

	public int getVerticalInsideBorderColor() { 
		return delegate.getVerticalInsideBorderColor(); 
	}

	public void setVerticalInsideBorderColor( int rgb ) {  
		try {
			delegate.setVerticalInsideBorderColor(rgb);
		} catch (Exception e) {
		}
	}

	public void setOrientation( short orientation ) throws CellException {  
		delegate.setOrientation(orientation);
	}

	public short getOrientation() {
		return delegate.getOrientation(); 
	}

	public boolean isLocked() {
		return delegate.isLocked(); 
	}

	public void setLocked( boolean locked ){
		delegate.setLocked(locked);
	}

	public boolean isHidden() {
		return delegate.isHidden(); 
	}

	public void setHidden( boolean b ) {
		delegate.setHidden(b);
	}


	public void useAllFormats() { 
		delegate.useAllFormats();
	}

	public void init() { 
		delegate.init(); 
	}

	/**
	 * The int id is narrowed to short, so values outside -32768..32767 wrap; for example, 65537
	 * reaches the delegate as attribute 1.
	 */
	public boolean isUndefined( int attr )throws CellException { 
		return delegate.isUndefined((short)attr); 
	}

	/**
	 * The same short narrowing as isUndefined applies to attr before the flag is set.
	 */
	public void setUndefined( int attr, boolean b ) throws CellException { 
		delegate.setUndefined((short)attr,b); 
	}

	public boolean isPatternAuto() {
		return delegate.isPatternAuto(); 
	}

	public void setPatternAuto( boolean patternAuto ) { 
		delegate.setPatternAuto(patternAuto); 
	}


	public void setValidationRule(Workbook book, String rule, int df1, int df2 ) throws CellException { 
		delegate.setValidationRule(book, rule, df1, df2);
	}

	public void setValidationText(String formula ) { 
		delegate.setValidationText(formula);
	}

	public void setIndent( int indent ) {
		delegate.align().setIndent(indent);
	}

	public int getIndent() {
		return delegate.align().getIndent();
	}


	/**
	 * Border style codes 0 to 13; no border setter here checks that its argument is one of them,
	 * and whatever short it gets is passed on.
	 */
	public static final short BorderNone = 0;
	public static final short BorderThin = 1;
	public static final short BorderMedium = 2;
	public static final short BorderDashed = 3;
	public static final short BorderDotted = 4;
	public static final short BorderThick = 5;
	public static final short BorderDouble = 6;
	public static final short BorderHair = 7;
	public static final short BorderMediumDash = 8;
	public static final short BorderDashDot = 9;
	public static final short BorderMediumDashDot = 10;
	public static final short BorderDashDotDot = 11;
	public static final short BorderMediumDashDotDot = 12;
	public static final short BorderSlantedDashDot = 13;


	/**
	 * Horizontal alignment codes 0 to 6, passed through setHorizontalAlignment without a range
	 * check in this class.
	 */
	public static final short HorizontalAlignmentGeneral = 0;
	public static final short HorizontalAlignmentLeft = 1;
	public static final short HorizontalAlignmentCenter = 2;
	public static final short HorizontalAlignmentRight = 3;
	public static final short HorizontalAlignmentFill = 4;
	public static final short HorizontalAlignmentJustify = 5;
	public static final short HorizontalAlignmentCenterAcrossCells = 6; 


	/**
	 * Vertical alignment codes 0 to 3, passed through setVerticalAlignment unchanged.
	 */
	public static final short VerticalAlignmentTop = 0;
	public static final short VerticalAlignmentCenter = 1;
	public static final short VerticalAlignmentBottom = 2;
	public static final short VerticalAlignmentJustify = 3;


	/**
	 * Pattern codes for setPattern and getPattern.
	 */
	public static final short PatternNull = 0;
	public static final short PatternSolid = 1;


	/**
	 * Orientation codes are not a contiguous range: TopToBottom is 91 next to CounterClockwise at
	 * 90, and Clockwise is negative. Compare against the constants, not against ranges.
	 */
	public static final short OrientationNone = 0;
	public static final short OrientationTopToBottom = 91;
	public static final short OrientationCounterClockwise = 90;
	public static final short OrientationClockwise = -90;

	
	/**
	 * Underline codes that setFontUnderline matches to pick the shared Font.EUnderline constants.
	 */
	public static final short UnderlineNone = 0;
	public static final short UnderlineSingle = 1;
	public static final short UnderlineDouble = 2;
	  
	  
}
