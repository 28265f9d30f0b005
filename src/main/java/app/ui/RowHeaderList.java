/*
 * Shows a column of 1-based row numbers beside a JTable, styled like the table header. The list
 * shares the table's selection model and reads its row count live through RowNumberModel, which
 * redraws the whole list on every table model change. The table's model must be in place before
 * construction, since the listener is attached to the model present at that time.
 */
package app.ui;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class RowHeaderList extends JList {
    
    // fields
    private JTable table;
    
    // constructor
    public RowHeaderList(JTable table) {
        this.table = table;
        setAutoscrolls(false);
        setCellRenderer(new RowHeaderRenderer());
        // Row height is copied once, so rows line up only while the table's row height stays as it
        // was at construction.
        setFixedCellHeight(table.getRowHeight());
        setFixedCellWidth(30);
        setFocusable(false);
        setModel(new RowNumberModel());
        setOpaque(false);
        // Sharing the selection model makes a selected table row highlight its number and a
        // clicked number select the row; the renderer's isSelected comes from this shared model.
        setSelectionModel(table.getSelectionModel());
    }
    
    // inner classes
    class RowHeaderRenderer extends DefaultListCellRenderer {
        
        // constructor
        RowHeaderRenderer() {
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setOpaque(true);
            this.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED,
                                                              null,
                                                              SystemColor.control,
                                                              null,
                                                              SystemColor.control));
            // Font and colours are copied from the table header once, when the renderer is built.
            this.setFont(table.getTableHeader().getFont());
            this.setBackground(table.getTableHeader().getBackground());
            this.setForeground(table.getTableHeader().getForeground());
        }
        
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            // The background is reset on every call because one renderer instance paints all
            // cells.
            if (isSelected)
                this.setBackground(table.getSelectionBackground());
            else
                this.setBackground(table.getTableHeader().getBackground());
            this.setText((value == null) ? "" : value.toString());
            return this;
        }
    }
    
    /**
     * The size is read live from the table; each change of the table's model is passed on as a
     * change of the whole list, so rows inserted or deleted later change the count shown.
     */
    class RowNumberModel extends AbstractListModel {
        
        RowNumberModel() {
            table.getModel().addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    fireContentsChanged(RowNumberModel.this, 0, getSize());
                }
            });
        }
        
        public int getSize() {
            return table.getRowCount();
        }
        
        public Object getElementAt(int index) {
            // Index 0 shows "1"; the label depends only on position, not on any table data.
            return String.valueOf(index + 1);
        }
    }
    
}
