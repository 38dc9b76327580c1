package text.collation;

/**
 * A parsed token that formulas share: a shared object that makes its own new instances for copies.
 */
public abstract class SharedToken extends SharedObject
{
	/**
	 * Re-declared abstract, so every token supplies its own copy.
	 */
	public abstract SharedObject sharedNewInstance(CopyContext copyContext);
}
