package pivot;

import text.collation.ConflictException;
import text.collation.InvalidIndexException;

import com.mirafen.CellException;

/**
 * A pivot source field is a field that exists in the underlying data source.
 *
 */
public interface PivotField {


    /**
     * Retrieves a Field object containing basic info about the retrieved
     * field.
     *
     * @return  Returns a field object.
     */
    HitTarget getField();
 
    /**
     * Adds a calculated item to this field.
     *
     * @param itemName The name of the calculated item.
     * @param formula       The formula that is used to calculate the value
     *                      of this calculated item.
     * @return Returns an item object that represents the newly
     *         added calculated item.
     * @throws PivotArgumentException Thrown if this operation isn't valid on this object.
     * @throws DuplicateNameException Thrown if an item with the same name already exists.
     */
    PivotFieldItem addCalculatedItem(String itemName, String formula)
        throws PivotArgumentException, DuplicateNameException, PivotStateException, CellException;
    /**
     * Locale syntax form of addCalculatedItem.
     */
    PivotFieldItem addCalculatedItemLocal(String itemName, String formula)
            throws PivotStateException, CellException;
    
    /**
     * Performs the apply operation on the field group definition.
     * Only one field can have group properties at a time.
     *
     * @param groupDef The definition to apply to this current field.
     * @throws PivotStateException Thrown if this field is a data field.
     */
    public void applyFieldGroupDef(FieldGroupDef groupDef)
        throws PivotStateException,
               PivotArgumentException,
               FieldNotInAreaException,
               CellException;

    /**
     * Checks whether this field can be added to the given container.
     *
     * @param container The container to check.
     * @return Returns true if this field can be added to the container,
     * false otherwise.
     */
    public boolean canAddToArea(PivotAreaApi container);

    /**
     * Verifies if calculated items can be added to this field.
     *
     * @throws PivotArgumentException Thrown if calculated fields have already been added.
     * @throws PivotStateException Thrown if this field is used for a data field.
     */
    public void checkCanAddCalculatedItem()
        throws PivotArgumentException, 
               PivotStateException,
               CellException;

    /**
     * Verifies that this field can create and/or display the date group dialog.
     *
     * @throws PivotStateException     Thrown if this field is used for a data field.
     */
    public void checkCanShowDateGroupDialog()
        throws PivotStateException,
               CellException;

    /**
     * Verifies that this field can create and/or display the field settings dialog.
     *
     * @throws PivotStateException     Thrown if this field is used for a data field.
     */
    public void checkCanShowFieldSettings()
        throws PivotStateException,
               CellException;

    /**
     * Verifies that this field can create and/or display the item filter dialog.
     *
     * @throws PivotStateException     Thrown if this field is used for a data field.
     */
    public void checkCanShowItemFilterDlg()
        throws PivotStateException,
               CellException;

    /**
     * Verifies that this field can create and/or display the numeric group dialog.
     *
     * @throws PivotStateException     Thrown if this field is used for a data field.
     */
    public void checkCanShowNumericGroupDialog()
        throws PivotStateException,
               CellException;

    /**
     * Creates a field group definition for this field.
     *
     * @return The newly created field group definition
     * @throws PivotStateException Thrown if a field group definition already exists for this
     * field or another field in this pivot table.
     */
    public FieldGroupDef createFieldGroupDef()
        throws PivotStateException,
               CellException;

    /**
     * Removes a calculated item from this field.
     *
     * @param itemName The name of the item to find.
     * @throws PivotStateException Thrown if this item is not from a calculated field.
     */
    public void deleteCalculatedItem(String itemName)
        throws PivotStateException,
               CellException;


    /**
     * Locates a calculated item from this field.
     *
     * @param ndx The index of the calculated item.
     * @return Returns the calculated item at the specified position within
     * the specified field
     */
    public PivotFieldItem getCalculatedItem(int ndx);

    /**
     * Gets the number of calculated items in this field.  If the count returned
     * is zero, then there are no calculated items in this field.
     *
     * @return  Returns the number of calculated items in this field.
     */
    public int getCalculatedItemCount();

    /**
     * Gets whether this field has calculated items.
     *
     * @return True if this field has a calculated item.
     */
    public boolean hasCalculatedItem();

    /**
     * Retrieves the calculated data settings of this pivot table field.
     * This method is only valid on fields that are currently a data field.
     *
     * @return Returns a PivotSource object for the data field.
     */
    public DataFieldSettings getDataFieldSettings();

    /**
     * Gets the field group definition for this field.
     *
     * @return Returns the field group definition or null if there is no
     * field group definition.
     */
    public FieldGroupDef getFieldGroupDef();

