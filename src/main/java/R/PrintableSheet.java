/*
 * Contract for sheets that a print job can paginate and print.
 */
package R;

import ui.PrintJob;

public interface PrintableSheet {
	int print(PrintJob job, int min, int max);

	void calculatePageCount(PrintJob job);

	int getPageCount();

	PrintInfo getPrintInfo();

	boolean isChartSheet();

	Sheet getSheet();
}
