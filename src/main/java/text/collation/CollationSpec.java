package text.collation;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The collation group of a document: its user-interface locale and the cache of the objects made
 * for a locale (weight tables, resources), so that each is made once per group. It also holds the
 * group's re-entrant lock, its locale settings and its background threads.
 */
public class CollationSpec implements Registrant
{
	/**
	 * Re-entrant, so nested getLock calls on one thread nest. Each call must be matched by
	 * releaseLock.
	 */
	private final ReentrantLock m_lock = new ReentrantLock();
	private LocaleInfo m_localeInfo;
	private LocaleInfo m_invariantInfo;
	/**
	 * One pooled parser only: release keeps the last one given back, and a parser taken while the
	 * pool is empty is new.
	 */
	private WeightParser m_freeParser;
	private ThreadPool m_threadPool;
	private StringComparator m_comparator;

	/**
	 * Fixed when the group is made, while getFormatLocale reads the default on every call.
	 */
	private final int m_lcidUI = LocaleUtil.getDefault();
	private final ArrayList<LocaleObject> m_localeObjs = new ArrayList<LocaleObject>();

	/** The Windows code page of the group's 8-bit text (Western, 1252). */
	public short getCodePage()
	{
		return 1252;
	}

	public void beginReadingFile()
	{
	}

	public void endReadingFile()
	{
	}

	public int getUILocale()
	{
		return m_lcidUI;
	}

	/** The locale number (packed as LocaleUtil packs it) of the group's number and date formats: the default locale. */
	public int getFormatLocale()
	{
		return LocaleUtil.getDefault();
	}

	// The cached object of this type made for the two locales, or null.
	public synchronized LocaleObject getLocaleObj(int type, int lcid, int lcidUI)
	{
		// Linear search. addLocaleObj adds without checking, so callers look up here before
		// adding.
		for (LocaleObject o : m_localeObjs)
			if (o.m_nType == type && o.m_lcid == lcid && o.m_lcidUI == lcidUI)
				return o;
		return null;
	}

	public synchronized void addLocaleObj(LocaleObject obj)
	{
		m_localeObjs.add(obj);
	}

	public void getLock()
	{
		m_lock.lock();
	}

	public void releaseLock()
	{
		m_lock.unlock();
	}

	public void removeReleaseLockListener(Object listener)
	{
	}

	/** Gives back every hold this thread has on the lock and returns their count. */
	public int unwindLock()
	{
		// With no holds the count is 0 and nothing is unlocked.
		int n = m_lock.getHoldCount();
		for (int i = 0; i < n; i++)
			m_lock.unlock();
		return n;
	}

	/** Takes the lock again as often as unwindLock gave it back. */
	public void rewindLock(int count)
	{
		// count must come from unwindLock on the same thread, or the lock ends up held too often
		// or too rarely.
		for (int i = 0; i < count; i++)
			m_lock.lock();
	}

	public synchronized LocaleInfo getBasicLocaleInfo()
	{
		if (m_localeInfo == null)
			m_localeInfo = new LocaleInfo(this, false);
		return m_localeInfo;
	}

	/** With the flag LocaleInfo.eInvariant the invariant (English) settings, else the local ones. */
	public synchronized LocaleInfo getBasicLocaleInfo(int flags)
	{
		if ((flags & LocaleInfo.eInvariant) == 0)
			return getBasicLocaleInfo();
		if (m_invariantInfo == null)
			m_invariantInfo = new LocaleInfo(this, true);
		return m_invariantInfo;
	}

	/** A parser over s; give it back with release. */
	public synchronized WeightParser getStringParser(String s)
	{
		WeightParser p = m_freeParser != null ? m_freeParser : new WeightParser(this);
		// Emptying the pool means two callers never get the same parser.
		m_freeParser = null;
		p.init(s);
		return p;
	}

	public WeightParser getStringParser(TextBuffer s)
	{
		return getStringParser(s.toString());
	}

	/** Appends d to text, whole numbers without a fraction, with decimal as the decimal separator. */
	public void append(double d, TextBuffer text, CollationElement decimal)
	{
		// 3.0 writes "3" and 2.5 with decimal ',' writes "2,5". From 1e15 up, Double.toString is
		// used, so 1e15 writes "1,0E15"; the bound also keeps the long cast exact.
		text.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d).replace('.', decimal.m_ch));
	}

	public synchronized void release(WeightParser parser)
	{
		m_freeParser = parser;
	}

	public boolean equalsIgnoreCase(String a, String b)
	{
		// Two nulls are equal; null and a string are not.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** The group's threads, or null before useThreadPool. */
	public synchronized ThreadPool getThreadPool()
	{
		return m_threadPool;
	}

	public synchronized void useThreadPool()
	{
		if (m_threadPool == null)
			m_threadPool = new ThreadPool();
	}

	public synchronized StringComparator getStringComparator()
	{
		if (m_comparator == null)
			m_comparator = new StringComparator(this);
		return m_comparator;
	}

	/** The number formats of the group's locale. */
	public synchronized ExtendedLocaleInfo getExtendedLocaleInfo()
	{
		if (m_extendedInfo == null)
			m_extendedInfo = new ExtendedLocaleInfo();
		return m_extendedInfo;
	}

	private ExtendedLocaleInfo m_extendedInfo;
}
