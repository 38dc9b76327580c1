package R;

import java.awt.Color;

/**
 * One stop of a colour scale: how its value is found (1 lowest value, 2 highest value, 5
 * percentile), the value text and the colour at that stop.
 */
public class ColorScaleCriterion {
	private final int m_nType;
	private final String m_sValue;
	private final Color m_color;

	public ColorScaleCriterion(int type, String value, Color color) {
		m_nType = type;
		m_sValue = value;
		m_color = color;
	}

	public int getType() {
		return m_nType;
	}

	public String getValue() {
		return m_sValue;
	}

	public Color getColor() {
		return m_color;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ColorScaleCriterion))
			return false;
		ColorScaleCriterion c = (ColorScaleCriterion) o;
		return m_nType == c.m_nType && m_sValue.equals(c.m_sValue) && m_color.equals(c.m_color);
	}

	@Override
	public int hashCode() {
		// The value text is left out, which still agrees with equals: equal stops share type and
		// colour.
		return m_nType * 31 + m_color.hashCode();
	}
}
