package com.mirafen;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import text.collation.CollationSpec;

/**
 * The checked exception of the spreadsheet API. It carries an error code, or a type that names
 * the resource holding its text.
 */
public class CellException extends Exception
{
	/**
	 * A kind of error: the class whose resources hold its text, and the resource id.
	 */
	public static class EType
	{
		public final Class<?> m_resOwner;
		public final int m_resId;

		public EType(Class<?> resOwner, int resId)
		{
			m_resOwner = resOwner;
			m_resId = resId;
		}
	}

	// Error texts set by setMessage, for each book group and locale.
	private static final Map<CollationSpec, Map<Long, String>> m_messages = new WeakHashMap<>();

	private final short m_code;
	private final EType m_type;
	/**
	 * Set only by the three-argument constructor; otherwise null.
	 */
	private String m_title;

	public CellException(short code)
	{
		this(code, null);
	}

	public CellException(short code, String msg)
	{
		super(msg);
		m_code = code;
		m_type = null;
	}

	/** An error whose message box has the title (null for none). */
	public CellException(short code, String msg, String title)
	{
		this(code, msg);
		m_title = title;
	}

	public CellException(Throwable e)
	{
		super(e);
		// Wrapping a CellException keeps its code and type. Any other cause gets code 37.
		m_code = e instanceof CellException ? ((CellException) e).m_code : 37;
		m_type = e instanceof CellException ? ((CellException) e).m_type : null;
	}

	public CellException(EType type)
	{
		// Typed errors have code 37 and no message; their text comes from the type's resource.
		m_code = 37;
		m_type = type;
	}

	public short getErrorCode()
	{
		return m_code;
	}

	public String getTitle()
	{
		return m_title;
	}

	public EType getType()
	{
		return m_type;
	}

	/**
	 * Texts are kept in a WeakHashMap keyed by group, so once a group is unreachable elsewhere its
	 * texts go too. Every access holds the map's lock because WeakHashMap is not synchronized.
	 */
	public static void setMessage(int id, CollationSpec group, int locale, String msg)
	{
		synchronized (m_messages)
		{
			Map<Long, String> messages = m_messages.get(group);
			if (messages == null)
				m_messages.put(group, messages = new HashMap<>());
			// The locale goes in the upper 32 bits and the id in the lower: locale 1033 and id 5
			// give (1033 << 32) | 5. A negative id sign-extends over the locale bits.
			messages.put(((long) locale << 32) | id, msg);
		}
	}

	public static String getMessage(short id, CollationSpec group, int locale)
	{
		synchronized (m_messages)
		{
			Map<Long, String> texts = m_messages.get(group);
			// Null when the group has no texts, or none for this locale and id.
			return texts != null ? texts.get(((long) locale << 32) | id) : null;
		}
	}
}
