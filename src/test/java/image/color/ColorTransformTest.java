/*
 * Checks single colour transforms on ArgbPixel channels between 0 and 1: tint and shade,
 * per-channel offset and modulation with clamping, and hue and grayscale changes.
 */
package image.color;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorTransformTest {

    @Test
    void transformsChangePixelsAsDocumented() {
        ArgbPixel p = new ArgbPixel(1, 0.2, 0.4, 0.6);
        // Tint 0.5 moves each channel halfway to 1: red 0.2 to 0.6, blue 0.6 to 0.8; shade 0.5
        // then halves red to 0.3.
        ColorTransform.TINT.transform(p, 0.5);
        assertEquals(0.6, p.getRed(), 1e-9);
        assertEquals(0.8, p.getBlue(), 1e-9);
        ColorTransform.SHADE.transform(p, 0.5);
        assertEquals(0.3, p.getRed(), 1e-9);
    }

    @Test
    void channelOperatorsKeepTheChannelLimits() {
        ArgbPixel p = new ArgbPixel(1, 0.8, 0.5, 0.2);
        // 0.8 + 0.5 is clamped to 1.0; green modulation 0.5 then halves 0.5 to 0.25.
        ColorTransform.RED_OFFSET.transform(p, 0.5);
        assertEquals(1.0, p.getRed(), 1e-9);
        ColorTransform.GREEN_MODULATION.transform(p, 0.5);
        assertEquals(0.25, p.getGreen(), 1e-9);
    }

    @Test
    void hslChannelsRoundTripThroughRgb() {
        ArgbPixel p = new ArgbPixel(1, 1.0, 0.0, 0.0);
        // Turning the hue of pure red by 120 gives pure green.
        ColorTransform.HUE.transform(p, 120);
        assertEquals(0.0, p.getRed(), 1e-9);
        assertEquals(1.0, p.getGreen(), 1e-9);
        assertEquals(0.5, p.getChannelValue(1, 2), 1e-9);
        // grey comes back as whole 0-255 components: 127
        ColorTransform.GRAYSCALE.transform(p, 0);
        assertEquals(127 / 255.0, p.getRed(), 1e-9);
        assertEquals(127 / 255.0, p.getBlue(), 1e-9);
    }
}
