package com.mirafen;

import R.ChartObject;

/**
 * A chart as a ShapeObj; its GRObject is a GRChart.
 */
public class ChartShape extends ShapeObj
{
	public ChartShape(ChartObject.API chart)
	{
		// The GRObject is the one that GRObject.getGRObject gives for the chart's API object.
		super(GRObject.getGRObject(chart), (short) -1);
	}
}