    /**
     * Retrieves the field settings for this field.
     *
     * @return Returns an object that represents this pivot fields
     * visual settings.
     */
    public PivotFieldSettings getFieldSettings();

    /**
     * Retrieves the formula for the calculated field.
     *
     * @return Returns the formula in A1 syntax.
     */
    public String getFormula();

    /**
     * Retrieves the formula for the calculated field in locale syntax.
     *
     * @return Returns the formula in locale syntax.
     */
    public String getFormulaLocal();



    /**
     * Locates an item from this field.
     *
     * @param ndx The index of the item.
     * @return Returns the item at this position within the specified field.
     * @throws InvalidIndexException Thrown if the index is out of range.
     */
    public PivotFieldItem getItem(int ndx) throws InvalidIndexException, CellException;
    
    /**
     * Locates an item from this field.
     *
     * @param name The name of the item.
     * @return Returns the item with this name
     */
    public PivotFieldItem getItem(String name);

    /**
     * Gets the number of items in this field.
     *
     * @return  Returns the number of items in this field.
     */
    public int getItemCount();

    /**
     * Retrieves the name of this pivot table field.  The name of the field may
     * differ from the source name.
     *
     * @return Returns the caption.
     */
    public String getName();

    /**
     * Gets the set orientation of this field. If this item is in area, the position
     * can be ignored.
     *
     * @return  Returns the orientation setting of this field.
     *
     * @see #setPosition
     */
    public Orientation.EArea getOrientation();

    /**
     * Retrieves the item within a page field that is being viewed
     * by the pivot table.
     *
     * @return Returns an item object that represents the
     * currently selected item.
     * @throws PivotArgumentException             Thrown if this is not a page field
     */
    public PivotFieldItem getPage()
        throws PivotArgumentException,
               CellException;

    /**
     * Retrieves an array of items with a page field that are being viewed
     * by the pivot table.
     *
     * @return Returns an array of item objects
     * @throws PivotArgumentException       Thrown if this is not a page field
     */
    public PivotFieldItem[] getPageItems()
        throws PivotArgumentException,
               CellException;

    /**
     * Gets the position of this field in an area. If this item does not have
     * a set orientation (it is not in an area), then the position can be ignored.
     *
     * @return  Returns the 0-based position of this field within the set orientation
     *          area.
     *
     * @see #setPosition
     */
    public int getPosition();

    /**
     * Retrieves the source name of this pivot table field.  The name of the field may
     * differ from the source name.  The name returned by this method is used to
     * locate the name of the field from the data source.
     *
     */
    public String getSourceName();

    /**
     * Retrieves a summary field of this field.  Fields with more
     * than one data field return the data fields in the order they appear.
     *
     * @param index The index of the item.
     * @return Returns a PivotField object that represents the summary field.
     * @throws PivotArgumentException             Thrown if no summary field is present.
     * @throws InvalidIndexException         Thrown if the index is invalid.
     */
    public PivotField getSummary(int index)
        throws PivotArgumentException,
               InvalidIndexException,
               CellException;

    /**
     * Gets the number of summary fields for the current field. Summary fields
     * are used when more than one data fields are set for this field.
     *
     * @return Returns the number of summary fields.
     */
    public int getSummaryCount();

    /**
     * Retrieves the field settings for a pivot table summary field.
     *
     * @return Returns the settings if this field is currently summary field.
     */
    public SummaryFieldSettings getSummaryFieldSettings();


    /**
     * Hides this field from view.
     *
     * @throws ConflictException Thrown if this field being hidden is the last
     *          field in position 0 in a Page, Row or Column area.
     * @throws PivotStateException Thrown if this field is used as a data field.
     * @throws FieldNotInAreaException Thrown if this field is not in an area.
     */
    public void hide()
        throws ConflictException,
               PivotStateException,
               FieldNotInAreaException,
               CellException;

    /**
     * Gets whether this field is a calculated field.
     *
     * @return True if this field is a calculated field.
     */
    public boolean isCalculated();

    /**
     * Gets whether this field is a data field or not.
     *
     * @return Returns true if this field is a data field, false otherwise.
     */
    public boolean isDataField();

    /**
     * Checks if this field was deleted from the Cache but the
     * copy of this field still exists.
     *
     * @return Returns true if this field has been deleted.
     */
    public boolean isDeleted();

    /**
     * Gets whether this field is grouped or not.
     *
     * @return Returns true if this field is grouped, false otherwise.
     */
    public boolean isGrouped();

