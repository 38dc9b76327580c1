package text.collation;

/**
 * An object list with a copy strategy: a copy either shares the items or holds their copies made
 * in the context.
 */
public class ObjectArray extends ObjectList implements Container {
	/** The strategy of an object array. */
	public interface Strategy extends Container.Strategy {
	}

	/**
	 * One strategy instance serves every array built without a strategy.
	 */
	private static final ArrayContainer.ArrayStrategy s_shared = new ArrayContainer.ArrayStrategy();

	protected final Container.Strategy m_strategy;

	public ObjectArray(Class<?> itemClass) {
		this(itemClass, s_shared);
	}

	public ObjectArray(Class<?> itemClass, int size) {
		this(itemClass, size, s_shared);
	}

	public ObjectArray(Class<?> itemClass, Container.Strategy strategy) {
		super(itemClass);
		m_strategy = strategy;
	}

	public ObjectArray(Class<?> itemClass, int size, Container.Strategy strategy) {
		this(itemClass, strategy);
		// The size is set, not just the capacity, so the array starts with size null items.
		growSize(size);
	}

	/** Installs the storage array; subclasses may keep it as a typed array. */
	@Override
	protected void setItems(Object[] items) {
		setArray(items);
	}

	protected void setArray(Object[] array) {
		super.setItems(array);
	}

	@Override
	public Copyable newInstance(CopyContext context) {
		return createEmpty(context);
	}

	protected Copyable createEmpty(CopyContext context) {
		// The empty copy takes the strategy's instance copy, not this strategy itself.
		return new ObjectArray(m_itemClass, m_strategy.getInstanceCopy());
	}

	@Override
	protected void copyFrom(Registrant source, CopyContext context) {
		ObjectArray src = (ObjectArray) source;
		// Only an ArrayStrategy in shared-copy mode shares the items. Any other strategy copies
		// them in the context.
		boolean shared = src.m_strategy instanceof ArrayContainer.ArrayStrategy
				&& ((ArrayContainer.ArrayStrategy) src.m_strategy).isSharedCopy();
		// A null context makes ObjectList keep the source's items instead of their copies.
		super.copyFrom(source, shared ? null : context);
	}
}
