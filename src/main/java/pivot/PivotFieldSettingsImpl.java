/*
 * Holds a pivot field's name, eleven subtotal flags, hidden flags per non-calculated item, auto
 * show and auto sort choices, number format and layout. The candidate lists are rebuilt on each
 * load. Auto show may pick any summary-area item, and auto sort may pick the field itself or any
 * summary item. saveTo runs its checks before it writes to the field: index-based references from
 * calculated items, duplicate names and custom totals with calculated items.
 */
package pivot;

import text.collation.CollationSpec;
import text.collation.BaseObject;
import text.collation.FieldNumberFormat;
import text.collation.InvalidArgumentException;
import text.collation.NumberFormat;
import text.collation.NumberFormatOwner;
import text.collation.SettingException;
import text.collation.TextBuffer;
import text.collation.ValueFormat;

import com.mirafen.CellException;

import java.util.Arrays;

/**
 * Editable copy of a pivot field's settings. loadFrom fills it from a RangeField, setters
 * change only this copy, and saveTo validates the copy and writes it back.
 */
public class PivotFieldSettingsImpl extends BaseObject implements PivotFieldSettings, NumberFormatOwner {
    private final CollationSpec group;

    /**
     * Holds item data for the field's non-calculated items only, at the same indexes as hidden.
     */
    private final PivotItemData.Array items = new PivotItemData.Array();

    /**
     * autoShowFields lists summary-area items, and autoSortFields holds the edited field at index
     * 0 followed by the same summary items.
     */
    private final PivotItem.Array autoShowFields = new PivotItem.Array();
    private final HitTarget.Array autoSortFields = new HitTarget.Array();

    private final PivotLayout layout = new PivotLayout(this);

    private final TextBuffer compareBuffer = new TextBuffer();

    PivotFieldSettingsImpl(CollationSpec group) {
        this.group = group;
        // One flag per subtotal function index; getCustomSubtotalCount, loadFrom and saveTo all
        // walk exactly eleven entries.
        automaticSubtotals = new boolean[11];
    }
    
    public CollationSpec getGroup() {
        return group;
    }

    // +++++++++++ PivotFieldSettings implementation +++++++++++++

    // ------ Simple stuff ------
    private String name;
    private boolean[] automaticSubtotals;
    private ESubtotalType subtotalType;
    private boolean showingAllItems;
    /**
     * This stays null until loadFrom sizes it, so isVisible and setVisibility need a prior load.
     */
    private boolean[] hidden;

    public String getName() {
        return name;
    }

    /**
     * Finding a different field with the pending name is a duplicate. Finding f itself, which
     * happens when the name is unchanged, is allowed.
     */
    private void validateName(HitTarget f)
            throws DuplicateNameException {
        HitTarget f2 = f.getPivotRange().findField(
                new TextBuffer(name));
        if (f2 != null && f2 != f) {
            throw new DuplicateNameException(DuplicateNameException.eDuplicateFieldName);
        }
    }

    public void setName(String name) throws InvalidNameException {
        if (name == null || name.length() == 0) {
            throw new InvalidNameException(InvalidNameException.eInvalidFieldName);
        }
        this.name = name;
    }

    /**
     * Counts set flags only in custom mode. For example, two set flags give 2 when the type is
     * custom and 0 otherwise.
     */
    public int getCustomSubtotalCount() {
        int ret = 0;
        if (subtotalType == ESubtotalType.eCustom) {
            int i = 11;

            while (--i >= 0) {
                if (automaticSubtotals[i]) {
                    ret++;
                }
            }
        }
        return ret;
    }

    public int getItemCount() {
        return items.getSize();
    }

    public boolean isSubtotalEnabled(PivotFunctions.EFunctionType type) throws SettingException {
        return automaticSubtotals[type.getValue()];
    }

