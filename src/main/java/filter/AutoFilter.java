package filter;

/**
 * The autofilter of a sheet. Comes with the filters issue.
 */
public class AutoFilter {
}
