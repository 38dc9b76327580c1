package image.color;

/**
 * How a per-channel transform combines a channel value with the amount; the result is kept
 * within the channel's limits.
 */
public enum ChannelOperator {
    SET, SHIFT, MODULATE;

    public double transform(double value, double amount, double maxValue, double minValue) {
        // SET ignores value. MODULATE multiplies: 0.5 with 1.5 gives 0.75.
        double v = this == SET ? amount : this == SHIFT ? value + amount : value * amount;
        return Math.max(minValue, Math.min(maxValue, v));
    }
}
