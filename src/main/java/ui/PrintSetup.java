package ui;

import app.graphics.DrawContext;

import R.PrintInfo;
import R.PrintableSheet;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

/**
 * What a print job prints: a sheet's pages, and the range of them (-1 for the first or last).
 * The page setup (margins, orientation, paper) comes from the sheet's PrintInfo.
 */
public class PrintSetup implements PrintRequest
{
	private final PrintableSheet m_sheet;
	private PrintJob m_job;
	/**
	 * -1 stands for the first page as start and the last page as end.
	 */
	private int m_nStartPage = -1, m_nEndPage = -1;
	private boolean m_bModified;

	public PrintSetup(PrintableSheet sheet)
	{
		m_sheet = sheet;
	}

	void setJob(PrintJob job)
	{
		m_job = job;
	}

	public int getStartPage()
	{
		return m_nStartPage;
	}

	public int getEndPage()
	{
		return m_nEndPage;
	}

	public boolean isModified()
	{
		return m_bModified;
	}

	public void setModified(boolean b)
	{
		m_bModified = b;
	}

	/** The job has ended (error null when it printed); the sheet's pages are let go. */
	public void finished(Throwable error)
	{
		// After this, getNumPages and print pass a null job to the sheet.
		m_job = null;
	}

	/** Lays the sheet out in pages on the job's paper and returns their count. */
	public int getNumPages(DrawContext dc)
	{
		// dc is not used; the sheet is laid out for m_job.
		m_sheet.calculatePageCount(m_job);
		return m_sheet.getPageCount();
	}

	/**
	 * Sets the format's orientation and its paper's printable area from the sheet's margins
	 * (inches); for a landscape page they are turned onto the portrait paper as Java expects.
	 */
	public void getPageFormat(int pageIndex, PageFormat format)
	{
		PrintInfo info = m_sheet.getPrintInfo();
		Paper paper = format.getPaper();
		double w = paper.getWidth(), h = paper.getHeight();
		// Margins are in inches at 72 points to the inch: 0.75 inches is 54 points.
		double l = info.getLeftMargin() * 72, t = info.getTopMargin() * 72;
		double r = info.getRightMargin() * 72, b = info.getBottomMargin() * 72;
		// Letter paper (612 by 792) with 0.5-inch margins all round leaves 540 by 720 points
		// either way.
		if (info.isLandscape())
			paper.setImageableArea(t, r, w - t - b, h - l - r);
		else
			paper.setImageableArea(l, t, w - l - r, h - t - b);
		format.setPaper(paper);
		format.setOrientation(info.isLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
	}

	/** Draws the page (an index among all pages) with the job's context. */
	public void print(DrawContext dc, int page)
	{
		// The page is passed as both ends of the range.
		m_sheet.print(m_job, page, page);
	}
}
