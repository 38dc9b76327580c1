package image.color;

import R.HslColor;

/**
 * One pixel as alpha, red, green and blue components from 0.0 to 1.0. The hue, saturation and
 * luminance channels are read and written through an HslColor made from the components, which
 * is kept while only those channels change.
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

    /**
     * Index 0 alpha, 1 red, 2 green, 3 blue, as the positions of the group 0 channels.
     */
    private final double[] argb = new double[4];
    /** The HSL form last read or set, kept while only the HSL channels change; null after a component changes. */
    private HslColor m_hsl;

    public ArgbPixel(double alpha, double red, double green, double blue) {
        argb[0] = alpha;
        argb[1] = red;
        argb[2] = green;
        argb[3] = blue;
    }

    /** An opaque pixel of a colour 0xRRGGBB. */
    public static ArgbPixel fromRGB(int rgb) {
        // 0xFF8000 gives red 1.0, green 128/255 (about 0.502) and blue 0.
        return new ArgbPixel(1.0, (rgb >> 16 & 255) / 255.0, (rgb >> 8 & 255) / 255.0, (rgb & 255) / 255.0);
    }

    /** The colour as 0xRRGGBB, each component within 0 to 255. */
    public int getRGB() {
        return comp(1) << 16 | comp(2) << 8 | comp(3);
    }

    private int comp(int i) {
        // Clamped to 0..1, then rounded: 0.5 gives 128.
        return (int) Math.round(Math.max(0.0, Math.min(1.0, argb[i])) * 255);
    }

    public double getRed() { return argb[1]; }
    public double getGreen() { return argb[2]; }
    public double getBlue() { return argb[3]; }
    public void setRed(double v) { setChannelValue(0, 1, v); }
    public void setGreen(double v) { setChannelValue(0, 2, v); }
    public void setBlue(double v) { setChannelValue(0, 3, v); }

    public void setSaturation(double s) {
        setChannelValue(1, 1, s);
    }

    public double getChannelValue(int group, int position) {
        if (group == 0)
            return argb[position];
        HslColor hsl = toHsl();
        // Any position past 1 reads luminance.
        return position == 0 ? hsl.dHue : position == 1 ? hsl.dSaturation : hsl.dLuminance;
    }

    public void setChannelValue(int group, int position, double value) {
        if (group == 0) {
            argb[position] = value;
            // The kept HSL form no longer matches, so toHsl makes it again from the components.
            m_hsl = null;
            return;
        }
        HslColor hsl = toHsl();
        if (position == 0)
            hsl.dHue = value;
        else if (position == 1)
            hsl.dSaturation = value;
        else
            hsl.dLuminance = value;
        // The same HslColor stays kept. Repeated HSL changes then keep a hue that a grey pixel's
        // components could not give back.
        setHsl(hsl);
    }

    /**
     * The HSL form: the one kept, else made from the 0-255 components in 240 steps of hue (1.5
     * degrees each), saturation and luminance, as the system's own colour dialogs count them.
     */
    public HslColor toHsl() {
        if (m_hsl != null)
            return m_hsl;
        int r = comp(1), g = comp(2), b = comp(3), max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        // l rounds (max + min) * 240 / 510. A grey pixel keeps hue 160 steps (240 degrees) and
        // saturation 0.
        int d = max - min, sum = max + min, l = (sum * 240 + 255) / 510, h = 160, s = 0;
        if (d > 0) {
            s = l <= 120 ? (d * 240 + sum / 2) / sum : (d * 240 + (510 - sum) / 2) / (510 - sum);
            int rd = ((max - r) * 40 + d / 2) / d, gd = ((max - g) * 40 + d / 2) / d, bd = ((max - b) * 40 + d / 2) / d;
            // Pure red: r = 255 gives l = 120, s = 240 and h = 0, that is 0 degrees, 1.0 and 0.5.
            h = ((r == max ? bd - gd : g == max ? 80 + rd - bd : 160 + gd - rd) + 240) % 240;
        }
        m_hsl = new HslColor();
        m_hsl.dHue = h * 1.5;
        m_hsl.dSaturation = s / 240.0;
        m_hsl.dLuminance = l / 240.0;
        return m_hsl;
    }

    /** Keeps the HSL form and sets the components from it, in the 240 steps of toHsl. */
    public void setHsl(HslColor hsl) {
        m_hsl = hsl;
        // The hue is wrapped into 0 to 360 first: -30 degrees becomes 330, that is 220 steps.
        int h = (int) Math.round((hsl.dHue % 360 + 360) % 360 / 1.5);
        int l = (int) Math.round(Math.max(0.0, Math.min(1.0, hsl.dLuminance)) * 240);
        int s = (int) Math.round(Math.max(0.0, Math.min(1.0, hsl.dSaturation)) * 240);
        // m2 and m1 are the upper and lower magnitudes, in 240ths.
        int m2 = l <= 120 ? (l * (240 + s) + 120) / 240 : l + s - (l * s + 120) / 240, m1 = 2 * l - m2;
        // Alpha is left as it is. With no saturation all three components are the grey of l.
        argb[1] = s == 0 ? l * 255 / 240 / 255.0 : hue(m1, m2, h + 80);
        argb[2] = s == 0 ? argb[1] : hue(m1, m2, h);
        argb[3] = s == 0 ? argb[1] : hue(m1, m2, h - 80);
    }

    // a component from the two magnitudes of the HSL form and a hue (240ths)
    private static double hue(int n1, int n2, int h) {
        h = (h + 240) % 240;
        // 80 steps are 120 degrees, so red and blue use the hue shifted by one third of the circle
        // each way.
        int v = h < 40 ? n1 + ((n2 - n1) * h + 20) / 40 : h < 120 ? n2 : h < 160 ? n1 + ((n2 - n1) * (160 - h) + 20) / 40 : n1;
        // 240ths to 0..255, rounded, then to 0..1.
        return (v * 255 + 120) / 240 / 255.0;
    }
}
