/*
 * Defines a fixed set of named color operations that each act on one ArgbPixel, as static
 * instances with an index from 0 to 27. Some override transform with whole-pixel math on red,
 * green and blue. The others pair a ChannelOperator with a channel, and the base transform reads
 * that channel, lets the operator combine it with the amount and the channel's range, and writes
 * the result back.
 */
package image.color;

public class ColorTransform {

    /** Replace each pixel with a tinted version of that pixel, blending it toward white. The amount ranges from 1.0 (no tint) to 0.0 (white). By decreasing the amount down to 0.0, the transform causes this effect to become more intense. */
    public static final ColorTransform TINT = new ColorTransform("TINT", 0, true) {
        @Override
        public void transform(ArgbPixel p, double amount) {
            // offset is the weight given to white, so red 0.2 at amount 0.5 becomes 0.2 * 0.5 +
            // 0.5 = 0.6, and amount 0.0 gives 1.0.
            double offset = 1.0 - amount;
            p.setRed(p.getRed() * amount + offset);
            p.setGreen(p.getGreen() * amount + offset);
            p.setBlue(p.getBlue() * amount + offset);
        }
    };
    
    /** Replace each pixel with a shaded version of that pixel. The amount ranges from 1.0 (maximum brightness) to 0.0 (maximum darkness). By decreasing the amount down to 0.0, the transform causes this effect to become more intense. */
    public static final ColorTransform SHADE = new ColorTransform("SHADE", 1, true) {
        @Override
        public void transform(ArgbPixel p, double amount) {
            // Scales each component toward black, so red 0.8 at amount 0.25 becomes 0.2.
            p.setRed(p.getRed() * amount);
            p.setGreen(p.getGreen() * amount);
            p.setBlue(p.getBlue() * amount);
        }        
    };

    /** Replace each component with the sum of the largest and smallest component minus that component. */
    public static final ColorTransform COMPLEMENT = new ColorTransform("COMPLEMENT", 2, false) {
        @Override
        public void transform(ArgbPixel p, double amount) {
            final double r = p.getRed();
            final double g = p.getGreen();
            final double b = p.getBlue();
            final double max = Math.max(r, Math.max(g, b));
            final double min = Math.min(r, Math.min(g, b));
            // For example, (0.2, 0.5, 0.8) has a sum of 1.0 and becomes (0.8, 0.5, 0.2). The
            // extremes swap, and the middle value is mirrored around their midpoint.
            final double sum = max + min;
            p.setRed(sum - r);
            p.setGreen(sum - g);
            p.setBlue(sum - b);
        }
    };

    /** Inverse every chromatic component (red, green, or blue).  */
    public static final ColorTransform INVERSE = new ColorTransform("INVERSE", 3, false) {
        @Override
        public void transform(ArgbPixel p, double amount) {
            // Subtracting from 1.0 maps the range 0.0 to 1.0 onto itself, so 0.25 becomes 0.75.
            // Amount is ignored.
            p.setRed(1.0 - p.getRed());
            p.setGreen(1.0 - p.getGreen());
            p.setBlue(1.0 - p.getBlue());
        }
    };

    /** Desaturate every pixel. */
    public static final ColorTransform GRAYSCALE = new ColorTransform("GRAYSCALE", 4, false) {
        @Override
        public void transform(ArgbPixel p, double amount) {
            p.setSaturation(0.0);
        }
    };

