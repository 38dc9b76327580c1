/*
 * Prints a sheet through the Java print API, acting as both Printable and Pageable for its
 * PrinterJob. filePrint reads the default page, applies its paper size and margins, optionally
 * shows the print dialog, then hands itself to the job and prints under the collation lock. The
 * job then asks for the page count and formats and calls print per page, which renders into a
 * shared RenderContext. cleanup ends every job, reporting success or failure to the print
 * settings.
 */
package app.swing;

import text.collation.CollationSpec;
import text.collation.SheetException;

import app.graphics.DrawContext;

import ui.PrintJob;
import ui.PrintSetup;
import ui.ViewAdapter;

import com.mirafen.CellException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.PrintRequestAttributeSet;

public class SheetPrinter extends PrintJob implements Printable, Pageable
{
  private Component parentComponent;
  private boolean checked = false;
  private boolean firstPage = true;
  private PrinterJob printerJob;
  private PageFormat defaultPage;

  public SheetPrinter(PrintSetup setup, Object component, ViewAdapter host, CollationSpec group, Object job)
  {
    super(setup, host, group);
    this.parentComponent = (Component)component;
    this.printerJob = (PrinterJob)job;
  }

  public void filePrint(boolean showDialog, boolean silent, PrintRequestAttributeSet attributes) throws CellException
  {
    if(this.printerJob == null)
      this.printerJob = PrinterJob.getPrinterJob();

    // cleanup always throws for a SheetException, so these checks end the call when no job or
    // default page is available.
    if(this.printerJob == null)
      this.cleanup(new SheetException());

    this.defaultPage = this.printerJob.defaultPage();
    if(this.defaultPage == null)
      this.cleanup(new SheetException());

    Paper paper = this.defaultPage.getPaper();
    // Margins come from the imageable area: a 612-point-wide paper with imageable x 72 and width
    // 468 gives left and right margins of 72. Landscape orientation (0) maps to 0, any other to 1.
    this.applyDefaults(paper.getWidth(), paper.getHeight(), paper.getImageableX(), paper.getImageableY(), paper.getWidth() - paper.getImageableWidth() - paper.getImageableX(), paper.getHeight() - paper.getImageableHeight() - paper.getImageableY(), -1, -1, 1, this.defaultPage.getOrientation() != 0?0:1);
    // Around the dialog the adapter is marked as having an active child, mouse state is reset and
    // the group lock is unwound; the finally block restores all three whatever the dialog does.
    // Cancelling returns without printing or cleanup.
    if(showDialog && SwingViewAdapter.getJDKAdapter().isDispatchThread())
    {
      boolean wasChildActive = ((SwingViewAdapter)this.adapter).isChildActive();
      ((SwingViewAdapter)this.adapter).setChildActive(true);
      ((SwingViewAdapter)this.adapter).resetMouseState();
      int lockDepth = this.adapter.getGroup().unwindLock();
      boolean accepted = false;

      try
      {
        accepted = this.printerJob.printDialog();
      } finally
      {
        this.adapter.getGroup().rewindLock(lockDepth);
        ((SwingViewAdapter)this.adapter).setChildActive(wasChildActive);
        ((SwingViewAdapter)this.adapter).checkActive();
      }

      if(!accepted)
        return;
    }

    if(!this.printSettings.isModified())
      this.printSettings.setModified(true);

    this.copies = this.printerJob.getCopies();
    this.printerJob.setCopies(this.copies);
    // firstPage is reset so the first page printed in this job clears its area.
    this.printerJob.setPageable(this);
    this.firstPage = true;
    this.collation.getLock();

    try
    {
      if(attributes == null)
        this.printerJob.print();
      else
        this.printerJob.print(attributes);
    } catch(Exception e)
    {
      // A user abort ends the job quietly; any other failure surfaces as a SheetException.
      this.cleanup(e);
      // Reached only after a user abort, since cleanup throws for every other error.
      return;
    } finally
    {
      this.collation.releaseLock();
    }
    this.cleanup(null);
  }

  protected void cleanup(Throwable error) throws SheetException
  {
    // Dropping the job and context makes the next filePrint fetch a new job and rebuild the
    // measuring context.
    this.printerJob = null;
    this.printContext = null;
    this.printSettings.finished(error);
    if(error != null && !(error instanceof PrinterAbortException))
      throw error instanceof SheetException?(SheetException)error:new SheetException(error);
  }

