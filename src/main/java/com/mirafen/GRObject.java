package com.mirafen;

import text.collation.GRObjectBase;
import text.collation.InvalidStateException;
import text.collation.TextBuffer;
import text.collation.UnsupportedFeatureException;

import app.graphics.CellAlign;
import app.graphics.ColorRef;

import R.AccountingUnderline;
import drawing.AlignmentValues;
import R.CellRefUtil;
import drawing.CheckBoxShape;
import R.ChartObject;
import R.ComboBoxSupport;
import R.CopyContext;
import drawing.DrawingFormatUtil;
import R.FloatingObject;
import drawing.FontFormat;
import drawing.NamedFieldShape;
import R.Sheet;
import R.ShapeClientData;
import drawing.ShapeFormat;

import app.props.ButtonControl;
import app.props.Picture;
import app.props.MsoColors;
import app.props.ShapeBase;
import app.props.ShapeApi;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * A GRObject is a spreadsheet object such as a picture or a button or text
 * edit field.
 */
public class GRObject extends GRObjectBase
{
	/**
	 * constructor
	 */
	public GRObject()
	{
	}

	/**
	 * constructor
	 */
	public GRObject(ShapeBase shape)
	{
		// The owning sheet is found through the shape's drawing client, so the shape must already
		// belong to a drawing. The no-argument constructor leaves m_shape and m_drawing null, and
		// nearly every method dereferences m_shape.
		m_shape = shape;
		m_drawing = Sheet.fromDrawingClient(m_shape.m_dg.getClient());
	}

	public ShapeBase getShapeImpl()
	{
		return m_shape;
	}

	/**
	 * Copies a GRObject.
	 * @param grobject The GRObject to copy.
	 * @exception CellException object type mismatch
	 */
	public void copy(GRObject grobject)
		throws CellException
	{
		// take a peek to see if copy will succeed
		if (getType() != grobject.getType())
		{
			throw new CellException((short) 37);
		}
		// Only objects with equal getType get here. Two objects both of type -1 also pass the
		// check.
		Sheet drawingSrc = grobject.m_drawing;
		ShapeBase shapeSrc = grobject.getShapeImpl();
		CopyContext cx = new CopyContext(m_drawing, drawingSrc);

		// Color copy information is registered in cx before m_shape.copy uses the context.
		MsoColors.initCopyInfo(cx, shapeSrc.m_dg, m_shape.m_dg);
		m_shape.copy(shapeSrc, cx);
	}

	///////////////////////////////////////////////////////////////////

	/**
	 * Sets the item selected
	 */
	public void setSelection(int selection)
		throws CellException
	{
		if (m_shape instanceof ComboBoxSupport)
		{
			((ComboBoxSupport)m_shape).setValue(selection);
			return;
		}
		throw new CellException((short) 37);
	}

	///////////////////////////////////////////////////////////////////

	/**
	 * Returns the selected item.
	 */
	public int getSelection()
		throws CellException
	{
		if (m_shape instanceof ComboBoxSupport)
		{
			return ((ComboBoxSupport)m_shape).getValue();
		}
		throw new CellException((short) 37);
	}

	///////////////////////////////////////////////////////////////////

	/**
	 * Supply a vector of validation items
	 */
	public void setValidationItems(String items, int cItems)
		throws CellException
	{
		// Unlike addItem, a shape without ComboBoxSupport is ignored here rather than rejected.
		if (m_shape instanceof ComboBoxSupport)
		{
			((ComboBoxSupport)m_shape).setValidationItems(items, cItems);
		}
	}

	///////////////////////////////////////////////////////////////////

	/**
	 * Adds an item at the end of the list of items.
	 */
	public void addItem(String str)
		throws CellException
	{
		if (m_shape instanceof ComboBoxSupport)
		{
			((ComboBoxSupport)m_shape).addItem(str);
			return;
		}
		throw new CellException((short) 37);
	}

	///////////////////////////////////////////////////////////////////

	/**
	 * Delete an item by index.
	 */
	public void deleteItem(int i)
		throws CellException
	{
		if (m_shape instanceof ComboBoxSupport)
		{
			((ComboBoxSupport)m_shape).deleteItem(i);
			return;
		}
		throw new CellException((short) 37);
	}

	/**
	 * Returns arrow length of a line
	 */
	public short getArrowLength()
		throws CellException
	{
		short sLength = eArrowMedium;

		if (!m_shape.usesArrowFormat())
		{
			throw new CellException((short) 37);
		}
		// Stored values 0, 1 and 2 map to small, medium and large. Any other stored value reads as
		// medium, the initial value.
		switch (m_shape.getInt((short) 469))
		{
			case 0:
				sLength = eArrowSmall;
				break;
			case 2:
				sLength = eArrowLarge;
				break;
		}
		return sLength;
	}

