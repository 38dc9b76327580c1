package R;

/**
 * An interface combining other interfaces.
 */
public interface SheetStyle extends props.StyleProperties, SheetFormat
{
    // currently no members
}
