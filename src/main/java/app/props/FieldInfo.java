package app.props;

/**
 * A pivot field shown as a button on a pivot chart; FieldLabelSet keeps them by area (page, row,
 * column, data).
 */
public class FieldInfo
{
}