    /**
     * Rejects any set flag, whatever the subtotal type, when the range's cache holds calculated
     * items.
     */
    private void checkCustomTotals(PivotRange range) throws PivotException {
        if (range.getCache().getCalculatedItemCount() > 0) {
            for (int i = 0; i < automaticSubtotals.length; i++) {
                if (automaticSubtotals[i]) {
                    throw new PivotException(PivotException.eNoCustomTotalsAndCalcItems);
                }
            }
        }
    }

    /**
     * Enabling a function switches the type to custom. Disabling never changes the type, so custom
     * with no flags can exist until saveTo turns it into none.
     */
    public void setSubtotalEnabled(PivotFunctions.EFunctionType type, boolean flag)
            throws SettingException {
        automaticSubtotals[type.getValue()] = flag;
        if (flag) {
            subtotalType = ESubtotalType.eCustom;
        }
    }

    public ESubtotalType getSubtotalType() {
        return subtotalType;
    }

    /**
     * Automatic and none clear every flag, while custom keeps the current ones.
     */
    public void setSubtotalType(ESubtotalType type) {
        subtotalType = type;
        if (type == ESubtotalType.eAutomatic || type == ESubtotalType.eNone) {
            Arrays.fill(automaticSubtotals, false);
        }
    }

    public boolean isShowingAllItems() {
        return showingAllItems;
    }

    public void setShowAllItems(boolean b) {
        showingAllItems = b;
    }

    public String[] getItems() {
        String[] ret = new String[getItemCount()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = items.getItem(i).getName().toString();
        }
        return ret;
    }

    public boolean isVisible(int index) {
        return !hidden[index];
    }

    public void setVisibility(int index, boolean visible) {
        hidden[index] = !visible;
    }

    public PivotLayoutInfo getFieldLayout() {
        // Returns a copy, so callers change the held layout only through setFieldLayout.
        PivotLayout ret = new PivotLayout(this);
        ret.copyFrom(layout);
        return ret;
    }


    public void setFieldLayout(PivotLayoutInfo info) {
        // Copies into the held layout; info must be a PivotLayout or the cast fails.
        layout.copyFrom((PivotLayout) info);
    }

    // -------- auto show stuff ---------

    private boolean autoShowEnabled;
    private boolean autoShowingTopItems;
    private int numAutoShowItems;
    private PivotItem autoShowField;

    /**
     * An explicitly chosen field wins. Otherwise the first summary item is reported, and the
     * result is null when the summary area is empty.
     */
    public String getAutoShowField() {
        if (autoShowField != null) {
            return autoShowField.getName().toString();
        }
        if (autoShowFields.getSize() <= 0) {
            return null;
        }
        return autoShowFields.getItem(0).getDisplayName(true).toString();
    }

    public String[] getAutoShowFields() {
        int cnt = getAutoShowFieldCount();
        String[] ret = new String[cnt];
        for (int i = 0; i < cnt; i++) {
            ret[i] = autoShowFields.getItem(i).getDisplayName(true).toString();
        }
        return ret;
    }

    public int getAutoShowFieldCount() {
        return autoShowFields.getSize();
    }

    public int getAutoShowItemCount() {
        return numAutoShowItems;
    }

    public boolean isAutoShowEnabled() {
        return autoShowEnabled;
    }

    public boolean isAutoShowingTopItems() {
        return autoShowingTopItems;
    }

    public void setAutoShowEnabled(boolean b) {
        autoShowEnabled = b;
    }

    public void setAutoShowingTopItems(boolean b) {
        autoShowingTopItems = b;
    }

    public void setAutoShowField(String fieldName)
            throws PivotException {
        // An unknown name throws a generic PivotException and leaves the current choice unchanged.
        int i = autoShowFields.indexOf(new TextBuffer(fieldName));
        if (i == -1) {
            throw new PivotException(PivotException.eGeneric);
        }
        autoShowField = autoShowFields.getItem(i);
    }

    public void setNumAutoShowItems(int count) {
        numAutoShowItems = count;
    }

    // ------------ auto sort stuff --------------

    private PivotItem autoSortField;
    private EAutoSortOption autoSortOption;

