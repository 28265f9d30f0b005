package app.ui;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/** 
 * Table model that supports per-column Class and editability settings.
 */
public class TypedTableModel extends DefaultTableModel {

    /**
     * Vector of classes for columns.
     */
    Vector columnClasses = null;

    /**
     * Vector of editable flags for columns.
     */
    Vector editableFlags = null;

    /**
     * Constructor.
     */
    public TypedTableModel() {
        super(0, 0);
    }

    /**
     * Constructor with initialization.
     * @param data data vector
     * @param headings column headings
     */
    public TypedTableModel(Object[][] data, Object[] headings) {
        super(data, headings);
    }

    /**
     * Allocate space for class and editability vectors.
     * @param nColumns number of columns
     */
    public void allocateColumnInfo(int nColumns) {
        // Must be called before getColumnClass, isCellEditable or the two setters. Those throw
        // while these vectors are null or shorter than the column index.
        columnClasses = new Vector(nColumns);
        // setSize fills the vector with nulls, so a column never configured has the parent's class
        // (Object) and counts as not editable.
        columnClasses.setSize(nColumns);
        editableFlags = new Vector(nColumns);
        editableFlags.setSize(nColumns);
    }

    //* ----------- DefaultTableModel overrides -----------------

    /**
     * Override parent column class to add support for individual columns.
     */
    public Class getColumnClass(int column) {
        Class columnClass = (Class)columnClasses.elementAt(column);
        return columnClass != null ? columnClass : super.getColumnClass(column);
    }

    /**
     * Override parent editability definition.
     */
    public boolean isCellEditable(int row, int column) {
        // The row argument is ignored; editability is set per column only.
        Boolean editableBoolean = (Boolean)editableFlags.elementAt(column);
        // A column without an explicit flag is read-only.
        if(editableBoolean == null) {
            return false;
        }
        else {
            return editableBoolean.booleanValue();
        }
    }

    // ----------- TypedTableModel specialized methods ------------

    /**
     * Set the class for a column.
     * @param columnClass column class
     * @param column column number to set
     */
    public void setColumnClass(Class columnClass, int column) {
        columnClasses.setElementAt(columnClass, column);
    }

    /**
     * Set the editability for a column.
     * @param flag editable flag
     * @param column column number to set
     */
    public void setColumnEditable(boolean flag, int column) {
        editableFlags.setElementAt(new Boolean(flag), column);
    }

    /**
     * Override parent set value. Insert the value into the internal data
     * structures without checking editability and fire a cell update.
     * @param value the appropriate typed value
     * @param row the row coordinate (zero based)
     * @param column the column coordinate (zero based)
     */
    public void setValueAt(Object value, int row, int column) {
        ((Vector)dataVector.elementAt(row)).setElementAt(value, column);
        // The value was written straight into the row vector, bypassing isCellEditable. Only this
        // one cell is reported to listeners.
        fireTableCellUpdated(row, column);
    }

} // end class TypedTableModel
