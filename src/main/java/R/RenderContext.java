/*
 * Holds what chart rendering needs from one ChartObject: its chart, plot, palette and preview
 * flag, plus one reused label model, label location and bounds.
 */
package R;

import app.chart.label.LabelContext;
import app.chart.label.LabelLocation;
import app.chart.label.LabelModel;
import app.chart.label.Plot;
import app.graphics.BoundsTarget;
import app.graphics.ColorPalette;

class RenderContext implements RecordSource
{
	ChartObject sheet;
	Plot plot;
	LabelContext chart;
	ColorPalette palette;
	boolean preview;
	
	private LabelModel cellLayout;
	
	private LabelLocation labelLocation;
	
	private BoundsTarget bounds;
		
	RenderContext(ChartObject sheet, boolean preview)
	{
		this.sheet = sheet;
		this.preview = preview;
		chart = this.sheet.chart;
		plot = chart.m_plot;
		palette = chart.getModelSource().getPalette();
		cellLayout = new LabelModel(chart);
		labelLocation = new LabelLocation();
		bounds = new BoundsTarget();
	}

	LabelModel getCellLayout()
	{
		// Each getter re-initializes its single shared object before returning it, so a result
		// stays valid only until the next call of that getter.
		cellLayout.init();
		return cellLayout;
	}
	
	LabelLocation location()
	{
		labelLocation.init(false);
		return labelLocation;
	}
	
	BoundsTarget getBounds()
	{
		bounds.setBounds(0, 0, 0, 0);
		return bounds;
	}
}