    /**
     * Null means the field sorts by itself, so its own name is reported. A summary item reports
     * its display name and any other field its name.
     */
    public String getAutoSortField() {
        if (autoSortField == null) {
            return getName();
        }
        if (!autoSortField.isSummary()) {
            return autoSortField.getName().toString();
        }
        return autoSortField.getDisplayName(true).toString();
    }

    public String[] getAutoSortFields() {
        int cnt = getAutoSortFieldCount();
        String[] ret = new String[cnt];
        for (int i = 0; i < cnt; i++) {
            HitTarget f = autoSortFields.getItem(i);
            if (f.isSummary()) {
                ret[i] = ((PivotItem) f).getDisplayName(true).toString();
            } else {
                ret[i] = f.getName().toString();
            }
        }
        return ret;
    }

    public EAutoSortOption getAutoSortOption() {
        return autoSortOption;
    }

    public int getAutoSortFieldCount() {
        return autoSortFields.getSize();
    }

    public void setAutoSortField(String field) throws PivotException {
        int i = autoSortFields.indexOf(new TextBuffer(field));
        if (i == -1) {
            throw new PivotException(PivotException.eGeneric);
        }
        // Index 0 is the edited field itself and is stored as null, which getAutoSortField maps
        // back to the field's name.
        autoSortField = i != 0 ? (PivotItem) autoSortFields.getItem(i) : null;
    }

    public void setAutoSortOption(EAutoSortOption option) {
        autoSortOption = option;
    }

    // --------- Number format crap -----------

    private FieldNumberFormat numberFormat;

    public void setNumberFormat(NumberFormat f) throws InvalidArgumentException {
        // Null is rejected, and a non-null format must be a FieldNumberFormat.
        if (f == null) {
            throw new InvalidArgumentException();
        }
        numberFormat = (FieldNumberFormat) f;
    }

    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    // *************** Loading/saving ***********

    protected void loadFrom(RangeField f) {

        PivotRange r = f.getPivotRange();
        int ii;

        name = f.getName().toString();

        subtotalType = f.getSubtotalType();
        // Flags load only in custom mode, so in other modes the array keeps what it held before
        // this load.
        if (subtotalType == ESubtotalType.eCustom) {
            ii = 11;
            while (--ii >= 0) {
                automaticSubtotals[ii] = f.isSubtotalSet(ii);
            }
        }
        showingAllItems = f.isShowingAllItems();
        // Calculated items are left out. With 12 items of which 2 are calculated, hidden gets 10
        // slots filled from item data 0 through 9.
        ii = f.getTotalItemCount() - f.getCalcItemCount();
        hidden = new boolean[ii];
        {
            items.clear();
            for (int i = 0; i < ii; i++) {
                PivotItemData d2 = f.getItemData(i);
                items.add(d2);
                hidden[i] = d2.isHidden();
            }
        }
        // ------------- auto show/sort crud ----------
        autoShowFields.clear();
        autoSortFields.clear();
        // The field goes first, ahead of the summary items added below.
        autoSortFields.add(f);
        {
            PivotArea c = r.getSummaryArea();
            int v = c.getItemCount();
            for (int i = 0; i < v; i++) {
                PivotItem item = (PivotItem) c.getField(i);
                autoShowFields.add(item);
                autoSortFields.add(item);
            }
            // Auto show counts as enabled only when the summary area offers at least one item to
            // choose.
            autoShowEnabled = f.isAutoShowEnabled() && v > 0;
            autoShowingTopItems = f.isAutoShowingTopItems();
            numAutoShowItems = f.getAutoShowItemCount();
            autoShowField = f.getAutoShowField();
            if (!f.isAutoSortEnabled()) {
                autoSortOption = EAutoSortOption.eManual;
            } else {
                if (f.isSortAscending()) {
                    autoSortOption = EAutoSortOption.eAscending;
                } else {
                    autoSortOption = EAutoSortOption.eDescending;
                }
            }
            autoSortField = f.getAutoSortField();
        }
        // ----------- Number format crud -----------
        {
            numberFormat = new FieldNumberFormat(this);
            numberFormat.setValueFormatObject(
                    (ValueFormat) f.getValueFormat().newInstance(null));
        }

        layout.load(f);
    }

