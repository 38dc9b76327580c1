package pivot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import text.collation.CollationSpec;
import text.collation.TextBuffer;
import text.collation.WeightParser;

/**
 * Parses the formula of a calculated item over the fields of a cache: numbers, + - * / ^,
 * parentheses, and references to items as Field[Item], 'Field'[Item], Field[n] (the n-th item),
 * Field[+n] or Field[-n] (relative), a bare item name, or (when special items are allowed) #n for
 * the n-th item of the current field. The parsed formula is kept in reverse Polish order.
 */
public class PivotFormulaParser
{
	private final PivotCache m_cache;
	/**
	 * Turns on #n and the numeric forms Field[n], Field[+n] and Field[-n].
	 */
	private final boolean m_bSpecialItems;
	private final List<PivotFormulaToken> m_tokens = new ArrayList<>();
	/**
	 * When set, checkRange refuses brackets on any other field, and #n refers to this field.
	 */
	private CacheField m_currentField;

	PivotFormulaParser(PivotCache cache, boolean specialItems)
	{
		m_cache = cache;
		m_bSpecialItems = specialItems;
	}

	CollationSpec getContext()
	{
		return m_cache.getBook().getGroup();
	}

	/** The field whose calculated item is parsed, or null. */
	CacheField getCurrentField()
	{
		return m_currentField;
	}

	void setCurrentField(CacheField field)
	{
		m_currentField = field;
	}

	public void clear()
	{
		resetTokens();
		m_currentField = null;
	}

	void resetTokens()
	{
		m_tokens.clear();
	}

	int getTokenCount()
	{
		return m_tokens.size();
	}

	PivotFormulaToken getToken(int i)
	{
		return m_tokens.get(i);
	}

	/** The index of the last token read. */
	int getCurrentIndex()
	{
		// This is -1 when no token has been read.
		return m_tokens.size() - 1;
	}

	boolean allowsSpecialItems()
	{
		return m_bSpecialItems;
	}

	/** The field of the last token, null when none was read. */
	PivotReference getReference()
	{
		return m_tokens.isEmpty() ? null : getToken(getCurrentIndex()).getCacheField();
	}

	// ---- names (a table's parser names its own fields)

	int getRangeCount()
	{
		return m_cache.getFieldCount();
	}

	TextBuffer getRangeName(int ndx)
	{
		return new TextBuffer(m_cache.getField(ndx).getName());
	}

	private int findField(TextBuffer name)
	{
		// Matching ignores case, and the first field whose name matches wins.
		for (int i = 0; i < getRangeCount(); i++)
			if (getRangeName(i).toString().equalsIgnoreCase(name.toString()))
				return i;
		return -1;
	}

	TextBuffer getItemName(TextBuffer rangeName, int ndx)
	{
		CacheField f = getCacheField(rangeName);
		// Indexes past the plain items go to calculated items. For example, with 5 items, index 6
		// is calculated item 1.
		return new TextBuffer(ndx < f.getItemCount() ? f.getItem(ndx).getName() : f.getCalcItem(ndx - f.getItemCount()).getName());
	}

	boolean isKnownName(TextBuffer name)
	{
		return findField(name) != -1;
	}

	boolean hasItem(TextBuffer rangeName, TextBuffer itemName)
	{
		return lookupItem(rangeName, itemName) != null;
	}

	/** Whether item references are always written as Field[Item]. */
	boolean alwaysQualify()
	{
		return false;
	}

	CacheField getCacheField(TextBuffer rangeName)
	{
		// Expects a known name. Callers check it with isKnownName or take it from getRangeName.
		return m_cache.getField(findField(rangeName));
	}

	/** The item (or calculated item) of that name of the field, or null. */
	CacheItem lookupItem(TextBuffer rangeName, TextBuffer itemName)
	{
		int i = findField(rangeName);
		if (i < 0)
			return null;
		CacheField f = m_cache.getField(i);
		// Plain items are searched before calculated ones, so a plain item wins when both carry
		// the name. Matching ignores case.
		for (int k = 0; k < f.getItemCount() + f.getCalcItemCount(); k++)
		{
			CacheItem item = k < f.getItemCount() ? f.getItem(k) : f.getCalcItem(k - f.getItemCount());
			if (item.getName().equalsIgnoreCase(itemName.toString()))
				return item;
		}
		return null;
	}

