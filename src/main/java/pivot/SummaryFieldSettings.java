package pivot;

/**
 * The settings of the summary (data) pseudo-field, given back to PivotField.setSummaryFieldSettings.
 */
public interface SummaryFieldSettings
{
}
