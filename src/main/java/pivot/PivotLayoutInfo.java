package pivot;

/**
 * The layout of one row field as PivotFieldSettingsImpl.getFieldLayout gives it and setFieldLayout takes it back.
 */
public interface PivotLayoutInfo
{
}
