/*
 * Checks three window components on their own, outside the main window: the file filter's
 * description when it holds no extensions, that a typed table model whose column info is allocated
 * but never filled still yields a cell renderer, and that the row header grows with rows added
 * after layout. The last check builds and measures Swing components on the event thread through
 * Gui.now, copies the two heights out through an array, and compares them on the test thread.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The window's own components, as a caller of them uses them.
 */
public class ComponentsTest {

    @Test
    public void filterWithoutExtensionsDescribesItself() {
        ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.setDescription("Formulare");
        assertEquals("Formulare ()", filter.getDescription());
    }

    @Test
    public void columnWithoutAClassIsRenderedAsAnObject() {
        TypedTableModel model = new TypedTableModel(new Object[][] {{"a"}}, new Object[] {"Name"});
        model.allocateColumnInfo(1);
        assertNotNull(new JTable(model).getCellRenderer(0, 0));
    }

    @Test
    public void rowHeaderFollowsRowsAddedLater() throws Exception {
        final int[] heights = new int[2];
        Gui.now(new Runnable() {
            public void run() {
                DefaultTableModel model = new DefaultTableModel(20, 1);
                JTable table = new JTable(model);
                JScrollPane scroll = new JScrollPane(table);
                scroll.setPreferredSize(new Dimension(200, 100));
                RowHeaderList header = new RowHeaderList(table);
                scroll.setRowHeaderView(header);
                JFrame frame = new JFrame();
                frame.add(scroll);
                frame.pack();
                model.addRow(new Object[1]);
                frame.validate();
                heights[0] = header.getHeight();
                // The model starts with 20 rows and gets one more, so the header must be as tall
                // as 21 table rows.
                heights[1] = 21 * table.getRowHeight();
                frame.dispose();
            }
        });
        assertEquals(heights[1], heights[0]);
    }
}
