/*
 * Acts as a copyable, registrable cache producer bound to a workbook. It holds a link to the pivot
 * cache it feeds, plus a shared-copy path and a name given at creation. Copying takes two steps:
 * the copy constructor maps the workbook into the destination, then copyFrom brings over the path
 * and name and maps the cache through the same copy context. Refreshing only marks the producer as
 * refreshed.
 */
package pivot;

import text.collation.CopyContext;
import text.collation.CopyUtil;
import text.collation.Copyable;
import text.collation.Registrant;
import text.collation.RegistrantBase;
import text.collation.TextBuffer;

import core.CacheProducer;
import R.Workbook;

import com.mirafen.CellException;

public class ExternalPivotCache
	extends RegistrantBase
	implements
		CacheProducer
{
	/*
	 * ExternalCache data definition.
	 */
	private final Workbook					book;

	/**
	 * Set at creation or later through setCache; copyFrom replaces it with the destination copy of
	 * the original's cache.
	 */
	private PivotCache					cache;

	private boolean			refreshed;

	private transient String			sharedCopy;

	private transient String			copyName;

	private final transient TextBuffer	sharedName	= new TextBuffer();

	protected static ExternalPivotCache create(final Workbook book,
		final PivotCache cache, final String sharedCopyPath, final String aName)
	{
		return new ExternalPivotCache(book, cache, sharedCopyPath, aName);
	}

	/**
	 * Used by createCopy. Only the workbook is mapped here; cache, path and name stay unset until
	 * copyFrom runs on the new object.
	 */
	protected ExternalPivotCache(final ExternalPivotCache o,
		final CopyContext cc)
	{
		super(o, cc);
		this.book = (Workbook) CopyUtil.getDstCopy(o.book, cc);
	}

	private ExternalPivotCache(final Workbook book, final PivotCache cache,
		final String sharedCopyPath, final String aName)
	{
		this.book = book;
		this.cache = cache;
		this.sharedCopy = sharedCopyPath;
		this.copyName = aName;
	}

	/**
	 * Creates a producer with no cache, path or name, so the cache has to be attached afterwards
	 * through setCache.
	 */
	ExternalPivotCache(final Workbook book)
	{
		this(book, null, null, null);
	}

	@Override
	public Copyable createCopy(final CopyContext cc)
	{
		return new ExternalPivotCache(this, cc);
	}

	@Override
	public void copyFrom(final Registrant other, final CopyContext cc)
	{
		final ExternalPivotCache original = (ExternalPivotCache) other;
		this.sharedCopy = original.sharedCopy;
		this.copyName = original.copyName;
		super.copyFrom(other, cc);
		// Runs after super.copyFrom. original.cache must be non-null here, or this line throws
		// NullPointerException.
		this.cache = (PivotCache) original.cache.getDstCopy(cc);
	}

	@Override
	public int compare(final Registrant other, final CopyContext cc)
	{
		final ExternalPivotCache that = (ExternalPivotCache) other;

		if (this == that)
			return 0;

		return 0;
	}

	protected void setCache(final PivotCache cache)
	{
		this.cache = cache;
	}

	public void refresh(final PivotCache cache)
		throws CellException
	{
		this.refreshed = true;
	}

	public void finishRead()
	{
		return;
	}
}
