package text.collation;

/**
 * A resource table that a caller hands to the host to make cursors and icons from.
 */
public class ResourceSource extends ResourceTable
{
}
