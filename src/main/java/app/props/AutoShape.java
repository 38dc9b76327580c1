/*
 * Models an auto shape: a ShapeBase whose shape type number picks the default properties it
 * writes, whether it accepts text, and which description resource it formats. Constructing it
 * stores the type and, for types 3 and 4, creates a client textbox. Copying runs createCopy and
 * then copyFrom, which carries over the cell position, author and stored XML string after the base
 * class copies its own state. Type 4 is the one isComment reports.
 */
package app.props;

import app.Resources;
import app.graphics.ColorPalette;
import R.FloatingObject;
import drawing.ShapeAnchor;
import text.collation.CopyContext;
import text.collation.Entity;
import text.collation.Registrant;
import text.collation.Viewport;

import com.mirafen.CellException;

public class AutoShape extends ShapeBase
{

	/**
	 * Cell row and column; this class only stores, returns and copies them.
	 */
	private short row;
	private short col;
	private String author;
	private String openXMLStringBuffer;
	
	protected AutoShape( AutoShape source, CopyContext copyCxt )
	{
		super( source, copyCxt );
	}

	public AutoShape( ShapeContainer shpCnt, ClientAnchor anchor,
		short eShape0 )
	{
		super( shpCnt, anchor, (short)1 );

		setShapeType( eShape0 );
	}

	public AutoShape( ShapeContainer shpCnt, int drawing, GroupShape grp,
		short eShape0, Viewport st ) throws Exception
	{
		super( shpCnt, drawing, grp, (short)1, st );

		setShapeType( eShape0 );
	}

	@Override
	protected Entity createCopy( CopyContext copyCxt )
	{
		return new AutoShape( this, copyCxt );
	}

	@Override
	protected void copyFrom( Registrant ent, CopyContext copyCxt )
	{
		super.copyFrom( ent, copyCxt );

		AutoShape src = (AutoShape)ent;
		row = src.row;
		col = src.col;
		author = src.author;
		openXMLStringBuffer = src.openXMLStringBuffer;
	}

	@Override
	protected String getDescription()
	{
		int res;

		// Types 0 to 3 each pick their own resource id and every other type shares the default id.
		// The shape id fills the format argument, so type 2 with shape id 7 formats the case 2 id
		// with "7".
		switch( m_eShape )
		{
			case 0:
				res = 1073741873;
				break;

			case 1:
				res = 1073741874;
				break;

			case 2:
				res = 1073741875;
				break;

			case 3:
				res = 1073741876;
				break;

			default:
				res = 1073741872;
				break;
		}

		return Resources.getResources( getGroup() ).formatString( res,
			Integer.toString( getShapeId() ) );
	}

	public void initProperties()
	{
		// The palette is reached through the drawing's group client, so the shape must already
		// belong to a drawing; palette indexes 1 and 0 supply the colors written below.
		ColorPalette pal = m_dg.m_dgg.m_client.getPalette();

		// Types 9 and 19 write the default set plus extras, with type 9 also running
		// initShapeDefaults after its colors. Type 2 writes no 385 color, and any unlisted type
		// gets the default set.
		switch( m_eShape )
		{
			case 2:
				putBool( (short)188, true );
				putInt( (short)324, 4 );
				putBool( (short)383, false );
				putBool( (short)443, false );
				putInt( (short)448, MsoColors.getMsoColor( pal, 0 ) );
				putBool( (short)507, true );
				break;

			case 4:
				putInt( (short)385, MsoColors.getMsoColor( pal, 1 ) );
				putInt( (short)448, MsoColors.getMsoColor( pal, 0 ) );
				putInt( (short)447, 1048592 );
				putInt( (short)959, 131074 );
				break;

			case 9:
				putBool( (short)188, true );
				putInt( (short)385, MsoColors.getMsoColor( pal, 1 ) );
				putInt( (short)448, MsoColors.getMsoColor( pal, 0 ) );
				initShapeDefaults();
				break;

			case 19:
				putBool( (short)188, true );
				putInt( (short)385, MsoColors.getMsoColor( pal, 1 ) );
				putInt( (short)447, 1048576 );
				putInt( (short)448, MsoColors.getMsoColor( pal, 0 ) );
				break;

			default:
				putBool( (short)188, true );
				putInt( (short)385, MsoColors.getMsoColor( pal, 1 ) );
				putInt( (short)448, MsoColors.getMsoColor( pal, 0 ) );
				break;
		}
	}

	public boolean isComment()
	{
		return m_eShape == 4;
	}

	@Override
	public boolean isAllowText()
	{
		// Types 0, 1, 3 and 4 accept text, but setShapeType creates a textbox only for 3 and 4.
		return m_eShape == 0 || m_eShape == 1 ||
			m_eShape == 3 || m_eShape == 4;
	}

	private void setShapeType( short eShape0 )
	{
		m_eShape = eShape0;
		// shapes that hold text get a client textbox
		switch( eShape0 )
		{
			case 3:
			case 4:
				createClientTextbox();
				break;
		}
	}
	
	public void setRow( short row )
	{
		this.row = row;
	}

	public short getRow()
	{
		return this.row;
	}

	public void setCol( short col )
	{
		this.col = col;
	}

	public short getCol()
	{
		return this.col;
	}

	public void setAuthor( String author )
	{
		this.author = author;
		// The author is stored first, so it is kept even if the anchor update fails. The anchor is
		// read, switched to move-and-size placement and written back through the shape API.
		try
		{			
			ShapeAnchor shapeAnchor = getAPI().getShapeAnchor();
			
			shapeAnchor.setPlacementStyle( FloatingObject.eMoveAndSize );
			getAPI().setShapeAnchor( shapeAnchor );
		}
		catch( CellException e )
		{
			e.printStackTrace();
		}		
	}
	
	public String getAuthor()
	{
		return author;
	}
	
	public String getOpenXMLStringBuffer()
	{
		return openXMLStringBuffer;
	}

	public void setOpenXMLStringBuffer( String openXMLSringBuffer)
	{
		this.openXMLStringBuffer = openXMLSringBuffer;
	}
	
}
