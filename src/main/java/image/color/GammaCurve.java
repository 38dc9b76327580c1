package image.color;

/**
 * The sRGB transfer curve between linear light and perceptual (gamma-encoded) values, 0.0 to 1.0.
 */
public final class GammaCurve {
    private GammaCurve() {}

    public static double linearToPerceptual(double v) {
        // A straight segment near 0 that meets the power curve at 0.0031308.
        return v <= 0.0031308 ? v * 12.92 : 1.055 * Math.pow(v, 1 / 2.4) - 0.055;
    }

    public static double perceptualToLinear(double v) {
        // 0.04045 is where the straight segment ends in encoded values.
        return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }
}
