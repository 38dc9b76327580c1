package text.collation;

/**
 * A part of a format that can be copied into another book or sheet.
 */
public interface FormatItem extends Copyable
{
}
