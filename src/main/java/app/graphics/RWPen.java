package app.graphics;

/**
 * A pen whose color, style and width can be read and written.
 */
public interface RWPen
{
	ColorRef getColor();

	void setColor(ColorRef color);

	void setDefaultColor(ColorRef color);

	boolean isDefaultColor();

	void setTransparent();

	boolean isTransparent();

	boolean isAuto();

	int getStyle();

	void setStyle(int style);

	/**
	 * The pen width in EMUs, the unit both the getter and the setter use.
	 */
	int getWidthEMUs();

	void setWidthEMUs(int widthEMUs);

	boolean isDefaultWidth();
}
