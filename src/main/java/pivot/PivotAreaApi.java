package pivot;

import book.FieldLabels;
import book.InvalidAreaException;

import text.collation.InvalidIndexException;

import com.mirafen.CellException;

/**
 * encapsuldates part of the interface for objects that can act as containers of
 * field areas for pivot tables, e.g., drop 'zones.'
 */

public interface PivotAreaApi {
    /**
     * Retrieves the field at a position in this container.
     *
     * @param ndx The position of the field in the area.
     * @return The field at this position.
     * @throws InvalidIndexException Thrown if the index is out of range.
     */
    PivotField getField(int ndx) throws InvalidIndexException, CellException;

    /**
     * Gets the number of fields in this container.
     *
     * @return The number of fields in this container.
     */
    int getFieldCount();

    /**
     * Adds a field to this container.
     *
     * @param field The field to move to this container
     * @throws DuplicateFieldException     Thrown if the area already has an item with the same name
     *                as the field being added.
     * @throws InvalidAreaException   Thrown if the field cannot be added to the specified
     *                container type.
     * @throws PivotArgumentException     Thrown if the field does not exist in this pivottable.
     * @throws PivotStateException     Thrown if this operation isn't valid on this object.
     */
    void addField(PivotField field) throws DuplicateFieldException, InvalidAreaException, PivotArgumentException, PivotStateException, CellException;
    
    /**
     * Labels used for the fields in this container.
     */
    FieldLabels getFieldLabels();

    /**
     * Callers pair this with releaseLock, normally by releasing in a finally block.
     */
    void getLock();

    /**
     * Ends what getLock began; in PivotArea both go to the owning range's lock and unlock, so one
     * lock covers every area of the range.
     */
    void releaseLock();
}
