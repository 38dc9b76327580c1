package app.chart.label;

import app.graphics.ColorRef;
import app.graphics.RWPen;

/**
 * A line as drawn or written: auto, none or a custom style (LineFormat style codes), colour and
 * weight (LineFormat weight codes), with or without a shadow.
 */
public interface LineStyleTarget
{
  /**
   * Per the type's comment, a line is auto, none or custom; style, colour and weight describe the
   * custom case.
   */
  boolean isAuto();

  boolean isNone();

  boolean isShadow();

  void setAuto();

  void setAuto(boolean auto);

  void setNone();

  void setShadow(boolean shadow);

  int getStyle();

  void setStyle(int style);

  ColorRef getRGBColor();

  void setColor(ColorRef color);

  int getWeight();

  void setWeight(int weight);

  /** The line as a pen, for the DrawingML writers. */
  RWPen getRWPen();
}