	/** Refuses a field other than the current one (a table's parser checks its own fields). */
	void checkRange(TextBuffer rangeName) throws PivotFormulaException
	{
		if (m_currentField != null && getCacheField(rangeName) != m_currentField)
			throw new PivotFormulaException(PivotFormulaException.eBadFormula);
	}

	// ---- tokens

	private PivotFormulaToken addToken(CacheField field, CacheItem item)
	{
		PivotFormulaToken token = new PivotFormulaToken();
		token.setCacheField(field);
		token.setCacheItem(item);
		// Numbered tokens have no item and set the bracket flag themselves.
		token.setBracketed(item != null);
		m_tokens.add(token);
		return token;
	}

	/** Adds a token for each field having an item of that name and returns their count. */
	int matchName(TextBuffer name)
	{
		// A token is added for every match, even when the count is not 1. Callers treat any other
		// count as an error.
		int n = 0;
		for (int i = 0; i < getRangeCount(); i++)
		{
			CacheItem item = lookupItem(getRangeName(i), name);
			if (item != null)
			{
				addToken(getCacheField(getRangeName(i)), item);
				n++;
			}
		}
		return n;
	}

	private static boolean atEnd(WeightParser p)
	{
		return p.m_nNext >= p.m_nLength;
	}

	private static char peek(WeightParser p)
	{
		// Returns 0 at the end, which fails every character test of the callers.
		return atEnd(p) ? 0 : p.getNextCharWithoutAdvance();
	}

	// a quoted name ('' for a quote) or a run of letters, digits, '_' and '.'
	private static TextBuffer readName(WeightParser p)
	{
		TextBuffer name = new TextBuffer();
		// A quoted name ends at a single quote. An unterminated one gives null.
		if (peek(p) == '\'')
		{
			p.advance();
			while (!atEnd(p))
			{
				char ch = p.getNextChar();
				if (ch == '\'')
				{
					if (peek(p) != '\'')
						return name;
					p.advance();
				}
				name.append(ch);
			}
			return null;
		}
		// Unquoted names may hold spaces. Each trailing space is taken off the name and the parser
		// backs up over it, so the space stays unread.
		while (!atEnd(p) && (Character.isLetterOrDigit(peek(p)) || peek(p) == '_' || peek(p) == '.' || peek(p) == ' '))
			name.append(p.getNextChar());
		while (name.length() > 0 && name.charAt(name.length() - 1) == ' ')
		{
			name.delete(name.length() - 1, 1);
			p.backup();
		}
		return name.length() == 0 ? null : name;
	}

	/**
	 * Reads one reference: Field[Item], Field[n], Field[+n], or a quoted name alone (an item, or a
	 * field). Leaves the parser where it was and returns false when none is there.
	 */
	boolean getNextIndexToken(WeightParser p) throws PivotFormulaException
	{
		// Kept so the parser can rewind when the text is not a reference.
		int start = p.m_nNext;
		boolean quoted = peek(p) == '\'';
		TextBuffer name = readName(p);
		if (name == null)
		{
			p.m_nNext = start;
			return false;
		}
		// Without '[' only a quoted name counts. It is taken as an item that exactly one field
		// has, or else as a field.
		if (peek(p) != '[')
		{
			if (!quoted)
			{
				p.m_nNext = start;
				return false;
			}
			if (matchName(name) == 1)
				return true;
			if (isKnownName(name))
			{
				addToken(getCacheField(name), null);
				return true;
			}
			throw new PivotFormulaException(PivotFormulaException.eBadFormula);
		}
		// An unknown field before '[' is an error, not a fallback to a bare name.
		if (!isKnownName(name))
		{
			p.m_nNext = start;
			throw new PivotFormulaException(PivotFormulaException.eBadFormula);
		}
		checkRange(name);
		p.advance();
		CacheField field = getCacheField(name);
		char sign = peek(p);
		// GETPIVOTDATA names items by what they show, so there digits are an item's name (a year)
		if (allowsSpecialItems() && (sign == '+' || sign == '-' || Character.isDigit(sign)))
		{
			int from = p.m_nNext;
			if (sign == '+' || sign == '-')
				p.advance();
			while (Character.isDigit(peek(p)))
				p.advance();
			int n;
			try
			{
				// A leading '+' is skipped and '-' is kept, so n carries the sign. Too many
				// digits, or a sign without digits, end in eBadFormula.
				n = Integer.parseInt(p.getString(sign == '+' ? from + 1 : from, p.m_nNext));
			}
			catch (NumberFormatException e)
			{
				throw new PivotFormulaException(PivotFormulaException.eBadFormula);
			}
			if (peek(p) != ']')
				throw new PivotFormulaException(PivotFormulaException.eBadFormula);
			p.advance();
			PivotFormulaToken token = addToken(field, null);
			token.setBracketed(true);
			token.setNumbered(true);
			token.setRelative(sign == '+' || sign == '-');
			// Absolute numbers count from 1 and are stored from 0, so Field[3] gives offset 2.
			// Relative numbers are kept as written, so Field[-1] gives -1.
			token.setOffset(token.isRelative() ? n : n - 1);
			return true;
		}
		TextBuffer itemName = readName(p);
		// an item the field does not have is refused before the ']' is passed, so a caller that
		// reads the text on as names does not find its end
		CacheItem item = itemName == null ? null : lookupItem(name, itemName);
		if (item == null || peek(p) != ']')
			throw new PivotFormulaException(PivotFormulaException.eBadFormula);
		p.advance();
		addToken(field, item);
		return true;
	}

