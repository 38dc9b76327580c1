package collation;

import app.chart.label.PlotGroup;
import text.collation.ObjectArray;

/**
 * The plot groups of a chart, such as its stock plot groups.
 */
public class PlotGroupList extends ObjectArray
{
	public PlotGroupList()
	{
		// PlotGroup.class is given to ObjectArray as the element class.
		super(PlotGroup.class);
	}
}
