package com.toolbox.common;

import java.awt.Color;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shared colours and small helpers of the tool windows.
 */
public class Utils {

    /**
     * Background of the tool panels. Selected table rows are painted in its darker().
     */
    public static final Color panelBackGroundColor = new Color(52, 62, 74);

    /**
     * Sets the frame's icon from the image of that name at the root of the class path.
     */
    public static void setFrameIcon(JFrame frame, String imageName) {
        URL url = Utils.class.getResource("/" + imageName);
        if (url != null) {
            frame.setIconImage(new ImageIcon(url).getImage());
        }
    }

    public static void ShowInformation(String message) {
        JOptionPane.showMessageDialog(null, message, "提示", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Splits a cookie header such as "a=1; b=2" into its names and values, in their order.
     */
    public static Map<String, String> splitCookie(String cookie) {
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        for (String part : cookie.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return cookies;
    }
}
