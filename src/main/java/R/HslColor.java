/*
 * Plain holder for one color's hue, saturation and luminance as doubles.
 */
package R;

public class HslColor
{
    public double dHue;
    public double dSaturation;
    public double dLuminance;
}
