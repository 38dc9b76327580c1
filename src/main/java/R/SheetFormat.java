package R;

/**
 * The formats of a sheet's cells, rows and columns as a reader passes them on.
 */
public interface SheetFormat
{
}