	/** Reads #n: the n-th item of the current field. */
	boolean parseSpecialItem(WeightParser p)
	{
		// Called with the parser on '#', which the first advance steps over. Without digits or a
		// current field it rewinds and returns false. #3 gives offset 2.
		int start = p.m_nNext;
		p.advance();
		int from = p.m_nNext;
		while (Character.isDigit(peek(p)))
			p.advance();
		if (p.m_nNext == from || m_currentField == null)
		{
			p.m_nNext = start;
			return false;
		}
		PivotFormulaToken token = addToken(m_currentField, null);
		token.setBracketed(true);
		token.setNumbered(true);
		token.setOffset(Integer.parseInt(p.getString(from, p.m_nNext)) - 1);
		return true;
	}

	// ---- formulas

	/** A parsed formula: numbers (Double), item tokens (PivotFormulaToken) and operators (Character) in reverse Polish order. */
	public static final class Formula extends PivotCache.Item
	{
		final List<Object> m_rpn = new ArrayList<>();
		final String m_text;

		Formula(String text)
		{
			m_text = text;
		}

		public String getText()
		{
			return m_text;
		}

		/** The item tokens of the formula. */
		public List<PivotFormulaToken> getReferences()
		{
			List<PivotFormulaToken> list = new ArrayList<>();
			for (Object o : m_rpn)
				if (o instanceof PivotFormulaToken)
					list.add((PivotFormulaToken) o);
			return list;
		}

		/** Computes the formula with the values of the referenced items. */
		public double evaluate(ToDoubleFunction<PivotFormulaToken> itemValue)
		{
			// Each entry pushes at most one value, so the entry count is always enough room.
			double[] stack = new double[m_rpn.size()];
			int sp = 0;
			for (Object o : m_rpn)
			{
				if (o instanceof Double)
					stack[sp++] = (Double) o;
				else if (o instanceof PivotFormulaToken)
					stack[sp++] = itemValue.applyAsDouble((PivotFormulaToken) o);
				else if ((Character) o == '~')
					stack[sp - 1] = -stack[sp - 1];
				else
				{
					// The top value is the right operand, so 8 2 / gives 4.
					double b = stack[--sp], a = stack[sp - 1];
					char op = (Character) o;
					// Any other operator is '^'.
					stack[sp - 1] = op == '+' ? a + b : op == '-' ? a - b : op == '*' ? a * b : op == '/' ? a / b : Math.pow(a, b);
				}
			}
			// A formula built by parseFormula leaves exactly one value.
			return stack[0];
		}
	}

