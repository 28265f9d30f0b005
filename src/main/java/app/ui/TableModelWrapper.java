package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Base of models that show another model: the TableModel calls are handed on to model, and its
 * change events to this model's listeners. It is a DefaultTableModel so that a table showing it
 * can be read as one, as TablePreviewDialog.copyTable does.
 */
public class TableModelWrapper extends DefaultTableModel implements TableModelListener {

    /**
     * The wrapped model; null until setModel.
     */
    protected TableModel model;

    public void setModel(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    public void tableChanged(TableModelEvent e) {
        fireTableChanged(e);
    }

    /**
     * DefaultTableModel's constructor asks for the row count before any model is set.
     */
    public int getRowCount() {
        return model == null ? 0 : model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(row, column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, row, column);
    }
}
