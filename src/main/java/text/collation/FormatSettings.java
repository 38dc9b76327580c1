package text.collation;

// started by H6
/**
 * Format settings handed down to chart parts and to the book's lists of value formats.
 */
public class FormatSettings
{
}
