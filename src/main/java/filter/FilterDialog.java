/*
 * Shows a check list whose first entry, "All", stands for every unique value of a column filter,
 * and whose entry i stands for filter value i - 1. The list starts from the filter's current shown
 * items. Checkbox events keep "All" and the other entries in step, and C() writes the selection
 * back to the filter. The listenToEvents flag is cleared around each selection change the code
 * makes itself, so events it raises are not handled as user clicks.
 */
package filter;

import com.mirafen.CellException;
import com.mirafen.D_2;
import com.mirafen.ColumnFilter;
import com.mirafen.View;

import ui.CheckList;
import ui.GridLayouter;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class FilterDialog extends D_2 {

    private final ColumnFilter filter;
    private CheckList checkList;
    private int maxVisibleRows = 11;
    private boolean listenToEvents = true;

    public FilterDialog(View view, ColumnFilter filter) {
        super(view, "", true);
        if (filter == null) throw new AssertionError();
        this.filter = filter;

        // One row per value plus "All", capped at 11: three values give 4 rows, twenty give 11.
        this.maxVisibleRows = Math.min(this.maxVisibleRows, filter.getNumUniqueValues() + 1);
        checkList = new CheckList();
        checkList.setVisibleRows(maxVisibleRows);
        checkList.addActionListener(this);

        populateList();

        Container cont = getContentPane();
        GridLayouter layouter = new GridLayouter();
        layouter.insert(this, cont, checkList, 0, 0, 1, 2);
        layouter.insert(this, cont, btOK, 2, 0, 1, 1, 0, 0, 0, 0, layouter.getInsets(2), 2, 10);
        layouter.insertHN(this, cont, btCancel, 2, 1);
    }

    @Override
    protected JComponent Z() {
        return checkList;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if ((listenToEvents) && (ev.getSource() instanceof JCheckBox)) {
            // Index 0 is the "All" entry.
            if (ev.getSource() == checkList.getCheckBox(0)) {
                listenToEvents = false;

                // the first entry ("All") toggles every other entry
                boolean selectAll = checkList.isItemSelected(0);
                int itemCount = checkList.getItemCount();
                for (int i = 1; i < itemCount; i++)
                    checkList.setItemSelected(i, selectAll);

                listenToEvents = true;
            } else {
                // Any other entry only recomputes whether "All" should be checked.
                listenToEvents = false;
                updateAllItemState();
                listenToEvents = true;
            }
        }
        // Runs for every event, including ones whose source is not a checkbox.
        super.actionPerformed(ev);
    }

    @Override
    protected void C() {
        super.C();

        int itemCount = checkList.getItemCount();
        int visibleItemCount = 0;
        // Entry 0 is skipped here; it is handled separately below.
        for (int i = 1; i < itemCount; i++)
            if (checkList.isItemSelected(i)) visibleItemCount++;

        int[] visibleItemIndexes = new int[visibleItemCount];
        int visibleItemIndexesPos = 0;
        for (int i = 1; i < itemCount; i++)
            if (checkList.isItemSelected(i))
                visibleItemIndexes[visibleItemIndexesPos++] = i - 1;
        try {
            // A checked "All" shows everything, whatever the array holds.
            if (checkList.isItemSelected(0))
                filter.showAll();
            else
                filter.setShowItems(visibleItemIndexes);
        } catch (CellException e) {
            // The exception is only printed, so the filter may keep its old state.
            e.printStackTrace();
        }
    }

    private void populateList() {
        listenToEvents = false;

        String[] itemLabels = buildItemLabels();
        for (int i = 0; i < itemLabels.length; i++) {
            checkList.addItem(itemLabels[i]);
            // For "All" this asks about index -1, and updateAllItemState then sets it from the
            // other entries.
            checkList.setItemSelected(i, isFilterItemVisible(i - 1));
        }

        updateAllItemState();

        checkList.checkLayout();

        listenToEvents = true;
    }

    public boolean isFilterItemVisible(int index) {
        int[] items = filter.getShowItems();
        // A null or empty show list means every value is shown.
        if ((items == null) || (items.length == 0)) return true;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == index) {
                return true;
            }
        }
        return false;
    }

    private String[] buildItemLabels() {
        int n = filter.getNumUniqueValues();
        String[] itemLabels = new String[n + 1];
        itemLabels[0] = "All";
        for (int i = 1; i < (n + 1); i++)
            itemLabels[i] = filter.getUniqueValue(i - 1);
        return itemLabels;
    }

    // selects the "All" entry only when every other entry is selected
    private void updateAllItemState() {
        int itemCount = checkList.getItemCount();
        // Starts at 1 to count the "All" slot and stops at the first unchecked entry. With 4
        // entries and entry 2 unchecked, count ends at 2, so "All" is cleared. With no values,
        // "All" is checked.
        int count = 1;
        for (int i = 1; i < itemCount; i++) {
            if (checkList.isItemSelected(i))
                count++;
            else
                break;
        }
        checkList.setItemSelected(0, (count == itemCount));
    }
}
