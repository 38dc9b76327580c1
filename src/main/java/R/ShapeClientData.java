package R;

import app.props.ShapeBase;

import com.mirafen.GRChart;
import com.mirafen.GRObject;

/**
 * The client data that a sheet or chart keeps for each of its shapes: the object id and the
 * public GRObject handle.
 */
public class ShapeClientData
{
	public ShapeBase m_shape;
	public int m_nID;
	private GRObject m_object;
	/** The object type of the file's OBJ record (5 chart, 7 button, 8 picture, 20 drop-down, ...). */
	public short objectType;
	/** The form control that the shape is, or null. */
	public ComboBoxSupport control;
	public boolean locked;
	public boolean disabled;
	public boolean autoFill;
	public boolean autoLine;
	/**
	 * Printed by default.
	 */
	private boolean m_bPrint = true;
	private byte[] m_macroDescription;
	private Formula m_macro;

	public ShapeClientData()
	{
	}

	public ShapeClientData(ShapeBase shape)
	{
		setShape(shape);
	}

	/** Ties the data to shape; a form control shape becomes its control. */
	public void setShape(ShapeBase shape)
	{
		m_shape = shape;
		// The old handle is dropped, so getGRObject makes one for the new shape.
		m_object = null;
		// Null for any shape that is no ComboBoxSupport.
		control = shape instanceof ComboBoxSupport ? (ComboBoxSupport) shape : null;
	}

	/** Whether the shape is printed with its sheet. */
	public boolean isPrint()
	{
		return m_bPrint;
	}

	public void setPrint(boolean print)
	{
		m_bPrint = print;
	}

	/** The macro that runs when the shape is clicked, with the formula's description bytes from the file. */
	public void setMacroFormula(byte[] description, Formula macro)
	{
		m_macroDescription = description;
		m_macro = macro;
	}

	/** An empty text box for a shape that holds text. */
	public static RichTextBox newTextbox()
	{
		return new RichTextBox();
	}

	public int getID()
	{
		return m_nID;
	}

	/**
	 * Made on first use, then the same handle each time.
	 */
	public GRObject getGRObject()
	{
		if (m_object == null)
			m_object = m_shape instanceof ChartObject ? new GRChart(m_shape) : new GRObject(m_shape);
		return m_object;
	}

	/** The formulas of the shape: its macro (0), the formula its text shows (1), then a chart's or a control's input range; any may be absent. */
	public int getFormulaCount()
	{
		// A chart with 3 formulas gives 5; a ComboBoxSupport gives 3; any other shape gives 2.
		return m_shape instanceof ChartObject ? 2 + ((ChartObject) m_shape).getFormulaCount() : m_shape instanceof ComboBoxSupport ? 3 : 2;
	}

	/** The formula at index, or null when the shape has none there. */
	public FormulaContainer getFormulaContainer(int index)
	{
		// A chart's own formulas follow the first two, at index - 2.
		if (index >= 2 && m_shape instanceof ChartObject)
			return ((ChartObject) m_shape).getFormulaContainer(index - 2);
		// Index 0 works without a shape. Index 1 needs one; with none it gives null.
		Formula f = index == 0 ? m_macro : index == 1 && m_shape != null ? m_shape.getLinkedFormula()
				: index == 2 && m_shape instanceof ComboBoxSupport ? ((ComboBoxSupport) m_shape).getModel().m_range : null;
		// A new wrapper on each call, around the same formula.
		return f == null ? null : new FormulaContainer()
		{
			public Formula getFormula()
			{
				return f;
			}
		};
	}
}
