package R;

import app.chart.label.LabelContext;
import app.props.ClientAnchor;
import app.props.ShapeContainer;

import drawing.NamedFieldShape;

import text.collation.CopyContext;
import text.collation.Entity;

/**
 * A pivot field button floating over a pivot chart: it shows the name of its field and belongs to
 * the chart; a click tells its listeners, with the field name as the command.
 */
public class FcFieldButton extends FcButton implements NamedFieldShape
{
	private ChartObject m_chart;

	protected FcFieldButton(FcFieldButton src, CopyContext context)
	{
		super(src, context);
		// The copy belongs to the same chart as its source.
		m_chart = src.m_chart;
	}

	public FcFieldButton(ShapeContainer container, ClientAnchor anchor, ChartObject chart)
	{
		super(container, anchor);
		m_chart = chart;
	}

	@Override
	protected Entity createCopy(CopyContext context)
	{
		return new FcFieldButton(this, context);
	}

	public void setFieldName(String name)
	{
		// The field name is stored as the caption, so the click command is the field name.
		setCaption(name);
	}

	/** The chart the button belongs to. */
	public LabelContext getChart()
	{
		// m_chart must be non-null here.
		return m_chart.getChart();
	}

	/**
	 * Adds nothing to FcButton.View, but gives field buttons a view type of their own.
	 */
	public static class View extends FcButton.View
	{
		public View(ComboBoxControl fcv)
		{
			super(fcv);
		}
	}

	public static class Controller extends FcButton.Controller
	{
		public Controller(View view)
		{
			super(view);
		}
	}
}
