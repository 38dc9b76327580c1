package text.collation;

/**
 * Format settings handed down to chart parts and to the book's lists of value formats.
 */
public class FormatSettings
{
}
