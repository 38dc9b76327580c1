/*
 * A boolean cell value for pivot data that copies itself, has no key, and orders false before
 * true. Against values of other kinds it ranks after numbers and text and before any other
 * registrant.
 */
package pivot;

import text.collation.CellValue;
import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.Registrant;
import text.collation.SharedObject;
import text.collation.TextBuffer;

public class BooleanValue extends ValueBase {
    private final boolean value;

    BooleanValue(boolean value) {
        this.value = value;
    }

    @Override
    public SharedObject sharedNewInstance(CopyContext context) {
        return new BooleanValue(value);
    }

    @Override
    protected Object getKey() {
        return null;
    }

    @Override
    public int compare(Registrant other) {
        if (other instanceof BooleanValue) {
            BooleanValue otherValue = (BooleanValue) other;
            // Comparing true with false gives 1 and false with true gives -1, so false sorts
            // first.
            return value == otherValue.value ? 0 : value ? 1 : -1;
        } else {
            // Against a value that is not a boolean, this returns 1 for a NumberValue or TextValue
            // and -1 for any other registrant.
            return other instanceof NumberValue || other instanceof TextValue ? 1 : -1;
        }
    }

    protected boolean getValue() {
        return value;
    }

    @Override
    protected TextBuffer getValueAsCharBuffer(CollationSpec group) {
        TextBuffer ret = new TextBuffer();
        ret.append(value, group);
        return ret;
    }

    @Override
    protected void getValueInValue(CellValue item) {
        item.setValue(value);
    }

    @Override
    protected int getSortingPriority() {
        return 3;
    }

    @Override
    protected int compare(CollationSpec group, ValueBase value, boolean toRegistrant, boolean hashQueryKey) {
        // The cast assumes the caller passes only a BooleanValue, and any other ValueBase throws
        // ClassCastException. The collation spec and both flags do not affect the result.
        BooleanValue other = (BooleanValue) value;
        return this.value == other.value ? 0 : this.value ? 1 : -1;
    }
}
