package com.toolbox.common;

import java.awt.Cursor;

import javax.swing.JLabel;

/**
 * A label used as a button: its owner reacts to mouse releases on it.
 */
public class MyButtonLabel extends JLabel {

    public MyButtonLabel() {
        setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
}
