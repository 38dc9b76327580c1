package props;

/**
 * The style properties of the cells of a sheet as a reader passes them on.
 */
public interface StyleProperties
{
}
