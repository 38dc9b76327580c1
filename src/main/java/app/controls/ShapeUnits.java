package app.controls;

/**
 * Converts shape offsets between the client's units and EMUs.
 */
public interface ShapeUnits
{
}
