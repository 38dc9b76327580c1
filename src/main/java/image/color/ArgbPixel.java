package image.color;

import R.HslColor;

/**
 * One pixel as alpha, red, green and blue components from 0.0 to 1.0. The hue, saturation and
 * luminance channels are read and written through an HslColor made from the components.
 */
public class ArgbPixel {

    /** A channel: group 0 holds the ARGB components, group 1 the HSL ones (hue in degrees). */
    public enum Channel {
        ALPHA(0, 0, 1.0), RED(0, 1, 1.0), GREEN(0, 2, 1.0), BLUE(0, 3, 1.0),
        HUE(1, 0, 360.0), SATURATION(1, 1, 1.0), LUMINANCE(1, 2, 1.0);

        public final int group;
        private final int position;
        private final double maxValue;

        Channel(int group, int position, double maxValue) {
            this.group = group;
            this.position = position;
            this.maxValue = maxValue;
        }

        public int position() { return position; }
        public double getMinValue() { return 0.0; }
        public double getMaxValue() { return maxValue; }
    }

    private final double[] argb = new double[4];

    public ArgbPixel(double alpha, double red, double green, double blue) {
        argb[0] = alpha;
        argb[1] = red;
        argb[2] = green;
        argb[3] = blue;
    }

    public double getRed() { return argb[1]; }
    public double getGreen() { return argb[2]; }
    public double getBlue() { return argb[3]; }
    public void setRed(double v) { argb[1] = v; }
    public void setGreen(double v) { argb[2] = v; }
    public void setBlue(double v) { argb[3] = v; }

    public void setSaturation(double s) {
        setChannelValue(1, 1, s);
    }

    public double getChannelValue(int group, int position) {
        if (group == 0)
            return argb[position];
        HslColor hsl = toHsl();
        return position == 0 ? hsl.dHue : position == 1 ? hsl.dSaturation : hsl.dLuminance;
    }

    public void setChannelValue(int group, int position, double value) {
        if (group == 0) {
            argb[position] = value;
            return;
        }
        HslColor hsl = toHsl();
        if (position == 0)
            hsl.dHue = value;
        else if (position == 1)
            hsl.dSaturation = value;
        else
            hsl.dLuminance = value;
        setHsl(hsl);
    }

    public HslColor toHsl() {
        double r = argb[1], g = argb[2], b = argb[3];
        double max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        HslColor hsl = new HslColor();
        hsl.dLuminance = (max + min) / 2;
        double d = max - min;
        if (d == 0)
            return hsl;
        hsl.dSaturation = d / (1 - Math.abs(2 * hsl.dLuminance - 1));
        double h = max == r ? (g - b) / d : max == g ? (b - r) / d + 2 : (r - g) / d + 4;
        hsl.dHue = (h * 60 + 360) % 360;
        return hsl;
    }

    public void setHsl(HslColor hsl) {
        double c = (1 - Math.abs(2 * hsl.dLuminance - 1)) * hsl.dSaturation;
        double h = ((hsl.dHue % 360) + 360) % 360 / 60;
        double x = c * (1 - Math.abs(h % 2 - 1)), m = hsl.dLuminance - c / 2;
        int sector = (int) h;
        argb[1] = m + (sector == 0 || sector == 5 ? c : sector == 1 || sector == 4 ? x : 0);
        argb[2] = m + (sector == 1 || sector == 2 ? c : sector == 0 || sector == 3 ? x : 0);
        argb[3] = m + (sector == 3 || sector == 4 ? c : sector == 2 || sector == 5 ? x : 0);
    }
}
