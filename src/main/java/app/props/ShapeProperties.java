package app.props;

import app.chart.label.FillFormat;
import app.graphics.RWPen;

/**
 * The fill, line and shadow of a shape as the DrawingML writers read them (spPr). A part that is
 * not used is not written.
 */
public interface ShapeProperties
{
	/**
	 * False keeps the fill out of spPr, whatever getFill returns.
	 */
	boolean isFillUsed();

	boolean isLineUsed();

	FillFormat getFill();

	RWPen getPen();

	/** Whether every used part is automatic. */
	boolean isDefaultFormat();

	void setExcel2007ShapePropertiesDefaults();

	boolean isShadow();

	void setShadow(boolean shadow);
}