    protected void saveTo(RangeField f)
            throws CellException {
        PivotRange r = f.getPivotRange();
        {
            if (autoShowEnabled || ((autoSortOption == EAutoSortOption.eAscending || autoSortOption == EAutoSortOption.eDescending) && autoSortField != null)) {
                // with auto show or auto sort by field, no calculated item
                // may refer to an item of this field by index
                PivotCache cache = r.getCache();
                int cc = cache.getCalculatedItemCount();
                for (int i = 0; i < cc; i++) {
                    PivotCache.Item item = (PivotCache.Item)
                            cache.getCalculatedItem(i).getFormulaData();
                    int dc = item.getNameCount();
                    for (int j = 0; j < dc; j++) {
                        ItemNameToken tok = item.getName(j);
                        // Only tokens naming this field's index matter. Name-error tokens are
                        // ignored, and an item reference by index rejects the save.
                        if (tok.getFieldIndex() == f.getIndex()) {
                            if (!tok.isNameError()) {
                                if (tok.isItemReference() && tok.usesIndex()) {
                                    throw new PivotFormulaException(
                                            PivotFormulaException.eItemFormulaWithIndexName);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The checks up to this line run before the first write to the field, so a save they
        // reject changes nothing on it.
        validateName(f);
        checkCustomTotals(r);
        // Renames only when the range's collator reports a difference, so an equal name causes no
        // rename.
        if (r.getCollator().compare(f.getName().m_chars, f.getName().m_nLength, new TextBuffer(this.name).m_chars, new TextBuffer(this.name).m_nLength, true) != 0) {
            f.setName(new TextBuffer(name));
        }
        if (subtotalType == ESubtotalType.eCustom) {
            int ii = 11;
            boolean found = false;
            // Writes all eleven flags. If none is set, custom mode becomes none, both here and on
            // the field.
            while (--ii >= 0) {
                found |= automaticSubtotals[ii];
                f.setSubtotal(ii, automaticSubtotals[ii]);
            }
            if (!found) {
                subtotalType = ESubtotalType.eNone;
            }
        } else {
            // Outside custom mode every flag on the field is cleared.
            int ii = 11;
            while (--ii >= 0) {
                f.setSubtotal(ii, false);
            }
        }
        f.setSubtotalType(subtotalType);
        f.updateSubtotals();
        f.updateItems();

        f.setShowAllItems(showingAllItems);
        { // Save hidden flags
            // hidden was sized from this same count at loadFrom, and only flags that differ from
            // the field's are written.
            int ii = f.getTotalItemCount() - f.getCalcItemCount();
            for (int i = 0; i < ii; i++) {
                PivotItemData d2 = f.getItemData(i);
                if (d2.isHidden() != hidden[i]) {
                    d2.setHidden(hidden[i]);
                }
            }
        }

        // ------------- more sort/show crap -----------
        f.setAutoShowEnabled(autoShowEnabled);
        f.setAutoShowingTopItems(autoShowingTopItems);
        f.setAutoShowItemCount(numAutoShowItems);
        f.setAutoShowField(autoShowField);
        // Manual means auto sort is off. Sort ascending is true for every option except
        // descending, manual included.
        f.setAutoSortEnabled(autoSortOption == EAutoSortOption.eAscending || autoSortOption == EAutoSortOption.eDescending);
        f.setSortAscending(autoSortOption != EAutoSortOption.eDescending);
        f.setAutoSortField(autoSortField);

        // ------------- save number format ------
        {
            // The stored format is one the book creates from this object's edited format.
            f.setValueFormat(r.getBook().newValueFormat(
                    numberFormat.getValueFormatObject()));
        }

        // ---------- save field layout ---------
        layout.save(f);
    }
}
