package com.toolbox.common;

import java.awt.Frame;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.html.FormSubmitEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Shows a login page and submits its form itself. The cookies that the answer sets are kept in
 * cookie as "name=value; name=value", and the dialog closes. While no login has set a cookie,
 * cookie stays null.
 */
public class LoginDialog extends JDialog {

    public String cookie;
    private JEditorPane pagePane = new JEditorPane();
    private HTMLEditorKit kit = new HTMLEditorKit();

    private LoginDialog(Frame owner, boolean modal, String url) {
        super(owner, "登录", modal);
        kit.setAutoFormSubmission(false);
        pagePane.setEditorKit(kit);
        pagePane.setEditable(false);
        pagePane.addHyperlinkListener(e -> {
            if (e instanceof FormSubmitEvent) {
                FormSubmitEvent submit = (FormSubmitEvent) e;
                open(submit.getURL(), submit.getMethod().toString(), submit.getData());
            }
        });
        add(new JScrollPane(pagePane));
        setSize(420, 360);
        try {
            open(new URL(url), "GET", null);
        } catch (Exception ex) {
            pagePane.setText(ex.toString());
        }
    }

    /**
     * A new dialog on the page at url.
     */
    public static LoginDialog getInstance(Frame owner, boolean modal, String url) {
        return new LoginDialog(owner, modal, url);
    }

    /**
     * Requests the page, posting data when the method is POST. An answer that sets cookies
     * closes the dialog; any other answer is shown.
     */
    private void open(URL url, String method, String data) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            if (data != null && method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            List<String> cookies = new ArrayList<String>();
            for (String setCookie : connection.getHeaderFields().getOrDefault("Set-Cookie", List.of())) {
                cookies.add(setCookie.split(";")[0].trim());
            }
            String page;
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (!cookies.isEmpty()) {
                cookie = String.join("; ", cookies);
                dispose();
                return;
            }
            HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
            document.setBase(connection.getURL());
            document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
            kit.read(new StringReader(page), document, 0);
            pagePane.setDocument(document);
        } catch (Exception ex) {
            pagePane.setText(ex.toString());
        }
    }
}
