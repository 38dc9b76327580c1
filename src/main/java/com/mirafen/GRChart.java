package com.mirafen;

import R.ChartObject;

import app.props.ShapeBase;

/**
 * The GRObject of a chart shape: it reaches the chart behind the shape.
 */
public class GRChart extends GRObject
{
	public GRChart(ShapeBase shape)
	{
		super(shape);
	}

	/**
	 * The shape itself is cast to the chart API, so a shape of another kind throws
	 * ClassCastException here.
	 */
	public ChartObject.API getFcChart()
	{
		return (ChartObject.API) getShape();
	}

	public ChartObject getFcChartImpl()
	{
		return ChartObject.fromFcChart(getFcChart());
	}
}
