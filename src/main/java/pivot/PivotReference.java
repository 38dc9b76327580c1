package pivot;

/**
 * What a parsed pivot reference points at: a field of a cache or of a table, or a data field.
 */
public interface PivotReference
{
}
