package R;

/**
 * Validator callback that overwrites each invalid character in buf with '_' and then continues.
 */
class UnderscoreReplacer implements DefinedName.DefinedNameValidatorHandler {
	StringBuffer buf;

	public boolean onInvalidChar(final int n, final char c) {
		this.buf.setCharAt(n, '_');
		return true;
	}
}