	/** Parses text (a leading '=' allowed) for the item of the current field. */
	public Formula parseFormula(String text) throws PivotFormulaException
	{
		resetTokens();
		// The leading '=' is dropped for parsing, while the Formula keeps the text as given.
		WeightParser p = getContext().getStringParser(text.startsWith("=") ? text.substring(1) : text);
		try
		{
			Formula f = new Formula(text);
			parseSum(p, f);
			p.clipWhiteSpace();
			// Input left over after a complete expression is an error.
			if (!atEnd(p))
				throw new PivotFormulaException(PivotFormulaException.eBadFormula);
			for (PivotFormulaToken token : f.getReferences())
			{
				// A token with neither an item nor a number is a bare field name, which has no
				// value.
				if (token.getCacheItem() == null && !token.isNumbered())
					throw new PivotFormulaException(PivotFormulaException.eBadFormula);
				// f.m_names gets one entry per reference, in RPN order.
				// PivotFieldSettingsImpl.saveTo checks these for index use.
				f.m_names.add(new ItemNameToken(token.getCacheField().getLegacyNewIndex(), true, token.isNumbered(), token.isNameError()));
			}
			return f;
		}
		finally
		{
			// The parser is released even when parsing throws.
			getContext().release(p);
		}
	}

	private void parseSum(WeightParser p, Formula f) throws PivotFormulaException
	{
		parseProduct(p, f);
		// Left-associative, so 1-2-3 becomes 1 2 - 3 -, which is -4.
		for (p.clipWhiteSpace(); peek(p) == '+' || peek(p) == '-'; p.clipWhiteSpace())
		{
			char op = p.getNextChar();
			parseProduct(p, f);
			f.m_rpn.add(op);
		}
	}

	private void parseProduct(WeightParser p, Formula f) throws PivotFormulaException
	{
		parsePower(p, f);
		for (p.clipWhiteSpace(); peek(p) == '*' || peek(p) == '/'; p.clipWhiteSpace())
		{
			char op = p.getNextChar();
			parsePower(p, f);
			f.m_rpn.add(op);
		}
	}

	/**
	 * Right-associative and below unary. 2^3^2 becomes 2 3 2 ^ ^, which is 512, and -2^2 becomes 2
	 * ~ 2 ^, which is 4.
	 */
	private void parsePower(WeightParser p, Formula f) throws PivotFormulaException
	{
		parseUnary(p, f);
		p.clipWhiteSpace();
		if (peek(p) == '^')
		{
			p.advance();
			parsePower(p, f);
			f.m_rpn.add('^');
		}
	}

	private void parseUnary(WeightParser p, Formula f) throws PivotFormulaException
	{
		p.clipWhiteSpace();
		char ch = peek(p);
		// Unary '+' adds nothing, while '-' adds '~' after its operand.
		if (ch == '-' || ch == '+')
		{
			p.advance();
			parseUnary(p, f);
			if (ch == '-')
				f.m_rpn.add('~');
			return;
		}
		if (ch == '(')
		{
			p.advance();
			parseSum(p, f);
			p.clipWhiteSpace();
			if (peek(p) != ')')
				throw new PivotFormulaException(PivotFormulaException.eBadFormula);
			p.advance();
			return;
		}
		// Digits and dots are read as one run, so 1.2.3 fails in parseDouble and becomes
		// eBadFormula.
		if (Character.isDigit(ch) || ch == '.')
		{
			int from = p.m_nNext;
			while (Character.isDigit(peek(p)) || peek(p) == '.')
				p.advance();
			try
			{
				f.m_rpn.add(Double.parseDouble(p.getString(from, p.m_nNext)));
			}
			catch (NumberFormatException e)
			{
				throw new PivotFormulaException(PivotFormulaException.eBadFormula);
			}
			return;
		}
		// The index of the first token that matchName may add below.
		int n = getTokenCount();
		// '&&' binds first, so a reference is tried when #n is off or fails.
		if (ch == '#' && allowsSpecialItems() && parseSpecialItem(p) || getNextIndexToken(p))
		{
			f.m_rpn.add(getToken(getCurrentIndex()));
			return;
		}
		TextBuffer name = readName(p);
		// A bare unquoted name must be an item of exactly one field.
		if (name == null || matchName(name) != 1)
			throw new PivotFormulaException(PivotFormulaException.eBadFormula);
		f.m_rpn.add(getToken(n));
	}
}