	/**
	 * Returns arrow style of a line
	 */
	public short getArrowStyle()
		throws CellException
	{
		short sStyle = eArrowNone;

		if (!m_shape.usesArrowFormat())
		{
			throw new CellException((short) 37);
		}
		// Stored values 1 to 4 all read as filled and 5 reads as hollow. 0 or any other value
		// reads as none. setArrowStyle writes 1 for filled and 5 for hollow, so both read back
		// unchanged.
		switch (m_shape.getInt((short) 465))
		{
			case 1:
			case 2:
			case 3:
			case 4:
				sStyle = eArrowFilled;
				break;
			case 5:
				sStyle = eArrowHollow;
				break;
		}
		return sStyle;
	}

	/**
	 * Returns arrow width of a line
	 */
	public short getArrowWidth()
		throws CellException
	{
		short sWidth = eArrowMedium;

		if (!m_shape.usesArrowFormat())
		{
			throw new CellException((short) 37);
		}
		switch (m_shape.getInt((short) 468))
		{
			case 0:
				sWidth = eArrowSmall;
				break;
			case 2:
				sWidth = eArrowLarge;
				break;
		}
		return sWidth;
	}

	/**
	 * Returns the column of the link cell.
	 */
	public int getCellCol()
		throws CellException
	{
		if (m_shape instanceof CheckBoxShape)
			return ((CheckBoxShape)m_shape).getCellCol();
		if (m_shape instanceof ComboBoxSupport)
		{
			return ((ComboBoxSupport)m_shape).linkedCol;
		}
		throw new CellException((short) 37);
	}

	/**
	 * Returns the row of the link cell.
	 */
	public int getCellRow()
		throws CellException
	{
		if (m_shape instanceof CheckBoxShape)
			return ((CheckBoxShape)m_shape).getCellRow();
		if (m_shape instanceof ComboBoxSupport)
		{
			return ((ComboBoxSupport)m_shape).linkedRow;
		}
		throw new CellException((short) 37);
	}

	/**
	 * Returns the type of the link cell.
	 */
	public short getCellType()
		throws CellException
	{
		if (m_shape instanceof CheckBoxShape)
			return ((CheckBoxShape)m_shape).getCellType();
		if (m_shape instanceof ComboBoxSupport)
		{
			ComboBoxSupport cb = (ComboBoxSupport)m_shape;
			// Reports text only when both row and column are set, and either at -1 gives
			// eCellNone. eCellValue is never returned.
			if ((cb.linkedRow != -1) && (cb.linkedCol != -1))
			{
				return eCellText;
			}
			return eCellNone;
		}
		throw new CellException((short) 37);
	}

