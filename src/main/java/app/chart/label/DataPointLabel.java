/*
 * Label drawn for one data point: computeSize refreshes and measures its text, and each layout
 * method places it around an anchor point, records that as the default position, then either saves
 * the placement to the model under auto location or applies the stored offset. Manual placement is
 * kept as an offset from the default in thousandths of the plot size. An optional polyline joins
 * the anchor to the label's nearest edge. As a selection target it hands format, deletion and
 * selection parameters to its label model and data point.
 */
package app.chart.label;

import app.graphics.Polyline;
import app.graphics.DrawContext;
import app.graphics.Point;
import app.graphics.Rect;
import text.collation.FormatBuffer;

import com.mirafen.CellException;

public class DataPointLabel extends LabelNode 
{

public DataPointLabel(ChartContext icontext, DataPointInfo idatapointinfo)
{
    super(icontext);
    m_dataPointInfo = idatapointinfo;
}

public void computeSize(DrawContext idrawcontext)
{
    computeSize(idrawcontext, true);
}

public void computeSize(DrawContext idrawcontext, boolean flag)
{
    if(flag)
        refreshText();
    measureText(idrawcontext, 18, 50, m_text, true, true);
}

public Polyline createPolyline()
{
    return new Polyline();
}

public void draw(DrawContext idrawcontext)
{
    if(isVisible())
        drawText(idrawcontext, m_text);
}

public double getAngle()
{
    return 0.0D;
}

public short getCurrentPosition()
{
    short word0 = m_dataLabel.getStyle().getPosition();
    // Position 0 means none set, so the style's default is used.
    if(word0 != 0)
        return word0;
    else
        return getDefaultPosition();
}

public short getDefaultPosition()
{
    return m_dataLabel.getStyle().getDefaultPosition();
}

public int getPointX()
{
    return 0;
}

public int getPointY()
{
    return 0;
}

public SeriesInfo getSeriesInfo()
{
    return m_dataPointInfo.m_seriesInfo;
}

public boolean isAutoLocation()
{
    return getModelLocation().isAutoLocation();
}

public boolean isPolyline()
{
    return m_polyline != null;
}

@Override
public boolean isVisible()
{
    // Interpolated plot values get no label.
    return m_dataLabel.isVisible() && !m_dataPointInfo.m_dataPoint.isInterpolatedPlotValue();
}

public void layout4PieBestFit(Rect rect, boolean flag)
{
}

public void layoutCentered(DrawContext idrawcontext, int i, int j)
{
    if(isVisible())
    {
        computeSize(idrawcontext);
        // The centered box becomes the default that offsets are measured from.
        x = m_iDefaultX = i - halfWidth();
        y = m_iDefaultY = j - halfHeight();
        // Auto location writes the placement to the model; otherwise the model's offset is applied
        // to the box.
        if(isAutoLocation())
            view2Model();
        else
            model2View();
        layoutLine(i, j);
    }
}

public void layoutLine(int i, int j)
{
    // The line runs from the anchor to the middle of the box edge facing it, tested left, right,
    // above, below in that order; an anchor inside the box gives a zero-length line. Example: box
    // x 100 to 200, y 50 to 80, anchor (40, 60) ends at (100, midY()).
    if(isPolyline())
    {
        int k = midX();
        int l = midY();
        if(i < x)
            k = x;
        else
        if(i > right())
            k = right();
        else
        if(j < y)
            l = y;
        else
        if(j > bottom())
            l = bottom();
        else
        {
            k = i;
            l = j;
        }
        m_polyline.setFirstSegment(i, j, k, l);
    }
}

public void layoutLine4BestFit(boolean flag)
{
}

public void layoutLine4Stacked(boolean flag, int i, int j, Polyline polyline)
{
}

// Offsets are kept in thousandths of the plot size, rounded half away from zero.
@Override
public void model2ViewXYOffset(LabelLocation ilabellocation)
{
    byte byte0 = 1;
    Point offset = ilabellocation.getOffset();
    int i = offset.x;
    int j = offset.y;
    // No offset means no move.
    if(i == 0 && j == 0)
        return;
    Rect rect = getSeriesInfo().getPlotRect();
    int k = rect.width;
    int l = rect.height;
    // Offset 250 on a 3000-wide plot moves x by (750000 + 500) / 1000 = 750; offset -1 on 1500
    // gives (-1500 - 500) / 1000 = -2.
    x += (i * k + ((i < 0) ? -byte0 : byte0) * 1000 / 2) / 1000;
    y += (j * l + ((j < 0) ? -byte0 : byte0) * 1000 / 2) / 1000;
}

public void reset(Rect rect)
{
}

@Override
public void view2ModelXYOffset(LabelLocation ilabellocation)
{
    int j = 0;
    int k = 0;
    // Auto location always stores a zero offset.
    if(!ilabellocation.isAutoLocation())
    {
        int i = x - m_iDefaultX;
        int l = y - m_iDefaultY;
        if(i != 0 || l != 0)
        {
            Rect rect = getSeriesInfo().getPlotRect();
            int i1 = rect.width;
            int j1 = rect.height;
            // Inverse of model2ViewXYOffset: a 750 move on width 3000 gives (750000 + 1500) / 3000
            // = 250.
            j = (i * 1000 + (i >= 0 ? i1 : -i1) / 2) / i1;
            k = (l * 1000 + (l >= 0 ? j1 : -j1) / 2) / j1;
        }
    }
    ilabellocation.setOffset(j, k);
}

void initLabel(LabelModel ilabelmodel, boolean flag)
{
    m_dataLabel = ilabelmodel;
    // flag keeps or creates the leader polyline; false drops it.
    if(flag)
    {
        if(m_polyline == null)
            m_polyline = createPolyline();
    } else
    {
        m_polyline = null;
    }
}

DataPointLabel()
{
    super(null);
    // Built without a context, with bounds at -1000, -1000 and zero size.
    setBounds(-1000, -1000, 0, 0);
}

void setPointAndLabel(DataPointInfo idatapointinfo, LabelModel ilabelmodel)
{
    m_dataPointInfo = idatapointinfo;
    m_dataLabel = ilabelmodel;
}

void addPolylineBounds(Rect rect)
{
    if(isPolyline())
    {
        // The painter's global rectangle is grown by m_iX72 and m_iY72, merged into rect, then
        // released.
        Rect globalRect = m_painter.getGlobalRectangle(m_polyline.getBounds());
        globalRect.grow(m_painter.m_iX72, m_painter.m_iY72);
        rect.add(globalRect);
        m_painter.releaseGlobalRectangle();
    }
}

void layoutPolyline()
{
    if(isPolyline())
        layoutLine(m_polyline.xpoints[0], m_polyline.ypoints[0]);
}

@Override
protected LabelBase getBackDrop()
{
    return getLabel();
}

@Override
protected ChartTextLabel getLabel()
{
    return m_dataLabel.getLabel();
}

@Override
protected LabelLocation getModelLocation()
{
    return getLabel().getLocation();
}

@Override
FormatBuffer createLabelBuffer()
{
    return m_dataLabel.valueToBuffer(m_painter.getGlobalBuffer());
}

Polyline getVisiblePolyline()
{
    return isVisible() ? m_polyline : null;
}

void layoutAtPoint(DrawContext idrawcontext, int i, int j, int k)
{
    if(isVisible())
    {
        computeSize(idrawcontext);
        // Default placement is right of the point by m_iX72 plus k, vertically centered.
        x = m_iDefaultX = i + m_painter.m_iX72 + k;
        y = m_iDefaultY = j - halfHeight();
        if(isAutoLocation())
        {
            // Auto positions 3, 5, 6 and 7 move the box to centered, above, below or left; any
            // other keeps the right-hand default.
            switch(getCurrentPosition())
            {
            case 3: // '\003'
                x = i - halfWidth();
                y = j - halfHeight();
                break;

            case 5: // '\005'
                x = i - halfWidth();
                y = j - height - m_painter.m_iY72 - k;
                break;

            case 6: // '\006'
                x = i - halfWidth();
                y = j + m_painter.m_iY72 + k;
                break;

            case 7: // '\007'
                x = (i - width) - m_painter.m_iX72 - k;
                y = j - halfHeight();
                break;
            }
            view2Model();
        } else
        {
            model2View();
        }
        // With no extra gap the line's anchor is raised 3 units.
        if(k <= 0)
            j -= 3;
        layoutLine(i, j);
    }
}

void layoutPositionedOutside(DrawContext idrawcontext, int i, int j, int k, int l, double d)
{
    if(isVisible())
    {
        computeSize(idrawcontext);
        // positionOutside sets x and y, which then become the default.
        LabelPlacement.positionOutside(this, i, j, k, l, d);
        m_iDefaultX = x;
        m_iDefaultY = y;
        if(isAutoLocation())
            view2Model();
        else
            model2View();
        layoutLine(k, l);
    }
}

@Override
void setAutoLocationAndCreate(boolean flag)
{
    // The label model creates its label first, since the location comes from that label.
    m_dataLabel.createLabel();
    getModelLocation().setAutoLocation(flag);
}

@Override
void setAutoSizeAndCreate(boolean flag)
{
    m_dataLabel.createLabel();
    getModelLocation().setAutoSize(flag);
}

@Override
public void delete()
{
    m_dataLabel.delete();
}

@Override
public void getAPISelectionParams(int ai[])
{
    m_dataPointInfo.getAPISelectionParams(ai);
}

public LabelFormat getSelectedFormat()
{
    return m_dataLabel.getFormat();
}

public Object getSelectedItem()
{
    return m_dataLabel;
}

public String getSelectedTip()
{
    return m_painter.formatRscString(1073741829, m_dataPointInfo.getDisplayName(false));
}

public short getSelectedType()
{
    return 12;
}

public boolean isSelectionDraggable()
{
    return true;
}

public void setSelectedFormat(LabelFormat iformat)
    throws CellException
{
    m_dataLabel.setFormat(iformat);
}

public DataPointInfo m_dataPointInfo;
public LabelModel m_dataLabel;
public int m_iDefaultX;
public int m_iDefaultY;
public Polyline m_polyline;
public DataPointLabel m_prev;
public DataPointLabel m_next;
}
