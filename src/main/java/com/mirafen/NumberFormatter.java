/*
 * Turns a value-format index of a sheet's book into its text form, either for a locale the caller
 * gives or for the adapter's basic locale.
 */
package com.mirafen;

import text.collation.BaseObject;
import text.collation.LocaleInfo;
import text.collation.TextBuffer;

import R.SheetView;

public class NumberFormatter extends BaseObject
{
public short m_eType;
public SheetView m_view;
public int m_nIndex;
public TextBuffer m_buffer = new TextBuffer();

public String getNumberFormat(LocaleInfo formatInfo)
	{
	m_view.getBook().getValueFormat(m_nIndex).unparse(m_view.getGroup(), formatInfo, m_buffer);
	return m_buffer.toString();
	}

public String getNumberFormatLocal()
	{
	return getNumberFormat(m_view.getAdapter().getBasicLocaleInfo());
	}

public short getType()
	{
	return m_eType;
	}

public NumberFormatter(SheetView view)
	{
	m_view = view;
	// -1 marks that no format has been chosen; m_nIndex must be set to a valid index before
	// getNumberFormat is called.
	m_nIndex = -1;
	}
}
