package app.ui;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A sorter for TableModels. The sorter has a model (conforming to
 * TableModel) and itself implements TableModel. TableSorter does not store
 * or copy the data in the TableModel, instead it maintains an array of
 * integers which it keeps the same size as the number of rows in its model.
 * 
 * The sorter uses a mergesort. Rows are compared by the values of the
 * sort columns, according to the column class (see compareValues).
 */
public class TableSorter extends TableModelWrapper {

    /**
     * Map of view rows (display row number positions) to model rows (index
     * values within the model).
     */
    int viewToModel[];

    /**
     * Vector of column indexes for sorting.
     */
    Vector sortColumns = new Vector();

    /**
     * Sort order flag defaults to ascending.
     */
    boolean ascending = true;

    /**
     * Sort metering counter.
     */
    int compareCount;

    /**
     * Default constructor.
     */
    public TableSorter() {
        // Without a model the mapping is empty. setModel must be called before any row access,
        // since that reads model.
        viewToModel = new int[0];
    }

    /**
     * Contructor with initialization.
     * 
     * @param model
     *          table model
     */
    public TableSorter(TableModel model) {
        setModel(model);
    }

    /**
     * Set the model and reset the row mapping.
     * 
     * @param model
     *          table model
     */
    public void setModel(TableModel model) {
        super.setModel(model);
        reset();
    }

    /**
     * Default compare function is based on the column values.
     * 
     * @param row1
     *          row 1 to compare (zero relative)
     * @param row2
     *          row 2 to compare (zero relative)
     * @param column
     *          column to use for comparison (zero relative)
     * @return -1 if row1 &lt; row2, 0 if equal, 1 if row 1 &gt; row2
     */
    public int compareValues(int row1, int row2, int column) {
        // The declared column class, not the runtime type of each value, picks the comparison
        // branch. Values must match it or the casts below throw.
        Class type = model.getColumnClass(column);
        TableModel data = model;

        // Check for nulls.
        Object o1 = data.getValueAt(row1, column);
        Object o2 = data.getValueAt(row2, column);

        // If both values are null, return 0.
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) // Define null less than everything.
        {
            return -1;
        } else if (o2 == null) {
            return 1;
        }

        /*
         * We copy all returned values from the getValue call in case an
         * optimised model is reusing one object to return many values.
         */
        if (type.getSuperclass() == Number.class) {
            double v1 = ((Number) data.getValueAt(row1, column))
                    .doubleValue();
            double v2 = ((Number) data.getValueAt(row2, column))
                    .doubleValue();
            if (v1 < v2) {
                return -1;
            } else if (v1 > v2) {
                return 1;
            } else {
                return 0;
            }
        }

        if (type == Date.class) {
            long v1 = ((Date) data.getValueAt(row1, column)).getTime();
            long v2 = ((Date) data.getValueAt(row2, column)).getTime();
            if (v1 < v2) {
                return -1;
            } else if (v1 > v2) {
                return 1;
            } else {
                return 0;
            }
        }

        // compareTo is case-sensitive and orders by character code, so "Zed" sorts before "apple".
        if (type == String.class) {
            String s1 = (String) data.getValueAt(row1, column);
            String s2 = (String) data.getValueAt(row2, column);
            int result = s1.compareTo(s2);
            if (result < 0) {
                return -1;
            } else if (result > 0) {
                return 1;
            } else {
                return 0;
            }
        }

        if (type == Boolean.class) {
            Boolean b1 = (Boolean) data.getValueAt(row1, column);
            Boolean b2 = (Boolean) data.getValueAt(row2, column);
            boolean bool1 = b1.booleanValue();
            boolean bool2 = b2.booleanValue();
            if (bool1 == bool2) {
                return 0;
            } else if (bool1) // Define false < true
            {
                return 1;
            } else {
                return -1;
            }
        }

