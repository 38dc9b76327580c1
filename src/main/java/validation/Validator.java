package validation;

/**
 * A book part that is checked, and its indexes renumbered, before the book is written: the
 * pivot group of a book is one.
 */
public interface Validator {
	void validate() throws Exception;

	void resetIndexes();
}