    /**
     * These are the 21 channel-based instances, where SET, SHIFT and MODULATE each pair with
     * alpha, hue, saturation, luminance, red, green and blue. The operator alone decides how
     * amount combines with the current value.
     */
    public static final ColorTransform ALPHA = new ColorTransform("ALPHA", 5, ChannelOperator.SET, ArgbPixel.Channel.ALPHA);
    public static final ColorTransform ALPHA_OFFSET = new ColorTransform("ALPHA_OFFSET", 6, ChannelOperator.SHIFT, ArgbPixel.Channel.ALPHA);
    public static final ColorTransform ALPHA_MODULATION = new ColorTransform("ALPHA_MODULATION", 7, ChannelOperator.MODULATE, ArgbPixel.Channel.ALPHA);
    public static final ColorTransform HUE = new ColorTransform("HUE", 8, ChannelOperator.SET, ArgbPixel.Channel.HUE);
    public static final ColorTransform HUE_OFFSET = new ColorTransform("HUE_OFFSET", 9, ChannelOperator.SHIFT, ArgbPixel.Channel.HUE);
    public static final ColorTransform HUE_MODULATION = new ColorTransform("HUE_MODULATION", 10, ChannelOperator.MODULATE, ArgbPixel.Channel.HUE);
    public static final ColorTransform SATURATION = new ColorTransform("SATURATION", 11, ChannelOperator.SET, ArgbPixel.Channel.SATURATION);
    public static final ColorTransform SATURATION_OFFSET = new ColorTransform("SATURATION_OFFSET", 12, ChannelOperator.SHIFT, ArgbPixel.Channel.SATURATION);
    public static final ColorTransform SATURATION_MODULATION = new ColorTransform("SATURATION_MODULATION", 13, ChannelOperator.MODULATE, ArgbPixel.Channel.SATURATION);
    public static final ColorTransform LUMINANCE = new ColorTransform("LUMINANCE", 14, ChannelOperator.SET, ArgbPixel.Channel.LUMINANCE);
    public static final ColorTransform LUMINANCE_OFFSET = new ColorTransform("LUMINANCE_OFFSET", 15, ChannelOperator.SHIFT, ArgbPixel.Channel.LUMINANCE);
    public static final ColorTransform LUMINANCE_MODULATION = new ColorTransform("LUMINANCE_MODULATION", 16, ChannelOperator.MODULATE, ArgbPixel.Channel.LUMINANCE);
    public static final ColorTransform RED = new ColorTransform("RED", 17, ChannelOperator.SET, ArgbPixel.Channel.RED);
    public static final ColorTransform RED_OFFSET = new ColorTransform("RED_OFFSET", 18, ChannelOperator.SHIFT, ArgbPixel.Channel.RED);
    public static final ColorTransform RED_MODULATION = new ColorTransform("RED_MODULATION", 19, ChannelOperator.MODULATE, ArgbPixel.Channel.RED);
    public static final ColorTransform GREEN = new ColorTransform("GREEN", 20, ChannelOperator.SET, ArgbPixel.Channel.GREEN);
    public static final ColorTransform GREEN_OFFSET = new ColorTransform("GREEN_OFFSET", 21, ChannelOperator.SHIFT, ArgbPixel.Channel.GREEN);
    public static final ColorTransform GREEN_MODULATION = new ColorTransform("GREEN_MODULATION", 22, ChannelOperator.MODULATE, ArgbPixel.Channel.GREEN);
    public static final ColorTransform BLUE = new ColorTransform("BLUE", 23, ChannelOperator.SET, ArgbPixel.Channel.BLUE);
    public static final ColorTransform BLUE_OFFSET = new ColorTransform("BLUE_OFFSET", 24, ChannelOperator.SHIFT, ArgbPixel.Channel.BLUE);
    public static final ColorTransform BLUE_MODULATION = new ColorTransform("BLUE_MODULATION", 25, ChannelOperator.MODULATE, ArgbPixel.Channel.BLUE);
    
    public static final ColorTransform GAMMA = new ColorTransform("GAMMA", 26, false) {
        @Override
        public void transform(ArgbPixel p, double amount) {
            p.setRed(GammaCurve.linearToPerceptual(p.getRed()));
            p.setGreen(GammaCurve.linearToPerceptual(p.getGreen()));
            p.setBlue(GammaCurve.linearToPerceptual(p.getBlue()));
        }
    };
    
    public static final ColorTransform INVERSE_GAMMA = new ColorTransform("INVERSE_GAMMA", 27, false) {
        @Override
        public void transform(ArgbPixel p, double amount) {
            p.setRed(GammaCurve.perceptualToLinear(p.getRed()));
            p.setGreen(GammaCurve.perceptualToLinear(p.getGreen()));
            p.setBlue(GammaCurve.perceptualToLinear(p.getBlue()));
        }
    };

    String name;
    int index;
    
    /**
     * True for TINT, SHADE and every channel-based instance, and false for the rest.
     */
    private final boolean channelwise;
    private final ChannelOperator operator;
    private final int channelGroup;
    private final int channelPosition;
    private final double maxValue;
    private final double minValue;

    private ColorTransform(String name, int index, ChannelOperator operator, ArgbPixel.Channel channel) {
        this.name = name;
        this.index = index;
        channelwise = true;
        this.operator = operator;
        this.channelGroup = channel.group;
        this.channelPosition = channel.position();
        maxValue = channel.getMaxValue();
        minValue = channel.getMinValue();
    }
    
    /**
     * The operator stays null here, so the base transform would fail. Every instance built this
     * way therefore overrides transform.
     */
    private ColorTransform(String name, int index, boolean channelwise) {
        this.name = name;
        this.index = index;
        this.channelwise = channelwise;
        this.operator = null;
        this.channelPosition = 0;
        this.channelGroup = 0;
        maxValue = 0.0;
        minValue = 0.0;
    }
    
    boolean isChannelwise() { return channelwise; }
    
    /**
     * Passes amount 0.0, which turns TINT into white and SHADE into black.
     */
    void applyTo(ArgbPixel p) { transform(p, 0.0); }
    
    
    /**
     * The operator receives the current channel value, the amount and the channel's max and min.
     * Its result is stored through the same group and position.
     */
    public void transform(ArgbPixel p, double amount) {
        p.setChannelValue(channelGroup, channelPosition, operator.transform(p.getChannelValue(channelGroup, channelPosition), amount, maxValue, minValue));
    }
}