        // Convert to string.
        String s1 = data.getValueAt(row1, column).toString();
        String s2 = data.getValueAt(row2, column).toString();
        int result = s1.compareTo(s2);
        if (result < 0) {
            return -1;
        } else if (result > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Compare rows.
     * 
     * @param row1
     *          row 1 zero-relative
     * @param row2
     *          row 2 zero-relative
     * @return return code (-1, 0 or 1)
     */
    public int compareRows(int row1, int row2) {
        // Counts every row comparison since the last sort; sort() resets it to zero.
        compareCount++;
        // The first sort column that differs decides; later columns only break ties.
        for (int level = 0; level < sortColumns.size(); level++) {
            int column = ((Integer) sortColumns.elementAt(level))
                    .intValue();
            int result = compareValues(row1, row2, column);
            if (result != 0) {
                // Descending order negates the whole result, so null values move to the end as
                // well.
                return ascending ? result : -result;
            }
        }
        return 0;
    }

    /**
     * Reset the row mapping to the model order.
     */
    public void reset() {
        int rows = model.getRowCount();
        // Identity mapping: view row n shows model row n until the next sort.
        viewToModel = new int[rows];
        for (int row = 0; row < rows; row++) {
            viewToModel[row] = row;
        }
    }

    /**
     * Override super implementation to reset indexes.
     * 
     * @param e
     *          table change event
     */
    public void tableChanged(TableModelEvent e) {
        // Any model change restores model order before listeners are told, so rows are never read
        // through a mapping of the wrong length.
        reset();
        super.tableChanged(e);
    }

    /**
     * Check to see if we're out of sync with the model.
     */
    public void checkModelSync() {
        // Something's out of sync. Make message and display it.
        if (viewToModel.length != model.getRowCount()) {
            // Only reports the mismatch; the mapping is not rebuilt here.
            System.err
                    .println("Sorter not informed of a change in model.");
        }
    }

    /**
     * Sort the row mapping by the current sort columns.
     * 
     * @param sender
     *          caller (not used)
     */
    public void sort(Object sender) {
        checkModelSync();
        compareCount = 0;
        // mergeSort swaps src and dest at each level, so it needs a second array holding the same
        // contents as the destination; the clone supplies it.
        mergeSort(viewToModel.clone(), viewToModel, 0,
                viewToModel.length);
    }

    /**
     * Simple exchange sort of the row mapping; not used by sort().
     */
    public void exchangeSort() {
        for (int i = 0; i < getRowCount(); i++) {
            for (int j = i + 1; j < getRowCount(); j++) {
                if (compareRows(viewToModel[i], viewToModel[j]) == -1) {
                    swapRows(i, j);
                }
            }
        }
    }

    /**
     * Stable merge sort that shuttles the values between the two arrays.
     * It requires twice the space of an in-place algorithm.
     * 
     * @param src
     *          source array
     * @param dest
     *          destination array
     * @param low
     *          low index
     * @param high
     *          high index
     */
    public void mergeSort(int src[], int dest[], int low, int high) {
        int length = high - low;

        // Nothing to sort for fewer than two elements
        if (length < 2) {
            return;
        }
        // Example: low 0 and high 5 give mid 2, so the halves are [0, 2) and [2, 5).
        int mid = (low + high) / 2;
        // Passing dest as the source sorts each half into src, so the merge below reads sorted
        // runs from src.
        mergeSort(dest, src, low, mid);
        mergeSort(dest, src, mid, high);

        // If list is already sorted, just copy from src to dest. This
        // is an
        // optimization that results in faster sorts for nearly ordered
        // lists.
        int ptr = low;
        int l = mid;
        // For runs of four or more: if the last row of the left half is not greater than the first
        // row of the right half, the halves are already in order and are copied unchanged.
        if ((length >= 4) && (compareRows(src[mid - 1], src[mid]) <= 0)) {
            for (int i = low; i < high; i++) {
                dest[i] = src[i];
            }
            return;
        }

        // Merge sorted halves (now in src) into dest
        for (int i = low; i < high; i++) {
            // Takes from the right half only when it is strictly smaller, so equal rows keep their
            // relative order and the sort is stable.
            if (l < high && (ptr >= mid || compareRows(src[ptr], src[l]) > 0)) {
                dest[i] = src[l++];
            } else {
                dest[i] = src[ptr++];
            }
        }
        return;
    }

    /**
     * Swaps view positions, not model rows.
     */
    public void swapRows(int i, int j) {
        int tmp = viewToModel[i];
        viewToModel[i] = viewToModel[j];
        viewToModel[j] = tmp;
    }

    // The mapping only changes when the JTable is sorted or the user calls
    // setModel() with a new data model.
    public Object getValueAt(int rowIndex, int columnIndex) {
        checkModelSync();
        // rowIndex is a view row; it must be below the mapping length or the array access throws.
        return model.getValueAt(viewToModel[rowIndex], columnIndex);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        checkModelSync();
        // The write goes to the model row currently shown at this view position.
        model.setValueAt(aValue, viewToModel[rowIndex], columnIndex);
    }

    /**
     * Sort the data based on the given column.
     * 
     * @param column
     */
    public void sortByColumn(int column) {
        sortByColumn(column, true);
    }

    /**
     * Sort the data based on the given column in the given sorting order.
     * 
     * @param column
     * @param order
     */
    public void sortByColumn(int column, boolean order) {
        ascending = order;
        // Any earlier sort columns are discarded; only this column is used.
        sortColumns.removeAllElements();
        sortColumns.addElement(new Integer(column));
        sort(this);
        // Notifies through super.tableChanged, not this.tableChanged, because the latter would
        // reset the mapping and undo the sort.
        super.tableChanged(new TableModelEvent(this));
    }

    // Add a mouse listener to the Table to trigger a table sort
    // when the first column heading is clicked in the JTable.
    public void installHeaderListener(JTable tableView) {
        final TableSorter sorter = this;
        final JTable fTableView = tableView;
        // Column selection on the view is turned off as part of installing the listener.
        tableView.setColumnSelectionAllowed(false);
        MouseAdapter listMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = fTableView
                        .getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = fTableView.convertColumnIndexToModel(viewColumn);
                // Only a single click on model column 0 sorts, even if that column has been
                // dragged elsewhere in the view.
                if (e.getClickCount() == 1 && column == 0) {
                    int shiftPressed = e.getModifiers() & InputEvent.SHIFT_MASK;
                    // A plain click sorts ascending; a shift-click sorts descending.
                    boolean ascending = (shiftPressed == 0);
                    sorter.sortByColumn(column, ascending);
                }
            }
        };
        JTableHeader th = tableView.getTableHeader();
        th.addMouseListener(listMouseListener);
    }

} // end TableSorter
