package text.collation;

/**
 * Base of the public drawing-object handles.
 */
public class GRObjectBase
{
}
