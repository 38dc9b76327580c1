package text.collation;

/**
 * The settings object a FieldNumberFormat belongs to; its group checks format texts.
 */
public interface NumberFormatOwner
{
	/**
	 * Its group checks the format texts set on the owner's number format.
	 */
	CollationSpec getGroup();
}