	/**
	 * Returns whether the shape's font is bold
	 */
	public int getFontBold()
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		// Tri-state result: 1 or 0 when the format defines bold, -1 when it does not.
		return ff.isDefineProp(AccountingUnderline.eBold) ? ff.isBold() ? 1 : 0 : -1;
	}

	/**
	 * Returns whether the shape's font is bold for the characters from <i>startIndex</i> to
	 * <i>endIndex</i>.
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public int getFontBold(int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		return ff.isDefineProp(AccountingUnderline.eBold) ? ff.isBold() ? 1 : 0 : -1;
	}

	/**
	 * Returns the font color of a text GRObject.
	 */
	public int getFontColor()
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		return ff.isDefineProp(AccountingUnderline.eColor) ? ff.getColor().getRGB() : -1;
	}

	/**
	 * Returns the color of the text characters of the shape for the characters from <i>startIndex</i>
	 * to <i>endIndex</i>.
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public int getFontColor(int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		return ff.isDefineProp(AccountingUnderline.eColor) ? ff.getColor().getRGB() : -1;
	}

	/**
	 * Returns whether the shape's font is italic
	 */
	public int getFontItalic()
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		return ff.isDefineProp(AccountingUnderline.eItalic) ? ff.isItalic() ? 1 : 0 : -1;
	}

	/**
	 * Returns whether the shape's font is italic for the characters from <i>startIndex</i> to
	 * <i>endIndex</i>.
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public int getFontItalic(int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		return ff.isDefineProp(AccountingUnderline.eItalic) ? ff.isItalic() ? 1 : 0 : -1;
	}

	/**
	 * Returns Font name of a text GRObject
	 */
	public String getFontName()
			throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		return ff.isDefineProp(AccountingUnderline.eName) ? ff.getName() : null;
	}

	/**
	 * Returns the name of the font used to render the text characters of the shape for the characters
	 * from <i>startIndex</i> to <i>endIndex</i>.
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public String getFontName(int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		return ff.isDefineProp(AccountingUnderline.eName) ? ff.getName() : null;
	}

	/**
	 * Returns the font size of a text GRObject
	 */
	public int getFontSize()
			throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		// Size is in twips, 240 for a 12-point font, and -1 when the size is not defined.
		return ff.isDefineProp(AccountingUnderline.eSize) ? ff.getSizeTwips() : -1;
	}

	/**
	 * 	Returns the size of the font used to render the text characters of the shape for the characters
	 * from <i>startIndex</i> to <i>endIndex</i>, in twips (points times 20).
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public int getFontSize(int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		return ff.isDefineProp(AccountingUnderline.eSize) ? ff.getSizeTwips() : -1;
	}

	/**
	 * Returns whether the shape's font is underlined.
	 */
	public int getFontUnderline()
			throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		// Returns 1 only for single underline, and any other defined underline style reads as 0.
		// -1 means the property is not defined. The setters write only single or none, so true and
		// false round-trip.
		return ff.isDefineProp(AccountingUnderline.eUnderline) ? ff.getUnderline()
				!= AccountingUnderline.eUnderlineSingle ? 0 : 1 : -1;
	}

	/**
	 * Returns whether the shape's font is underlined for the characters from <i>startIndex</i> to
	 * <i>endIndex</i>.
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public int getFontUnderline(int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		return ff.isDefineProp(AccountingUnderline.eUnderline) ? ff.getUnderline()
				!= AccountingUnderline.eUnderlineSingle ? 0 : 1 : -1;
	}

	/**
	 * Returns GRObject for supplied shape
	 */
	public static GRObject getGRObject(ShapeApi shp )
	{
		ShapeBase shape = ShapeBase.fromShape(shp);
		ShapeClientData sc = shape.m_cd;
		// The GRObject is found through the shape's client data, not created here.
		return sc.getGRObject();
	}

	/**
	 * Returns the horizontal alignment of GRObject
	 */
	public int getHorizontalAlignment()
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		CellAlign.EHorizontal eh = sf.align().getHorizontalAlignment();

		// 2 is center, 3 is right and 4 is justify. Left and any other alignment read as 1.
		// setHorizontalAlignment takes the same codes and turns any other value into left.
		return (eh == AlignmentValues.eHorizontalCenter) ? 2 :
			(eh == AlignmentValues.eHorizontalRight) ? 3 :
				(eh == AlignmentValues.eHorizontalJustify) ? 4 :
					1;
	}

	/**
	 * Returns ID of GRObject.
	 */
	public int getID()
	{
		ShapeClientData cd = getShapeClient();

		return cd.getID();
	}

	public void setID(int id)
	{
		ShapeClientData cd = getShapeClient();
		// Writes the client's ID field directly, while getID reads it through cd.getID().
		cd.m_nID = id;
	}

	/**
	 * Returns the binary image of the GRObject.
	 */
	public byte[] getImage()
		throws CellException
	{
		if (m_shape.m_eType != 3)
			throw new CellException((short) 37);
		// The cast assumes every shape with m_eType 3 is a Picture, and any other class
		// throws ClassCastException.
		Picture picture = (Picture)m_shape;
		// Returns null for a picture with no image data.
		return picture.hasImage() ? picture.getImage() : null;
	}

	/**
	 * Retrieves the name of the picture file associated with a linked
	 * picture object.
	 * @exception CellException
	 */
	public String getImageFileName()
		throws CellException
	{
		if (m_shape.m_eType != 3)
			throw new CellException((short) 37);
		return null;  // file names are not supported
	}

	/**
	 * Retrieves the name of the picture URL associated with a linked
	 * picture object.
	 * @exception CellException
	 */
	public String getImageURL()
		throws CellException
	{
		if (m_shape.m_eType != 3)
			throw new CellException((short) 37);
		return null; // URLs are not supported
	}

	/**
	 * Returns items
	 */
	public String getItem(int i)
		throws CellException
	{
		if (m_shape instanceof ComboBoxSupport)
		{
			return ((ComboBoxSupport)m_shape).getItem(i);
		}
		throw new CellException((short) 37);
	}

	/**
	 * Returns number of items present in a CList
	 */
	public int getItemCount()
		throws CellException
	{
		if (m_shape instanceof ComboBoxSupport)
		{
			return ((ComboBoxSupport)m_shape).getNumItems();
		}
		throw new CellException((short) 37);
	}

	/**
	 * Not supported; always throws.
	 */
	protected String getItems()
		throws CellException
	{
		// Always throws, whatever the object type.
		throw new CellException((short) 37);
	}

	/**
	 * Returns the line color of a GRObject
	 */
	public int getLineColor()
		throws CellException
	{
		if (!m_shape.usesLineFormat())
			throw new CellException((short) 37);

		// The last argument to getRGB is 0 here, and 16777215 (0xFFFFFF) for the pattern colors.
		return MsoColors.getRGB(m_drawing.m_book.getPalette(), m_shape.getInt((short) 448), 0);
	}

	/**
	 * Retrieves the appearance of a GRObject border.
	 */
	public short getLineStyle()
		throws CellException
	{
		if (!m_shape.usesLineFormat())
			throw new CellException((short) 37);

		return DrawingFormatUtil.getGRObjectPenStyle(m_shape);
	}

	/**
	 * Retrieves the width of a GRObject border.
	 */
	public int getLineWeight()
		throws CellException
	{
		if (!m_shape.usesLineFormat())
			throw new CellException((short) 37);

		return DrawingFormatUtil.getGRObjectPenWeight(m_shape);
	}

	/**
	 * Returns whether the GRObject resizes automatically to fit the displayed
	 * picture.
	 */
	public boolean isAutoSize()
		throws CellException
	{
		if (m_shape.m_eType != 3)
			throw new CellException((short) 37);
		return true; // not yet implemented
	}

	/**
	 * Returns whether the GRObject line is set automatically.
	 */
	public boolean isLineAuto()
		throws CellException
	{
		if (!m_shape.usesLineFormat())
			throw new CellException((short) 37);

		return false; // not yet implemented
	}

	/**
	 * Returns whether GRObject can be selected
	 */
	public boolean isSelectable()
	{
		return m_shape.isAllowSelection();
	}

	/**
	 * Returns name of GRObject
	 */
	public String getName()
	{
		return m_shape.getName(null).toString();
	}

	/**
	 * Returns next GRObject.
	 */
	public GRObject getNextObject()
	{
		// The following object is looked up in the sheet by this shape's client ID.
		int idTarget = getShapeClient().getID();

		return m_drawing.getNextGRObject(idTarget);
	}

	/**
	 * Returns the pattern of a GRObject.
	 */
	public short getPattern()
		throws CellException
	{
		if (!m_shape.usesFillFormat())
			throw new CellException((short) 37);

		return DrawingFormatUtil.getGRObjectPattern(m_shape);
	}

	/**
	 * Returns the background color of a pattern of a GRObject.
	 */
	public int getPatternBG()
		throws CellException
	{
		if (!m_shape.usesFillFormat())
			throw new CellException((short) 37);

		return MsoColors.getRGB(m_drawing.m_book.getPalette(), m_shape.getInt((short) 387), 16777215);
	}

	/**
	 * Returns the foreground color of a pattern of a GRObject.
	 */
	public int getPatternFG()
		throws CellException
	{
		if (!m_shape.usesFillFormat())
			throw new CellException((short) 37);

		return MsoColors.getRGB(m_drawing.m_book.getPalette(), m_shape.getInt((short) 385), 16777215);
	}

	/**
	 * Returns the position of a GRObject.
	 */
	public GRObjectPos getPos()
	{
		if (!m_shape.isTopLevel())
			throw new InvalidStateException();
		// This cast is reached only for top-level shapes.
		FloatingObject anchor = (FloatingObject)m_shape.getAPI().getShapeAnchor();
		return new GRObjectPos(anchor.getLeft(),
							   anchor.getTop(),
							   anchor.getRight(),
							   anchor.getBottom());
	}

	/**
	 * Returns shape to allow client access
	 */
	public ShapeApi getShape()
	{
		return m_shape.getAPI();
	}

	/**
	 * Returns caption for text objects
	 */
	public String getText()
		throws CellException
	{
		if (m_shape instanceof CheckBoxShape)
			return ((CheckBoxShape)m_shape).getLabel();
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);
		// Returns null for a text shape that has no client textbox.
		return m_shape.hasClientTextbox() ? m_shape.m_ct.getText() : null;
	}

	/**
	 * Returns type of GRObject as one of the object type constants, or -1.
	 */
	public short getType()
	{
		// m_eType selects the family: 1 is basic shapes split by m_eShape, 2 is charts and
		// form controls, 3 is pictures and 4 is groups. Anything else, including a type-2 shape of
		// neither class, gives -1. The m_eShape != 3 checks elsewhere admit the case that yields
		// eText, and the m_eType != 3 checks admit pictures.
		switch (m_shape.m_eType)
		{
		case 1:
			switch (m_shape.m_eShape)
			{
			case 0:
				return eRectangle;
			case 1:
				return eOval;
			case 2:
				return eLine;
			case 3:
				return eText;
			case 19:
				return eArc;
			default:
				return -1;
			}
		case 2:
			if (m_shape instanceof ChartObject)
				return eChart;
			if (m_shape instanceof ButtonControl)
				return ((ButtonControl)m_shape).m_nKind;
			if (m_shape instanceof ComboBoxSupport)
				return ((ComboBoxSupport)m_shape).m_eControl == 18 ? eListBox : eDropDown;
			break;
		case 3:
			return ePicture;
		case 4:
			return eGroup;
		}
		return -1;
	}

	/**
	 * Returns the index of the selected item in a CList.
	 */
	public int getValue()
		throws CellException
	{
		if (m_shape instanceof CheckBoxShape)
			return ((CheckBoxShape)m_shape).isChecked() ? 1 : 0;
		if (m_shape instanceof ComboBoxSupport)
		{
			return ((ComboBoxSupport)m_shape).getValue();
		}
		throw new CellException((short) 37);
	}

	/**
	 * Returns the vertical alignment of a GRObject.
	 */
	public int getVerticalAlignment()
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		CellAlign.EVertical ev = sf.align().getVerticalAlignment();

		// 2 is center, 3 is bottom and 4 is justify. Top and any other alignment read as 1.
		// setVerticalAlignment takes the same codes and turns any other value into top.
		return (ev == AlignmentValues.eVerticalCenter) ? 2 :
			(ev == AlignmentValues.eVerticalBottom) ? 3 :
				(ev == AlignmentValues.eVerticalJustify) ? 4 :
					1;
	}

	/**
	 * Returns whether the given value is a valid object type.
	 */
	static public boolean isValidObjectType(short eType)
	{
		switch (eType)
		{
		// Accepts 0 to 13 and 20. The type constants below cover 0 to 13.
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 20:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Whether or not the shape is visible
	 */
	public boolean isVisible()
	{
		return m_shape.m_visible;
	}

	/**
	 * Sets, for lines, the arrow length of a GRObject: eArrowSmall,
	 * eArrowMedium (default), or eArrowLarge.
	 */
	public void setArrowLength(short eLength)
		throws CellException
	{
		if (!m_shape.usesArrowFormat())
			throw new CellException((short) 37);
		// Any value other than small or large stores 1, which reads back as medium.
		switch (eLength)
		{
		case eArrowSmall:
			m_shape.putInt((short) 469, 0);
			break;
		case eArrowLarge:
			m_shape.putInt((short) 469, 2);
			break;
		case eArrowMedium:
		default:
			m_shape.putInt((short) 469, 1);
			break;
		}
		m_shape.invalidate();
	}


	/**
	 * Sets, for lines, the arrow style of a GRObject: eArrowNone (default),
	 * eArrowHollow, or eArrowFilled.
	 */
	public void setArrowStyle(short eStyle)
		throws CellException
	{
		if (!m_shape.usesArrowFormat())
			throw new CellException((short) 37);
		// Any value other than filled or hollow stores 0, which reads back as eArrowNone.
		switch (eStyle)
		{
		case eArrowFilled:
			m_shape.putInt((short) 465, 1);
			break;
		case eArrowHollow:
			m_shape.putInt((short) 465, 5);
			break;
		case eArrowNone:
		default:
			m_shape.putInt((short) 465, 0);
			break;
		}
		m_shape.invalidate();
	}

	/**
	 * Sets the arrow width of a GRObject: eArrowSmall, eArrowMedium (default),
	 * or eArrowLarge.
	 */
	public void setArrowWidth(short eWidth)
		throws CellException
	{
		if (!m_shape.usesArrowFormat())
			throw new CellException((short) 37);
		switch (eWidth)
		{
		case eArrowSmall:
			m_shape.putInt((short) 468, 0);
			break;
		case eArrowLarge:
			m_shape.putInt((short) 468, 2);
			break;
		case eArrowMedium:
		default:
			m_shape.putInt((short) 468, 1);
			break;
		}
		m_shape.invalidate();
	}

	/**
	 * Sets whether to resize a GRObject automatically in order to fit the
	 * displayed picture. This method cannot be executed on an object that is
	 * not an image.
	 */
	public void setAutoSize(boolean b)
		throws CellException
	{

		if (m_shape.m_eType != 3)
			throw new CellException((short) 37);
		// Only true is accepted, and it changes nothing. isAutoSize always reports true for
		// pictures, which matches this.
		if (!b)
			throw new UnsupportedFeatureException();
	}

	/**
	 * Links the GRObject to the specified cell.
	 */
	public void setCell(short sCellType, int wRow, int wCol)
		throws CellException
	{
		acquireLock();
		try
		{
		// CheckBoxShape is tested before ComboBoxSupport, so a shape of both kinds takes the
		// checkbox path. A shape of neither kind returns without error, and the finally block
		// still releases the lock.
		if (m_shape instanceof CheckBoxShape)
		{
			CheckBoxShape cb = (CheckBoxShape)m_shape;
			// Only row and column both -1 removes the link. Any other pair is formatted into
			// reference text and stored both as that text and as row and column.
			if (wRow == -1 && wCol == -1)
			{
				cb.clear();
			}
			else
			{
				TextBuffer _b = new TextBuffer(8);
				CellRefUtil.formatRCNr(wRow, wCol, true, true, _b);
				cb.setCellLink(_b.toString());
				cb.setCell(sCellType, wRow, wCol);
			}
			return;
		}
		else if (m_shape instanceof ComboBoxSupport)
		{
			ComboBoxSupport cb = (ComboBoxSupport)m_shape;
			if (wRow == -1 && wCol == -1)
			{
				cb.clear();
			}
			else
			{
				TextBuffer _b = new TextBuffer(8);
				CellRefUtil.formatRCNr(wRow, wCol, true, true, _b);
				cb.setCellLink(_b.toString());
				cb.setCell(wRow, wCol);
			}
			return;
		}
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Sets whether text is rendered as bold
	 */
	public void setFontBold(boolean bNew)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		ff.setBold(bNew);

		setFormat();
	}

	/**
	 * Sets whether text is rendered as bold for the characters from <i>startIndex</i> to
	 * <i>endIndex</i>.
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public void setFontBold(boolean bNew, int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		ff.setBold(bNew);

		setFormat();
	}

	/**
	 * Sets the font color of a text GRObject
	 */
	public void setFontColor(int rgb)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		// The same RGB value fills both parts of the ColorRef.
		ff.setColor(new ColorRef(rgb, rgb));

		setFormat();
	}

	/**
	 * Sets the color of the text characters of the shape for the characters from <i>startIndex</i>
	 * to <i>endIndex</i>.
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public void setFontColor(int rgb, int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		ff.setColor(new ColorRef(rgb, rgb));

		setFormat();
	}

	/**
	 * Sets whether text is rendered as italic
	 */
	public void setFontItalic(boolean bNew)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		ff.setItalic(bNew);

		setFormat();
	}

	/**
	 * Sets whether the shape's font is italic for the characters from <i>startIndex</i> to
	 * <i>endIndex</i>.
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public void setFontItalic(boolean bNew, int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		ff.setItalic(bNew);

		setFormat();
	}

	/**
	 * Sets Font name of a text GRObject
	 */
	public void setFontName(String bNew)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		ff.setName(bNew);

		setFormat();
	}

	/**
	 * Sets the name of the font used to render the text characters of the shape for the characters
	 * from <i>startIndex</i> to <i>endIndex</i>.
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public void setFontName(String bNew, int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		ff.setName(bNew);

		setFormat();
	}

	/**
	 * Sets the font size of a text GRObjects.
	 */
	public void setFontSize(int nSize)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		// Size is in twips, points times 20: 12 points is 240.
		ff.setSizeTwips(nSize);

		setFormat();
	}

	/**
	 * Sets the size of the font used to render the text characters of the shape for the characters
	 * from <i>startIndex</i> to <i>endIndex</i>, in twips (points times 20).
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public void setFontSize(int nSize, int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		ff.setSizeTwips(nSize);

		setFormat();
	}

	/**
	 * Sets whether text is rendered as underlined
	 */
	public void setFontUnderline(boolean bNew)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getFormat();

		FontFormat ff = sf.m_font;

		ff.setUnderline(bNew ? AccountingUnderline.eUnderlineSingle : AccountingUnderline.eUnderlineNone);

		setFormat();
	}

	/**
	 * Sets whether the shape's font is underlined for the characters from <i>startIndex</i> to
	 * <i>endIndex</i>.
	 *
	 * @param startIndex The zero-based start index.
	 * @param endIndex The zero-based end index. Must be greater than or equal to <i>startIndex</i>.
	 */
	public void setFontUnderline(boolean bNew, int startIndex, int endIndex)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		ShapeFormat sf = getRangeFormat(startIndex, endIndex);

		FontFormat ff = sf.m_font;

		ff.setUnderline(bNew ? AccountingUnderline.eUnderlineSingle : AccountingUnderline.eUnderlineNone);

		setFormat();
	}

	/**
	 * Sets the horizontal alignment of a GRObject.
	 */
	public void setHorizontalAlignment(int alignment)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		switch (alignment)
		{
		case 2:
			// Each branch reloads the cached format through getFormat before changing it.
			// setFormat below writes it back.
			getFormat().align().setHorizontalAlignment(AlignmentValues.eHorizontalCenter);
			break;
		case 3:
			getFormat().align().setHorizontalAlignment(AlignmentValues.eHorizontalRight);
			break;
		case 4:
			getFormat().align().setHorizontalAlignment(AlignmentValues.eHorizontalJustify);
			break;
		default:
			getFormat().align().setHorizontalAlignment(AlignmentValues.eHorizontalLeft);
			break;
		}

		setFormat();
	}

	/**
	 * Sets the binary image of the GRObject.
	 */
	public void setImage(byte[] data)
		throws CellException
	{
		if (m_shape.m_eType != 3)
			throw new CellException((short) 37);

		acquireLock();
		try
		{
		Picture picture = (Picture)m_shape;
		picture.initFromOldObj(data);
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Reads the picture data of the GRObject from the given URL.  If the URL
	 * cannot be read, the image is cleared.
	 */
	public void setImageURL(String url)
		throws CellException
	{
		if (m_shape.m_eType != 3)
			throw new CellException((short) 37);

		acquireLock();
		try
		{
			Picture picture = (Picture)m_shape;
			try
			{
				URL u = new URL(url);
				picture.initFromOldObj(u.openStream());
			}
			catch (IOException e)
			{
				// The typed null selects the byte[] overload of initFromOldObj rather than the
				// stream overload, and clears the image. Any IOException from building or opening
				// the URL ends here with the image cleared instead of an error.
				byte[] nullValue = null;
				picture.initFromOldObj(nullValue);
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Reads the picture data of the GRObject from the given file.  If the file
	 * is not found, the image is cleared.
	 */
	public void setImageFileName(String fileName)
		throws CellException
	{
		if (m_shape.m_eType != 3)
			throw new CellException((short) 37);

		acquireLock();
		try
		{
			Picture picture = (Picture)m_shape;
			try
			{
				picture.initFromOldObj(new FileInputStream(fileName));
			}
			catch (FileNotFoundException e)
			{
				// The typed null selects the byte[] overload and clears the image. Only
				// FileNotFoundException is caught here.
				byte[] nullValue = null;
				picture.initFromOldObj(nullValue);
			}
		}
		finally
		{
			releaseLock();
		}
	}
	/**
	 * Sets the line color of a GRObject
	 */
	public void setLineColor(int rgb)
		throws CellException
	{
		if (!m_shape.usesLineFormat())
			throw new CellException((short) 37);

		// Line color is converted with flipRGB and stored under property 448, the id getLineColor
		// reads.
		int rgbLine = MsoColors.flipRGB(rgb);
		m_shape.putInt((short) 448, rgbLine);
		m_shape.invalidate();
	}

	/**
	 * Specifies the style of a GRObject border.
	 */
	public void setLineStyle(short eStyle)
		throws CellException
	{
		if (!m_shape.usesLineFormat())
			throw new CellException((short) 37);

		DrawingFormatUtil.setDrawingPenStyle(m_shape, eStyle);
	}

	/**
	 * Specifies the line weight of a GRObject.
	 */
	public void setLineWeight(int nWeight)
		throws CellException
	{
		if (!m_shape.usesLineFormat())
			throw new CellException((short) 37);

		DrawingFormatUtil.setDrawingPenWeight(m_shape, nWeight);
	}

	/**
	 * Sets whether the GRObject line is set automatically.  Only
	 * <i>false</i> is supported.
	 */
	public void setLineAuto(boolean b)
		throws CellException
	{
		if (!m_shape.usesLineFormat())
			throw new CellException((short) 37);

		// Only false is accepted, and it changes nothing. isLineAuto always reports false, which
		// matches this.
		if (b)
			throw new UnsupportedFeatureException();
	}

	/**
	 * Sets Name
	 */
	public void setName(String name)
	{
		m_shape.setName(name);
	}

	/**
	 * Sets the pattern of a GRObject.
	 */
	public void setPattern(short Pattern)
		throws CellException
	{
		if (!m_shape.usesFillFormat())
			throw new CellException((short) 37);

		DrawingFormatUtil.setDrawingPattern(m_shape, Pattern);
	}

	/**
	 * Sets the background color of a pattern of a GRObject.
	 */
	public void setPatternBG(int rgbSecondary)
		throws CellException
	{
		if (!m_shape.usesFillFormat())
			throw new CellException((short) 37);

		// Background color is stored under 387 and foreground under 385. getPatternBG and
		// getPatternFG read the same ids, so any id change must be made on both sides.
		int rgbPrimary = MsoColors.flipRGB(rgbSecondary);
		m_shape.putInt((short) 387, rgbPrimary);
		m_shape.invalidate();
	}

	/**
	 * Sets the foreground color of a pattern of a GRObject.
	 */
	public void setPatternFG(int rgbPrimary)
		throws CellException
	{
		if (!m_shape.usesFillFormat())
			throw new CellException((short) 37);

		int rgbSecondary = MsoColors.flipRGB(rgbPrimary);
		m_shape.putInt((short) 385, rgbSecondary);
		m_shape.invalidate();
	}

	/**
	 * Not supported; always throws.
	 */
	public void setPatternURL(String url)
		throws CellException
	{
		if (!m_shape.usesFillFormat())
			throw new CellException((short) 37);

		// Fill-capable shapes reach this throw too, so the call never succeeds.
		throw new UnsupportedFeatureException();
	}

	/**
	 * Sets the position of the GRObject from its current shape anchor.
	 */
	public void setPos000(double left, double top, double right, double bottom)
		throws CellException
	{
		// Only top-level shapes can be moved. Other shapes throw UnsupportedFeatureException here,
		// while getPos throws InvalidStateException for them.
		if (!m_shape.isTopLevel())
			throw new UnsupportedFeatureException();
		// Left and right must lie in [0, 262157), and top and bottom in [0, 1.6777229E07). A
		// negative value, or one at or past its bound, throws 37 before the anchor is touched.
		if (left < 0 || left >= 262157.0 ||
			right < 0 || right >= 262157.0 ||
			top < 0 || top >= 1.6777229E07 ||
			bottom < 0 || bottom >= 1.6777229E07)
			throw new CellException((short) 37);
		// Starts from the anchor currently on the shape, so anchor fields that setPosition leaves
		// alone carry over when it is written back.
		FloatingObject anchor = (FloatingObject)m_shape.getAPI().getShapeAnchor();
		anchor.setPosition(left, top, right, bottom);
		m_shape.getAPI().setShapeAnchor(anchor);
	}

	/**
	 * Sets the position of the GRObject from its client anchor.
	 */
	public void setPos(double left, double top, double right, double bottom)
		throws CellException
	{
		if (!m_shape.isTopLevel())
			throw new UnsupportedFeatureException();
		if (left < 0d || left >= 262157.0 ||
			right < 0d || right >= 262157.0 ||
			top < 0d || top >= 1.6777229E07 ||
			bottom < 0d || bottom >= 1.6777229E07)
			throw new CellException((short) 37);
		// Builds the anchor from the shape's client anchor through the drawing client, whereas
		// setPos000 starts from the shape's current anchor.
		FloatingObject anchor = (FloatingObject)
			m_shape.m_dg.getClient().getShapeAnchor(m_shape.getClientAnchor());
		anchor.setPosition(left, top, right, bottom);
		m_shape.getAPI().setShapeAnchor(anchor);
	}

	/**
	 * Sets caption for text objects, field name for fields, and caption for Checkboxes.
	 */
	public void setText(String s)
		throws CellException
	{
		acquireLock();
		try
		{
			// Field names and checkbox labels are handled first. Only other shapes fall through to
			// the text-shape check.
			if (m_shape instanceof NamedFieldShape)
			{
				((NamedFieldShape)m_shape).setFieldName(s);
				return;
			}
			else if (m_shape instanceof CheckBoxShape)
			{
				((CheckBoxShape)m_shape).setCheckBoxLabel(s);
				return;
			}
			if (m_shape.m_eShape != 3)
				throw new CellException((short) 37);
			if (!m_shape.hasClientTextbox())
				m_shape.createClientTextbox();
			m_shape.m_ct.setText(s);
			m_shape.invalidate();
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Sets the value
	 * Specifies the checked state of a CheckBox.
	 */
	public void setValue(int value)
		throws CellException
	{
		acquireLock();
		try
		{
			// Only checkboxes respond. A value above 0 checks the box, 0 or a negative value
			// unchecks it, and other shapes ignore the call without error.
			if (m_shape instanceof CheckBoxShape)
			{
				((CheckBoxShape)m_shape).setCheckedValue(value > 0);
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Sets the vertical alignment of a GRObject.
	 */
	public void setVerticalAlignment(int alignment)
		throws CellException
	{
		if (m_shape.m_eShape != 3)
			throw new CellException((short) 37);

		switch (alignment)
		{
		case 2:
			getFormat().align().setVerticalAlignment(AlignmentValues.eVerticalCenter);
			break;
		case 3:
			getFormat().align().setVerticalAlignment(AlignmentValues.eVerticalBottom);
			break;
		case 4:
			getFormat().align().setVerticalAlignment(AlignmentValues.eVerticalJustify);
			break;
		default:
			getFormat().align().setVerticalAlignment(AlignmentValues.eVerticalTop);
			break;
		}

		setFormat();
	}

	/**
	 * Sets the visible flag of the GRObject.
	 */
	public void setVisible(boolean b)
	{
		m_shape.m_visible = b;
		// Layout is invalidated after the flag changes, so the change is picked up when objects
		// are next laid out.
		m_shape.invalidateObjLayout();
	}

	/******************************************************************************/

	public ShapeFormat getFormat()
		throws CellException
	{
		// cache format
		if (m_format == null)
			m_format = (ShapeFormat)m_drawing.
				getDrawingClient().createShapeFormat(m_shape.m_dg.m_dgg);

		// The cached format is shared by every font and alignment getter and setter, and each
		// getFormat or getRangeFormat call reloads it from the shape. A value read from it earlier
		// is overwritten by the next load.
		m_format.put(m_shape);

		return m_format;
	}

	private ShapeFormat getRangeFormat(int startIndex, int endIndex)
		throws CellException
	{
		// The range is checked before m_format is created or reloaded, so a rejected range leaves
		// the cached format as it was.
		checkTextRange(startIndex, endIndex);

		// cache format
		if (m_format == null)
			m_format = (ShapeFormat)m_drawing.
				getDrawingClient().createShapeFormat(m_shape.m_dg.m_dgg);

		m_format.put(m_shape, startIndex, endIndex);

		return m_format;
	}

	public void setFormat()
	{
		// Writes the whole cached format back onto the shape. It must follow the getFormat or
		// getRangeFormat call that loaded it, with no other load in between. Called first,
		// m_format is still null.
		m_format.get(m_shape);
	}

	private void checkTextIndex(int index)
		throws CellException
	{
		if (m_shape.m_ct == null ||
			index < 0 || index >= m_shape.m_ct.getMFText().getCharBuffer().m_nLength)
		{
			throw new CellException((short) 2);
		}
	}

	private void checkTextRange(int startIndex, int endIndex)
		throws CellException
	{
		checkTextIndex(startIndex);
		checkTextIndex(endIndex);
		// Equal start and end indexes select a single character.
		if (startIndex > endIndex)
			throw new CellException((short) 2);
	}

	/******************************************************************************/

	private void acquireLock()
	{
		// Every caller pairs this with releaseLock in a finally block, so the book lock is
		// released even when the operation throws.
		m_drawing.m_book.getLock();
	}

	/******************************************************************************/

	private void releaseLock()
	{
		m_drawing.m_book.releaseLock();
	}

	/******************************************************************************/

	private ShapeClientData getShapeClient()
	{
		ShapeClientData cd = m_shape.m_cd;

		return cd;
	}

	/******************************************************************************/

	private ShapeBase m_shape;
	private Sheet m_drawing;
	private ShapeFormat m_format;

	public static final short eCellNone = 0;
	public static final short eCellValue = 1;
	public static final short eCellText = 2;
	public static final short eLine = 0;
	public static final short eRectangle = 1;
	public static final short eOval = 2;
	public static final short eArc = 3;
	public static final short eChart = 4;
	public static final short eText = 5;
	public static final short eButton = 6;
	public static final short ePicture = 7;
	public static final short ePolygon = 8;
	public static final short eDropDown = 9;
	public static final short eCheckBox = 10;
	public static final short eListBox = 11;
	public static final short eGroup = 12;
	public static final short eRadioButton = 13;
	public static final short eArrowNone = 0;
	public static final short eArrowHollow = 1;
	public static final short eArrowFilled = 2;
	public static final short eArrowSmall = 0;
	public static final short eArrowMedium = 1;
	public static final short eArrowLarge = 2;
}
