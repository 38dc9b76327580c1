package com.mirafen;

import text.collation.BaseObject;
import text.collation.BasicLocaleInfo;
import text.collation.TextBuffer;

import model.BookView;

public class NumberFormatter extends BaseObject
{
public short m_eType;
public BookView m_view;
public int m_nIndex;
public TextBuffer m_buffer = new TextBuffer();

public String getNumberFormat(BasicLocaleInfo formatInfo)
	{
	// m_nIndex starts at -1 and must be set before this is called. The text is written into the
	// reused m_buffer, so each call overwrites it.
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

public NumberFormatter(BookView view)
	{
	m_view = view;
	m_nIndex = -1;
	}
}
