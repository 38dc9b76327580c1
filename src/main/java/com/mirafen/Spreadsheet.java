/*
 * All work runs on the Swing event thread: the book is read first, then the frame, titled with the
 * path, lays out the view with its edit bar above and scroll bars east and south.
 */
package com.mirafen;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The program's start: a window holding a sheet view, with the file named on the command line
 * read into it.
 */
public class Spreadsheet
{
	public static void main(final String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				View view = new View();
				if (args.length > 0)
				{
					try
					{
						// Locale.ROOT keeps the .xlsx check free of the default locale's case
						// rules; any other name goes to read.
						if (args[0].toLowerCase(Locale.ROOT).endsWith(".xlsx"))
							view.getBookModel().readXLSX(args[0]);
						else
							view.getBookModel().read(args[0]);
					}
					catch (Exception e)
					{
						// A read failure is only printed; the window still opens.
						System.err.println(args[0] + ": " + e);
					}
				}
				JFrame frame = new JFrame(args.length > 0 ? args[0] : "Spreadsheet");
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				frame.getContentPane().add(view, BorderLayout.CENTER);
				frame.getContentPane().add(view.getEditBar(), BorderLayout.NORTH);
				frame.getContentPane().add(view.getScrollBar(true), BorderLayout.EAST);
				frame.getContentPane().add(view.getScrollBar(false), BorderLayout.SOUTH);
				frame.pack();
				frame.setLocationByPlatform(true);
				frame.setVisible(true);
				view.requestFocusInWindow();
			}
		});
	}
}
