package app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the windows of the program in the tests: actions run on the event thread, and the
 * modal dialogs they open are found and answered from the test thread, so nothing waits for a
 * click.
 */
class Gui {

    static void now(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** Runs later, for an action that opens a modal dialog. */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /** Clicks later, for a button whose action opens a modal dialog. */
    static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** The first showing window of the type, waited for up to ten seconds. */
    static Window await(Class type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows())
                if (type.isInstance(window) && window.isShowing())
                    return window;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened");
    }

    /** The first component of the type inside the container, or null. */
    static Component find(Container container, Class type) {
        for (Component component : all(container, new ArrayList()))
            if (type.isInstance(component))
                return component;
        return null;
    }

    static List<Component> all(Container container, List list) {
        for (Component component : container.getComponents()) {
            list.add(component);
            if (component instanceof Container)
                all((Container) component, list);
        }
        return list;
    }

    /** Waits for an option pane, answers it with option index (-1: closes it) and returns its message. */
    static String answer(int option) throws Exception {
        final JOptionPane pane = awaitPane();
        String message = String.valueOf(pane.getMessage());
        now(new Runnable() {
            public void run() {
                Object[] options = pane.getOptions();
                pane.setValue(options != null && option >= 0 ? options[option] : new Integer(JOptionPane.CLOSED_OPTION));
            }
        });
        return message;
    }

    static JOptionPane awaitPane() throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing()) {
                    JOptionPane pane = (JOptionPane) find((Container) window, JOptionPane.class);
                    if (pane != null)
                        return pane;
                }
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    static void disposeAll() throws Exception {
        now(new Runnable() {
            public void run() {
                for (Window window : Window.getWindows())
                    window.dispose();
            }
        });
    }
}
