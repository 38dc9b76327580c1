/*
 * Stores a list of strings as one char array joined by a single delimiter character, with null
 * standing for an empty list. count and itemStart scan the array on every call, and insert and
 * remove build a new array and hand it to setChars rather than editing in place.
 */
package R;

import text.collation.CopyableObject;

import com.mirafen.CellException;

/**
 * Helper class for manipulating delimited text.
 */
class DelimitedText extends CopyableObject
{
	char[] chars;
	char delimiter;

	DelimitedText(char c)
	{
		delimiter = c;
	}

	DelimitedText(DelimitedText that)
	{
		if (that.chars != null)
		{
			this.chars = new char[that.chars.length];
			System.arraycopy(that.chars, 0, this.chars, 0, chars.length);
		}
		this.delimiter = that.delimiter;
	}
	void clear()
	{
		chars = null;
	}
	String getString(int index) throws CellException
	{
		int start = itemStart(index);
		int chars = itemLength(start);
		return new String(this.chars, start, chars);
	}
	void append(String str) throws CellException
	{
		insert(count(), str);
	}
	void insert(int index, String str) throws CellException
	{
		int size = count();
		if (index < 0 || index > size)
			throwBadArgument();

		int oldLength = chars == null? 0: chars.length;
		int start = index >= size? oldLength: itemStart(index);

		int strLen = str.length();
		// One extra slot for a delimiter unless the list is empty. Example: "a,b" with insert(1,
		// "x") copies "a,", writes "x", a delimiter, then "b", giving "a,x,b"; appending puts the
		// delimiter before the new item instead.
		char[] buf = new char[oldLength + strLen + (size <= 0? 0: 1)];

		if (start > 0)
			System.arraycopy(chars, 0, buf, 0, start);

		int q = start;
		if (index == size && size > 0)
			buf[q++] = delimiter;
		str.getChars(0, strLen, buf, q);
		q += strLen;

		if (index < size)
			buf[q++] = delimiter;
		if (oldLength > start)
			System.arraycopy(chars, start, buf, q, oldLength - start);

		setChars(buf);
	}
	void remove(int index) throws CellException
	{
		int start = itemStart(index);
		int q = start;

		// Removing the last of several items drops the delimiter before it, otherwise the one
		// after it: "a,b" minus item 1 leaves "a", minus item 0 leaves "b".
		if (index != 0 && index == count() - 1)
			start--;
		while (q < chars.length && chars[q++] != delimiter)
			;
		char[] buf = new char[chars.length - (q - start)];
		System.arraycopy(chars, 0, buf, 0, start);
		System.arraycopy(chars, q, buf, start, chars.length - q);
		setChars(buf);
	}
	void set(String str)
	{
		if (str == null || str.length() == 0)
			clear();
		else
			setChars(str.toCharArray());
	}
	String getText()
	{
		return chars == null? "": new String(chars);
	}
	int itemLength(int start)
	{
		int q = start;
		while (q < chars.length && chars[q] != delimiter)
			q++;
		return q - start;
	}
	int itemStart(int index) throws CellException
	{
		if (chars != null)
		{
			for (int i = 0; i < chars.length;)
			{
				if (index-- == 0)
					return i;
				while (i < chars.length && chars[i++] != delimiter)
					;
				if (index == 0)
					return i;
			}
		}
		// Reached when index is past the last item or the list is empty.
		throw new CellException((short)2);
	}
	int count()
	{
		int items = 0;
		if (chars != null)
			for (int i = 0; i < chars.length;)
			{
				items++;
				while (i < chars.length && chars[i++] != delimiter)
				;
			}
		return items;
	}
	void setChars(char[] a)
	{
		chars = a;
	}
}
