package com.toolbox.common;

import javax.swing.JTable;

/**
 * The table of the tool windows.
 */
public class MyTable extends JTable {
}