  /**
   * Falls back from the parent component's toolkit to the default toolkit, then to 96 dpi if both
   * fail.
   */
  private int getScreenDpi()
  {
    try
    {
      return this.parentComponent.getToolkit().getScreenResolution();
    } catch(Throwable e)
    {
      try
      {
        return Toolkit.getDefaultToolkit().getScreenResolution();
      } catch(Throwable e1)
      {
        return 96;
      }
    }
  }

  protected int getEstimatedNumberOfPages()
  {
    this.collation.getLock();

    try
    {
      // Built once per job on a 1x1 binary image so pages can be counted at screen resolution
      // before printer graphics exist.
      if(this.printContext == null)
      {
        this.printContext = new RenderContext();
        Graphics graphics = (new BufferedImage(1, 1, 12)).getGraphics();
        this.printContext.init(this.parentComponent, graphics, this.adapter, true, this.collation);
        int dpi = this.getScreenDpi();
        this.printContext.setPixelRes(dpi, dpi);
        this.printContext.setPrinting(true);
      }

      int pages = this.computePageRange(this.printContext);
      return pages;
    } finally
    {
      this.collation.releaseLock();
    }
  }

  private int computePageRange(DrawContext context)
  {
    this.collation.getLock();

    try
    {
      // With 10 pages, start -1 and end 20 give pages 0 to 9, count 10; start 7 and end 3 are
      // swapped to 3 to 7, count 5. pageCount keeps the full total.
      this.estimatedPages = this.pageCount = this.printSettings.getNumPages(context);
      this.fromPage = this.printSettings.getStartPage();
      if(this.fromPage < 0)
        this.fromPage = 0;

      this.toPage = this.printSettings.getEndPage();
      if(this.toPage < 0 || this.toPage >= this.estimatedPages)
        this.toPage = this.estimatedPages - 1;

      if(this.toPage < this.fromPage)
      {
        int swap = this.fromPage;
        this.fromPage = this.toPage;
        this.toPage = swap;
      }

      this.estimatedPages = this.toPage - this.fromPage + 1;
      return this.estimatedPages;
    } finally
    {
      this.collation.releaseLock();
    }
  }

  public int getNumberOfPages()
  {
    if(this.estimatedPages < 0)
      throw new AssertionError("num pages never set/initialized");
    else
      return this.estimatedPages;
  }

  public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException
  {
    // Cloning keeps per-page changes out of the shared default page; validatePage fits the result
    // to the printer.
    PageFormat format = (PageFormat)this.defaultPage.clone();
    this.printSettings.getPageFormat(pageIndex, format);
    return this.printerJob.validatePage(format);
  }

  public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException
  {
    return this;
  }

  public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException
  {
    this.collation.getLock();

    try
    {
      Graphics2D g2 = (Graphics2D)graphics;
      g2.getTransform();
      AffineTransform restoreTransform = null;
      int dpiX = 72;
      int dpiY = 72;
      if(this.firstPage)
      {
        this.firstPage = false;
        g2.setColor(Color.white);
        g2.fillRect((int)format.getImageableX(), (int)format.getImageableY(), (int)format.getImageableWidth(), (int)format.getImageableHeight());
      }

      double resolutionX = this.printContext.getResolutionX();
      double resolutionY = this.printContext.getResolutionY();
      // The context is rebound to the printer graphics at 72 dpi, the print API's user-space
      // resolution; if that changes the resolution from the measuring pass, the page range is
      // recomputed.
      this.printContext.init(this.parentComponent, graphics, this.adapter, false, this.collation);
      this.printContext.setPixelRes(dpiX, dpiY);
      this.printContext.setPrinting(true);
      if(this.printContext.getResolutionX() != resolutionX || this.printContext.getResolutionY() != resolutionY)
        this.getEstimatedNumberOfPages();

      // Job indexes are relative to the range: with fromPage 3, index 0 prints page 3. Returning 1
      // (NO_SUCH_PAGE) past the total stops the job; 0 (PAGE_EXISTS) confirms the page.
      int page = pageIndex + this.fromPage;
      if(page < 0 || page >= this.pageCount)
        return 1;

      this.printSettings.print(this.printContext, page);
      if(restoreTransform != null)
        g2.setTransform(restoreTransform);

      return 0;
    } finally
    {
      this.collation.releaseLock();
    }
  }
}
