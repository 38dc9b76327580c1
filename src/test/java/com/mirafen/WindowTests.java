package com.mirafen;

import java.awt.Frame;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the program as a person does and hands the window tests its view; runs their steps on
 * the event thread.
 */
final class WindowTests
{
	private WindowTests()
	{
	}

	static View start(String... args) throws Exception
	{
		Spreadsheet.main(args);
		View[] view = new View[1];
		for (int i = 0; i < 100 && view[0] == null; i++)
		{
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Frame f : Frame.getFrames())
					if (f.isShowing() && f instanceof JFrame && ((JFrame)f).getContentPane().getComponentCount() > 0)
						view[0] = (View)((JFrame)f).getContentPane().getComponent(0);
			});
		}
		return view[0];
	}

	@SuppressWarnings("unchecked")
	static <T> T onEdt(Callable<T> call) throws Exception
	{
		Object[] out = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				out[0] = call.call();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		return (T)out[0];
	}
}
