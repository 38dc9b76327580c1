package R;

/**
 * A setting kept as a value string in a context, stored under a record code that differs for its
 * localized and non-localized forms.
 */
public abstract class BaseCodeSetting
{
	/**
	 * Both are fixed at construction; subclasses give the record code through getCode.
	 */
	protected final CodeContext m_context;
	protected final String m_strValue;

	protected BaseCodeSetting(CodeContext ctx, String value)
	{
		m_context = ctx;
		m_strValue = value;
	}

	/** The record code of the setting's localized or non-localized form. */
	protected abstract short getCode(boolean localized);
}
