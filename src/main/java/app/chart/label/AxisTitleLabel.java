/*
 * Axis title label tied to one axis, held in owner: the title text comes from the data source by
 * the axis's type and index, inherited font settings come from the plot's label, and a refresh
 * makes the owning axis redo its layout.
 */
package app.chart.label;

import text.collation.CopyContext;
import text.collation.CopyUtil;
import text.collation.Copyable;
import text.collation.Registrant;

public class AxisTitleLabel extends AxisTitleBase 
{

AxisTitleLabel(Axis axis)
{
    super(axis.getChart());
    owner = axis;
}

protected AxisTitleLabel(AxisTitleLabel iaxistitlelabel, CopyContext copycontext)
{
    super(iaxistitlelabel, copycontext);
}

@Override
public Copyable clone(CopyContext copycontext)
{
    return new AxisTitleLabel(this, copycontext);
}

@Override
public void copyFrom(Registrant iregistrant, CopyContext copycontext)
{
    AxisTitleLabel axistitlelabel = (AxisTitleLabel)iregistrant;
    super.copyFrom(iregistrant, copycontext);
    // Remaps owner to the copied axis in the context, so a copied title points at the copied axis.
    owner = (Axis)CopyUtil.getDstCopy(axistitlelabel.owner, copycontext);
}

@Override
ChartTextLabel getParentLabel()
{
    return getPlot().m_label;
}

@Override
void refreshFromOwner()
{
    owner.updateLayout(false);
}

@Override
void updateTitle()
{
    m_value = getDataSource().getAxisTitleValue(owner.getType(), owner.getIndex());
}

Axis owner;
}