    /**
     * Gets whether this item is an inner item in the sense that it is the
     * second area in a sub-total grouping.
     *
     * @return True if this item is the inner part of a sub-total grouping.
     */
    public boolean isInner();

    /**
     * Gets whether this field is a numeric type or not.
     *
     * @return Returns true if this field is a numeric field, false otherwise.
     */
    public boolean isNumeric();

    /**
     * Tells whether this field acts as a summary field.
     *
     * @return True if this is a summary field.
     */
    public boolean isSummary();

    /**
     * Sets the calculated data properties of this pivot table field to
     * specified settings.  This method is only valid on fields that are
     * currently data fields.
     *
     * @param dataSettings The new properties of the calculated data field.
     * @throws PivotArgumentException Thrown when an invalid parameter
     *            is passed.
     * @throws PivotStateException Thrown if this field is not a data field.
     */
    public void setDataFieldSettings(DataFieldSettings dataSettings)
        throws PivotArgumentException,
               PivotStateException,
               CellException;

    /**
     * Sets the field settings for this field.
     *
     * @param settings The new properties to change.
     * @throws PivotStateException Thrown if this is a data field.
     */
    public void setFieldSettings(PivotFieldSettings settings)
        throws PivotStateException,
               CellException;


    /**
     * Sets the formula for the calculated field (using A1 formula syntax).
     *
     * @param newFormula The new formula in A1 syntax
     * @throws ConflictException Thrown if the formula conflicts with an existing
     * field in the current cache.
     * @throws PivotArgumentException Thrown if the formula is invalid.
     * @throws DuplicateNameException Thrown if an item with the same name already exists.
     * @throws PivotStateException Thrown if this field does not have a formula.
     */
    public void setFormula(String newFormula)
        throws ConflictException,
               PivotArgumentException,
               DuplicateNameException,
               PivotStateException,
               CellException;
    
    /**
     * Sets the formula for the calculated field (using locale syntax).
     *
     * @param newFormula The new formula in locale syntax
     * @throws ConflictException Thrown if the formula conflicts with an existing
     * field in the current cache.
     * @throws PivotArgumentException Thrown if the formula is invalid.
     * @throws DuplicateNameException Thrown if an item with the same name already exists.
     * @throws PivotStateException Thrown if this field does not have a formula.
     */
    public void setFormulaLocal(String newFormula)
        throws ConflictException,
               PivotArgumentException,
               DuplicateNameException,
               PivotStateException,
               CellException;

    /**
     * Sets the field name for the pivot table field.
     *
     * @param value The new value of the field name.
     * @throws PivotStateException Thrown if the new name is already in use by this or
     * another pivot table field.
     * @throws InvalidNameException Thrown if the name is invalid.
     * @throws DuplicateNameException Thrown if an item with the same name already exists.
     */
    public void setName(String value)
        throws PivotStateException,
               InvalidNameException,
               DuplicateNameException,
               CellException;

    /**
     * Sets the page field to the specified page item name value.
     *
     * @param pageItemName The name of the page item to select.
     * @throws PivotStateException             Thrown if this field or item is used for a data field.
     * @throws PivotArgumentException             Thrown if this field is not a page field.
     */
    public void setPage(String pageItemName)
        throws PivotStateException,
               PivotArgumentException,
               CellException;
    
    /**
     * Sets the page field to the specified page item.
     *
     * @param pageItem Item to select
     * @throws PivotStateException             Thrown if this field or item is used for a data field.
     * @throws PivotArgumentException             Thrown if this field is not a page field.
     */
    public void setPage(PivotFieldItem pageItem)
        throws PivotStateException,
               PivotArgumentException,
               CellException;

    /**
     * Sets the 0-based position of the field. A field can be moved to a different
     * area by setting this value.
     *
     * @param value The new 0-based position to set the field to within the current
     * area or to a new area.
     * @throws ConflictException    Thrown if this is not the last item in this area and this area
     *                is the Page or Row Area.
     * @throws PivotStateException      Thrown if this item is used as a data field.
     * @throws PivotArgumentException      Thrown if this field cannot be added to the specified
     *                area type.
     * @throws FieldNotInAreaException Thrown if the field exists but is not in an area.
     */
    public void setPosition(int value)
        throws ConflictException,
               PivotStateException,
               PivotArgumentException,
               FieldNotInAreaException,
               CellException;

    /**
     * Removes any grouping associated with this field.
     *
     */
    void ungroup() throws CellException;
    
    /**
     * Applies only to a field that is currently a summary field.
     */
    void setSummaryFieldSettings(SummaryFieldSettings summField) throws PivotStateException, CellException;
}
