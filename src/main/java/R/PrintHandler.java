package R;

import app.swing.SwingViewAdapter;

import text.collation.PrintException;

import ui.PrintJob;
import ui.PrintSetup;

import com.mirafen.CellException;

import java.awt.print.PrinterJob;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Prints the sheet of a view through the print job of its Swing host. The media set may be a
 * PrinterJob to print with or the PrintRequestAttributeSet of the print.
 */
public class PrintHandler {
	private final SheetView m_view;
	private final Object m_media;

	public PrintHandler(SheetView view, boolean preview, Object mediaset) throws PrintException {
		// A preview needs a preview job, which the Swing host does not make.
		if (preview || !(view.getAdapter() instanceof SwingViewAdapter))
			throw new PrintException();
		m_view = view;
		m_media = mediaset;
	}

	public void filePrint(boolean showDialog) throws PrintException {
		PrintSetup setup = new PrintSetup(new SheetPages(m_view));
		// Only a PrinterJob is handed over as the job to print with; any other media goes in as
		// null.
		PrintJob job = ((SwingViewAdapter) m_view.getAdapter()).createPrintJob(setup,
				m_media instanceof PrinterJob ? m_media : null);
		try {
			// Only an attribute set is passed on here; a PrinterJob or anything else gives null
			// attributes.
			job.filePrint(showDialog, false, m_media instanceof PrintRequestAttributeSet ? (PrintRequestAttributeSet) m_media : null);
		} catch (CellException e) {
			// PrintException is made without a cause, so the CellException is attached with
			// initCause to stay in the stack trace.
			PrintException pe = new PrintException();
			pe.initCause(e);
			throw pe;
		}
	}
}
