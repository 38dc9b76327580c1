/*
 * Holds a default label set up by init(true, false) and four slots, each a list of FieldInfo made
 * in the constructor, so slots 0 to 3 exist from the start and every getter goes straight to one
 * of those lists.
 */
package app.chart.label;

import text.collation.ObjectArray;
import text.collation.ObjectList;

import app.props.FieldInfo;

public class FieldLabelSet 
{

FieldLabelSet(LabelContext icontext)
{
    owner = icontext;
    label = new DefaultLabel(owner);
    label.init(true, false);
    fieldArray = new ObjectArray(ObjectList.class);
    fieldArray.setSize(4, true);
    for(int i = 0; i < 4; i++)
        fieldArray.setObject(i, new ObjectList(FieldInfo.class));
}

public void clear()
{
    // Each slot's list is emptied; the four lists stay, so lookups by slot still work.
    for(int i = 0; i < 4; i++)
        getFieldArray(i).clear();
}

public FieldInfo getField(int i, int j)
{
    // j indexes the list held in slot i.
    return (FieldInfo)getFieldArray(i).getObject(j);
}

public ObjectList getFieldArray(int i)
{
    return (ObjectList)fieldArray.getObject(i);
}

public int getFieldCount(int i)
{
    return getFieldArray(i).getSize();
}

public ChartTextLabel getLabel()
{
    return label;
}

private LabelContext owner;
private ChartTextLabel label;
private ObjectArray fieldArray;
}
