package pivot;

/**
 * The layout of one row field as PivotField3.getFieldLayout gives it and setFieldLayout takes it back.
 */
public interface PivotLayoutInfo
{
}
