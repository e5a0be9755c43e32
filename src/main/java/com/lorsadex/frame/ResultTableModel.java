package com.lorsadex.frame;

import javax.swing.table.DefaultTableModel;

/**
 * Model of the result table. Rows are filled by SearchWorkerThread and are read-only in the
 * table.
 */
final class ResultTableModel extends DefaultTableModel {

    ResultTableModel(RankSearchPanel instance, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        return false;
    }
}
