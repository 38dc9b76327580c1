/*
 * Holds a picture's four crop fractions as an attribute set, each with a flag marking it as
 * defined. put reads all four from a picture shape, and add clears a flag when another shape's
 * value differs. get writes the defined values back: it clamps each one, stores it on the picture
 * and moves the picture's anchor rectangle. Setters reject out-of-range values before storing
 * anything, and get, put and add ignore shapes that are not pictures.
 */
package app.props;

import app.graphics.EmuRect;
import app.graphics.Margins;
import text.collation.CollationException;
import text.collation.Entity;
import text.collation.AttributeSet;
import text.collation.Attributes;
import text.collation.CopyContext;
import text.collation.Registrant;

public class PictureCrop extends AttributeSet implements CropProperties,
	PropertyAccess
{

	private double cropBottom;
	private double cropLeft;
	private double cropRight;
	private double cropTop;

	public PictureCrop( ImageRecordHolder holder )
	{
		super( holder );
	}

	@Override
	public Entity newInstance( CopyContext copyCxt )
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void copy( Registrant ent, CopyContext copyCxt )
	{
		throw new UnsupportedOperationException();
	}

	public double getCropBottom()
	{
		return cropBottom;
	}

	public double getCropLeft()
	{
		return cropLeft;
	}

	public double getCropRight()
	{
		return cropRight;
	}

	public double getCropTop()
	{
		return cropTop;
	}

	public void setCropBottom( double bottom ) throws CollationException
	{
		// An out-of-range value throws before the field or its flag changes.
		checkRange( bottom );
		cropBottom = bottom;
		setDefineProp( eCropBottom, true );
	}

	public void setCropLeft( double left ) throws CollationException
	{
		checkRange( left );
		cropLeft = left;
		setDefineProp( eCropLeft, true );
	}

	public void setCropRight( double right ) throws CollationException
	{
		checkRange( right );
		cropRight = right;
		setDefineProp( eCropRight, true );
	}

	public void setCropTop( double top ) throws CollationException
	{
		checkRange( top );
		cropTop = top;
		setDefineProp( eCropTop, true );
	}

	@Override
	public void validateProperty( Attributes.EProperty id ) throws CollationException
	{
		// Only crop property ids belong to this set; any other id is refused.
		if( !( id instanceof CropProperties.EProperty ) )
		{
			throw new CollationException();
		}
	}

	public void get( ShapeBase sp )
	{
		if( !sp.isPicture() )
		{
			return;
		}

		// A shape that passes isPicture is taken to be a Picture.
		Picture picture = (Picture)sp;
		EmuRect eb = new EmuRect();
		Margins copyRect = new Margins();
		Margins noCrop = new Margins();

		ClientAnchor anc = picture.getClientAnchor();
		picture.m_dg.getClient().getRectEMUs( anc, eb );
		copyRect.copy( eb );
		picture.calculateNoCropRect( copyRect, noCrop );

		int w = noCrop.getWidth();
		int h = noCrop.getHeight();

		double cr;
		// Top goes before bottom and left before right, so each second side is clamped against the
		// crop just stored for its opposite side. Each edge moves inward from the uncropped
		// rectangle by its fraction of the size: a top of 1000, a height of 20000 and a crop of
		// 0.1 give a new top of 3000.
		if( isDefineProp( eCropTop ) )
		{
			cr = clampCropValue( picture, cropTop, picture.getCropBottom(), false );
			picture.setCropTop( cr );
			eb.top = noCrop.top + (int)( cr * h );
		}

		if( isDefineProp( eCropBottom ) )
		{
			cr = clampCropValue( picture, cropBottom, picture.getCropTop(), false );
			picture.setCropBottom( cr );
			eb.bottom = noCrop.bottom - (int)( cr * h );
		}

		if( isDefineProp( eCropLeft ) )
		{
			cr = clampCropValue( picture, cropLeft, picture.getCropRight(), true );
			picture.setCropLeft( cr );
			eb.left = noCrop.left + (int)( cr * w );
		}

		if( isDefineProp( eCropRight ) )
		{
			cr = clampCropValue( picture, cropRight, picture.getCropLeft(), true );
			picture.setCropRight( cr );
			eb.right = noCrop.right - (int)( cr * w );
		}

		// A negative left or top edge is set to 0 and the opposite edge moves by the same amount,
		// keeping the size: left -500 and right 4000 become 0 and 4500.
		if( eb.left < 0 )
		{
			eb.right -= eb.left;
			eb.left = 0;
		}
		if( eb.top < 0 )
		{
			eb.bottom -= eb.top;
			eb.top = 0;
		}

		picture.m_dg.getClient().setRectEMUs( anc, eb );
		picture.invalidateObjLayout();
		picture.releaseClientAnchor();
	}

	public void put( ShapeBase sp )
	{
		if( !sp.isPicture() )
		{
			return;
		}

		setDefineProp( eCropBottom, true );
		setDefineProp( eCropLeft, true );
		setDefineProp( eCropRight, true );
		setDefineProp( eCropTop, true );

		cropBottom = readScaledValue( sp, (short)257, false );
		cropLeft = readScaledValue( sp, (short)258, true );
		cropRight = readScaledValue( sp, (short)259, true );
		cropTop = readScaledValue( sp, (short)256, false );
	}

	public void add( ShapeBase sp )
	{
		if( !sp.isPicture() )
		{
			return;
		}

		// A side stays defined only while every added shape has the value already held. After put
		// on one shape and add on the others, only the crops they share remain defined.
		if( isDefineProp( eCropBottom ) )
		{
			setDefineProp( eCropBottom, cropBottom == readScaledValue( sp,
				(short)257, false ) );
		}

		if( isDefineProp( eCropLeft ) )
		{
			setDefineProp( eCropLeft, cropLeft == readScaledValue( sp,
				(short)258, true ) );
		}

		if( isDefineProp( eCropRight ) )
		{
			setDefineProp( eCropRight, cropRight == readScaledValue( sp,
				(short)259, true ) );
		}

		if( isDefineProp( eCropTop ) )
		{
			setDefineProp( eCropTop, cropTop == readScaledValue( sp,
				(short)256, false ) );
		}
	}

	private void checkRange( double fillVal ) throws CollationException
	{
		// The bounds are inclusive: exactly 169093 or -169093 is accepted.
		if( fillVal < -169093 || fillVal > 169093 )
		{
			throw new CollationException();
		}
	}

	private double readScaledValue( ShapeBase sp, short fid, boolean horiz )
	{
		double value = sp.getDouble( fid );

		// Only type 3 shapes with an image are scaled, by the image width or height over 12700:
		// 0.1 with an image width of 127000 gives 1.0.
		if( sp.getType() == 3 )
		{
			Picture picture = (Picture)sp;
			if( picture.hasImage() )
			{
				ImageRecord image = picture.getImageObj();
				value = value * ( horiz ? image.imageWidth : image.imageHeight ) / 12700.0;
			}
		}

		return value;
	}

	private double clampCropValue( Picture picture, double value,
		double maxValue, boolean horiz )
	{
		int iw = 1;
		if( picture.hasImage() )
		{
			ImageRecord image = picture.getImageObj();
			iw = horiz ? image.imageWidth : image.imageHeight;
		}
		else
		{
			// readScaledValue left the value unscaled, and there is no image size to cap against
			return value;
		}

		// Reverses readScaledValue's scaling, so 1.0 with iw 127000 gives 0.1. The cap is (iw -
		// 45720) / iw minus the opposite crop: with iw 127000 and an opposite crop of 0.1, it is
		// 0.64 - 0.1 = 0.54.
		value = value * 12700.0 / iw;

		// leave room for the crop already set on the opposite side
		return ( Math.min(value,
			(double)( iw - 45720 ) / iw  - maxValue ) );
	}

}
