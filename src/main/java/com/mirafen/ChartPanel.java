package com.mirafen;

import app.chart.label.ChartFacade;
import app.chart.label.ChartView;
import app.chart.label.LabelContext;
import app.graphics.DrawContext;
import app.swing.BasePanelController;
import app.swing.SwingPeer;
import app.swing.SwingViewAdapter;

import text.collation.BaseObject;
import text.collation.CollationSpec;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.OutputStream;

import R.BookListener;
import R.ChartObject;
import R.Workbook;

/**
 * Panel that draws its chart through a ChartFacade's view and serves as the image drawer for its
 * own ImageExporter.
 */
public class ChartPanel extends ViewPanel implements ChartDrawer
{
private transient ChartFacade chartModel;
public static final long serialVersionUID = 1L;
private transient BasePanelController uiListener;
private transient BookListener bookListener;
private transient Workbook book;

private ImageExporter imageEncoder = null;

public ChartPanel()
	{
	this((CollationSpec)null);
	}

public ChartPanel(CollationSpec collator)
	{
	this((LabelContext)null, collator);
	}

public ChartPanel(LabelContext context, CollationSpec collator)
	{
	super(new SwingPeer());

	// The view must come from the facade, because getChartView casts it to ChartView.
	chartModel = new ChartFacade(context, collator, group);
	view = chartModel.getChartView();

	this.setOpaque(false);
	addUIListener();

	// A chart of a sheet is drawn again when a cell of its book changes, while the panel is shown.
	if(context != null && context.getModelSource() instanceof ChartObject)
		{
		book = ((ChartObject)context.getModelSource()).m_sheet.getBook();
		bookListener = new BookListener.Adapter()
			{
			public void modified(int row, int column)
				{
				view.invalidate();
				}

			public void modified(int top, int left, int bottom, int right, int row, int col, int nType, int nFonts)
				{
				view.invalidate();
				}

			// a drawing of the book changed (the chart among them)
			public void bookUpdate(boolean force)
				{
				view.invalidate();
				}
			};
		}
	}

@Override
public void addNotify()
	{
	super.addNotify();
	if(bookListener != null)
		{
		book.addBookListener(bookListener);
		}
	}

@Override
public void removeNotify()
	{
	if(bookListener != null)
		{
		book.removeBookListener(bookListener);
		}
	super.removeNotify();
	}

/**
 * A panel over the model of the facade given; the facade then draws and selects through the
 * panel's view.
 */
public ChartPanel(ChartFacade model)
	{
	this((LabelContext)model.getChartView().getModel(), model.getChartView().getGroup());
	model.setChartView(getChartView());
	chartModel = model;
	}

@Override
public void destroy()
	{
	// The listener is detached while the adapter and model are still in place, and only then is
	// the model dropped.
	destroyUIListener();
	if(bookListener != null)
		{
		book.removeBookListener(bookListener);
		}
	chartModel = null;
	super.destroy();
	}

public ChartFacade getChartModel()
	{
	return chartModel;
	}

/**
 * Creates a ChartPanel based on the specified LabelContext. The specified widths
 * and heights are measured in percentages of the screen resolution.
 *
 * @param context The LabelContext used to create the ChartPanel.
 * @param widthInPercent The preferred width in percentages of the screen resolution.
 * @param heightInPercent The preferred height in percentages of the screen resolution.
 *
 * @return The newly created ChartPanel object, or null if its view scale could not be set.
 */
public static ChartPanel create(LabelContext context, int widthInPercent, int heightInPercent)
	{
	ChartPanel createdPanel = new ChartPanel(context, context.getGroup());
	// Sizes are in pixels: at 96 dpi and widthInPercent 50, the width is 96 * 50 / 100 = 48, and
	// integer division truncates.
	final int res = createdPanel.getToolkit().getScreenResolution();
	final Dimension d = new Dimension(res * widthInPercent / 100, res * heightInPercent / 100);
	createdPanel.setPreferredSize(d);
	createdPanel.setSize(d);

	// The group lock covers the scale and model settings, and the finally block releases it even
	// when null is returned.
	context.getGroup().getLock();
	try
		{
		// Make the font size smaller.
		createdPanel.setViewScale(50);

		// Disable chart element selection.
		createdPanel.getChartModel().setAllowSelections(false);

		// Disable font scale.
		createdPanel.getChartModel().setAllowFontScale(false);
		}
	catch(CellException e)
		{
		return null;
		}
	finally
		{
		context.getGroup().releaseLock();
		}

	return createdPanel;
	}


public void setLayoutResolution(int hres, int yres)
	{
	getChartView().setLayoutResolution(hres, yres);
	}

public void setViewScale(int scale) throws CellException
	{
	getChartView().setScale(scale);
	}

private ChartView getChartView()
	{
	return (ChartView)view;
	}

private void addUIListener()
	{
	try
		{
		Object args[] =
			{
			this
			};
		// The UI factory is loaded by name, so if that class is absent the panel works without a
		// UI listener.
		uiListener = (BasePanelController)BaseObject.getInstance(Class.forName("com.mirafen.sui.chart.UIFactory"), args);
		getAdapter().addUIListener(uiListener);
		}
	catch(ClassNotFoundException kludge)
		{
		}
	}

private void destroyUIListener()
	{
	if(uiListener != null)
		{
		getAdapter().removeUIListener(uiListener);
		uiListener.destroy();
		uiListener = null;
		}
	}

public ImageExporter getImageEncoder()
	{
	if(imageEncoder == null)
		{
		imageEncoder = new ImageExporter();
		imageEncoder.setImageDrawer(this);
		}
	return imageEncoder;
	}

/**
 * Returns null if stream is null; otherwise returns the encoder's palette. The tokens "24",
 * "PACK", "RLE" and "TRANSPARENT" are options and are cut out of format, leaving the format name,
 * e.g. "png24transparent" becomes "PNG". Only the first occurrence of each token is removed.
 */
public int[] encode(String format, int[] returnPalette, OutputStream stream, int reshoriz, int resvert) throws Exception
	{
	if(stream == null)
		{
		return null;
		}

	getLock();
	// The panel's scale and layout resolution are kept here, and the finally block puts them back.
	final int scale = getChartView().getScale();
	final int[] res = getChartView().getLayoutResolution();
	try
		{
		ImageExporter IE = getImageEncoder();
		if(IE == null)
			{
			return null;
			}

		// Encoding always uses scale 100, whatever scale the panel was showing; the panel's scale
		// and resolution come back after.
		setViewScale(100);

		IE.setDestroyImage(true);
		IE.setAntiAliasing(chartModel.isAntialiasing());

		// set bit depth
		int bitype = -1;

		format = format.toUpperCase();

		// "24" selects all colors. Without it, a 256-color optimized palette is used unless the
		// caller supplies returnPalette.
		if((bitype = format.indexOf("24")) >= 0)
			{
			format = format.substring(0, bitype) + format.substring(bitype + 2);
			IE.useAllColors();
			}
		else if(returnPalette == null)
			{
			IE.setOptimizedPalette(256);
			}
		else
			{
			IE.setPalette(returnPalette);
			}

		if((bitype = format.indexOf("PACK")) >= 0)
			{
			format = format.substring(0, bitype) + format.substring(bitype + 4);
			IE.setPackBits(true);
			}
		else
			{
			IE.setPackBits(false);
			}

		if((bitype = format.indexOf("RLE")) >= 0)
			{
			IE.setRLE(true);
			format = format.substring(0, bitype) + format.substring(bitype + 3);
			}
		else
			{
			IE.setRLE(false);
			}

		if((bitype = format.indexOf("TRANSPARENT")) >= 0)
			{
			format = format.substring(0, bitype) + format.substring(bitype + 11);
			// With TRANSPARENT the background is set to (255, 255, 254); without it the background
			// is cleared.
			IE.setBackgroundColor(new Color(255, 255, 254));
			}
		else
			{
			IE.setBackgroundColor(null);
			}

		setLayoutResolution(reshoriz, resvert);

		IE.encode(getAdapter(), getWidth(), getHeight(), reshoriz, resvert, format, stream);

		return IE.getPalette();
		}
	finally
		{
		setViewScale(scale);
		setLayoutResolution(res[0], res[1]);
		releaseLock();
		}
	}

public boolean encodeDraw(DrawContext g, int width, int height)
	{
	getChartView().draw(g, width, height);
	return true;
	}

public boolean encodeDraw(DrawContext g)
	{
	return encodeDraw(g, getWidth(), getHeight());
	}

/**
 * Only the DrawContext overloads draw; this one always reports false.
 */
public boolean encodeDraw(Graphics g)
	{
	return false;
	}
}
