package com.lorsadex.frame;

import static org.junit.Assert.assertEquals;

import com.toolbox.common.LoginDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Test helper: works the screen as a user would, and starts the marketplace stand-in of stubs/
 * that the program reaches through the JVM's proxy and trust-store settings.
 */
final class Screen {

    private static Process standIn;

    static synchronized void startStandIn() throws Exception {
        if (standIn != null) {
            return;
        }
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        standIn = new ProcessBuilder(java, "stubs/MarketStandIn.java", String.valueOf(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i > 150) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("javax.net.ssl.trustStore", "stubs/standin.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    /** Runs on the event thread and waits for it. */
    static void onEdt(Runnable task) throws Exception {
        EventQueue.invokeAndWait(task);
    }

    /** Releases the mouse on the component, as a click does, without waiting for its handler. */
    static void click(Component c) {
        EventQueue.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
    }

    /** The first component of the type in a showing window, waited for up to 10 s. */
    static <T> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                T found = window.isShowing() ? find(window, type) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the screen");
    }

    static <T> T find(Component c, Class<T> type) {
        return find(c, type, found -> true);
    }

    /** The first component under c, c included, of the type that passes the test. */
    static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The label that reads text under root. */
    static JLabel label(Component root, String text) {
        return find(root, JLabel.class, found -> text.equals(found.getText()));
    }

    /** Waits for a message box, answers it and returns its text. */
    static String answerMessage() throws Exception {
        JOptionPane pane = await(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));
        return message;
    }

    /** Types the account name into the login dialog's form and submits it. */
    static void submitLogin(LoginDialog dialog, String name) throws Exception {
        JTextField[] account = new JTextField[1];
        for (int i = 0; i < 100 && account[0] == null; i++) {
            Thread.sleep(100);
            onEdt(() -> account[0] = find(dialog, JTextField.class));
        }
        onEdt(() -> {
            account[0].setText(name);
            find(dialog, JButton.class).doClick();
        });
    }

    /** Waits up to 10 s for the label to read text. */
    static void awaitText(JLabel label, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(label.getText()); i++) {
            Thread.sleep(100);
        }
        assertEquals(text, label.getText());
    }

    /** Sets the criteria in the top bar as a user would and starts the search; returns its worker. */
    static Thread startSearch(RankSearchPanel panel, String source, String sort, String keywords, String shop,
            int start, int end) throws Exception {
        Thread[] worker = new Thread[1];
        onEdt(() -> {
            panel.sourceBox.setSelectedItem(source);
            panel.sortBox.setSelectedItem(sort);
            panel.keywordArea.setText(keywords);
            panel.shopIdField.setText(shop);
            panel.pageStartBox.setSelectedItem(start);
            panel.pageEndBox.setSelectedItem(end);
            panel.toggleSearch(null);
            worker[0] = panel.searchTask;
        });
        return worker[0];
    }

    /** Runs the search to its end, lets the event thread catch up and returns the table's rows. */
    static List<Vector> search(RankSearchPanel panel, String source, String sort, String keywords, String shop,
            int start, int end) throws Exception {
        startSearch(panel, source, sort, keywords, shop, start, end).join(60000);
        onEdt(() -> { });
        assertEquals("就绪", panel.statusLabel.getText());
        return rows(panel);
    }

    static List<Vector> rows(RankSearchPanel panel) {
        return new ArrayList<Vector>(((DefaultTableModel) panel.resultTable.getModel()).getDataVector());
    }

    /** A new panel, as the frame makes it, with the login dialog that it opens by itself closed. */
    static RankSearchPanel newPanel() throws Exception {
        RankSearchPanel[] panel = new RankSearchPanel[1];
        onEdt(() -> panel[0] = new RankSearchPanel());
        Window login = await(LoginDialog.class);
        onEdt(login::dispose);
        return panel[0];
    }
}
