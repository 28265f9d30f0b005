package app.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer to display table header cells with a raised bevel, as in a
 * spreadsheet.
 */
public class HeaderCellRenderer extends DefaultTableCellRenderer {
  /** Table containing header. */
  private JTable headerTable;

  /**
   * Constructor.
   * 
   * @param sourceTable
   *          source table for renderer
   */
  HeaderCellRenderer(JTable sourceTable) {
    headerTable = sourceTable;
    setHorizontalAlignment(CENTER);

    // Opaque so that the background colour set below is actually painted.
    setOpaque(true);
    setPreferredSize(new Dimension(60, 20));
    setBorder(new BevelBorder(BevelBorder.RAISED, null,
        SystemColor.control, null, SystemColor.control));
    // Font and colours are copied once from the table header. Later header changes do not reach
    // this renderer.
    setFont(sourceTable.getTableHeader().getFont());
    setBackground(sourceTable.getTableHeader().getBackground());
    setForeground(sourceTable.getTableHeader().getForeground());
  }

  /**
   * Prepare the renderer component.
   * 
   * @param table
   *          table for this component
   * @param value
   *          heading column value
   * @param isSelected
   *          true if cell formatting for selected object is desired.
   * @param hasFocus
   *          true if focussed renderer is desired.
   * @param row
   *          cell row (zero relative).
   * @param column
   *          cell column (zero relative).
   * @return this component.
   */
  public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row,
      int column) {
    Object realValue = value;
    // One component renders every header cell, so the background is reset on both branches.
    // Otherwise a selection colour would carry over to later cells.
    if (isSelected) {
      setBackground(table.getSelectionBackground());
    } else {
      setBackground(table.getTableHeader().getBackground());
    }
    if (realValue == null) {
      // A null heading shows as an empty cell instead of failing on toString.
      realValue = "";
    }
    setText(realValue.toString());
    return this;
  }

} // end HeaderCellRenderer
