/*
 * Adapts one Printable and PageFormat to Pageable. The page count is reported as unknown, so
 * printing goes on until the Printable returns NO_SUCH_PAGE, and every page index gets the same
 * pair.
 */
package com.mirafen;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

class PrintablePages implements Pageable
{
private Printable printable;
private PageFormat pageFormat;

PrintablePages(PageFormat pf, Printable printable)
	{
	this.printable = printable;
	this.pageFormat = pf;
	}

public int getNumberOfPages()
	{
	return UNKNOWN_NUMBER_OF_PAGES;
	}

public PageFormat getPageFormat(int pageIndex)
	{
	return pageFormat;
	}

public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException
	{
	return printable;
	}
}
