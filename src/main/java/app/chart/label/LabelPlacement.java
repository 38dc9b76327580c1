package app.chart.label;

/**
 * Places a data label next to a shape, on the side the shape points to.
 */
public class LabelPlacement
{
  /**
   * Puts the label beyond the point (px, py) on the edge of a shape centred at (cx, cy), in the
   * direction angle (radians, counter-clockwise from the right): a label at the right of the point
   * starts one margin after it, a label at the left ends one margin before it, and the label moves
   * up or down by the sine of the angle.
   */
  static void positionOutside(DataPointLabel label, int cx, int cy, int px, int py, double angle)
  {
    // Screen y grows downward, so the sine is negated for a counter-clockwise angle.
    double dx = Math.cos(angle), dy = -Math.sin(angle);
    int gapX = label.m_painter.m_iX72, gapY = label.m_painter.m_iY72;
    // A nearly vertical direction centres the label on the point instead of picking a side.
    if (Math.abs(dx) < 1e-9)
      label.x = px - label.halfWidth();
    else
      label.x = dx > 0 ? px + gapX : px - gapX - label.width;
    // For example, at 90 degrees the label moves up by half its height plus the gap, so its bottom
    // ends about one gap above the point.
    label.y = py - label.halfHeight() + (int) Math.round(dy * (label.halfHeight() + gapY));
  }
}
