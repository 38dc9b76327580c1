package text.collation;

/**
 * A set of properties, each named by an EProperty; every kind of property numbers its own
 * constants from 0 through getNextPosition.
 */
public interface PropertySet {
	/** A property name, with its position among the properties of its kind. */
	public abstract static class EProperty extends Attributes.EProperty {
	}
}
