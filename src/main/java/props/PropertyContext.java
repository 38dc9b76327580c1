package props;

/**
 * What a set of floating-object properties is made for (the sheet or range whose objects it
 * reads and writes).
 */
public interface PropertyContext
{
}
