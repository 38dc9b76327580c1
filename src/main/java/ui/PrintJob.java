package ui;

import app.swing.RenderContext;

import text.collation.CollationSpec;

import com.mirafen.CellException;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * A print job that the host runs for a print request: the request's settings, the group whose
 * lock guards the book while pages are counted and drawn, the paper of the printer, and the pages
 * to print.
 */
public abstract class PrintJob
{
	protected PrintSetup printSettings;
	protected CollationSpec collation;
	protected ViewAdapter adapter;
	protected RenderContext printContext;
	/**
	 * One copy until the printer's defaults give another count.
	 */
	protected int copies = 1;
	/** The pages that print, -1 until counted; the total count; the first and last page index. */
	protected int estimatedPages = -1, pageCount, fromPage, toPage;
	// The printer's paper and margins in points (US Letter until the printer tells).
	private double m_paperWidth = 612, m_paperHeight = 792;

	protected PrintJob(PrintSetup setup, ViewAdapter host, CollationSpec group)
	{
		printSettings = setup;
		adapter = host;
		collation = group;
		// The setup is linked to this job before the subclass constructor runs, so the subclass
		// fields are still unset at that point.
		setup.setJob(this);
	}

	/**
	 * Takes the printer's default paper (sizes in points, as a portrait sheet) and copies, and
	 * counts the pages on that paper. The sheet's own page setup decides the margins and the
	 * orientation, so the printer's margins, resolutions and orientation are not used.
	 */
	protected void applyDefaults(double paperWidth, double paperHeight, double left, double top, double right,
		double bottom, int resX, int resY, int nCopies, int landscape)
	{
		// The default 612 by 792 points is 8.5 by 11 inches at 72 points per inch.
		m_paperWidth = paperWidth;
		m_paperHeight = paperHeight;
		copies = nCopies;
		// Counted again on the new paper; only the effect on the page fields is kept here.
		getEstimatedNumberOfPages();
	}

	/** The printer's paper across and down, in points, as a portrait page. */
	public double getPaperWidth()
	{
		return m_paperWidth;
	}

	public double getPaperHeight()
	{
		return m_paperHeight;
	}

	/** The context that pages are counted and drawn with. */
	public RenderContext getContext()
	{
		return printContext;
	}

	/** Shows the print dialog when asked, then prints the pages; attributes may be null. */
	public abstract void filePrint(boolean showDialog, boolean silent, PrintRequestAttributeSet attributes)
		throws CellException;

	/** Counts the pages and sets the page range fields; returns the pages that print. */
	protected abstract int getEstimatedNumberOfPages();

	/** Ends the job, with the error that stopped it or null. */
	protected abstract void cleanup(Throwable error) throws CellException;
}
