/*
 * Renders table cells with this one reused label: centered white text, a darkened panel background
 * painted only for selected cells, and columns 7 and 8 turned from millisecond numbers into
 * date-time text.
 */
package com.lorsadex.frame;

import com.toolbox.common.Utils;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class TimeAwareCellRenderer extends JLabel implements TableCellRenderer {

    private DecimalFormat df = new DecimalFormat("0.##");

    TimeAwareCellRenderer(RankSearchPanel instance) {

    }
    private RankSearchPanel owner;

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Color backgroundColor = Utils.panelBackGroundColor.darker();
        Color fontColor = Color.WHITE;
        // Opaque only when selected, so unselected cells let the table's own background show
        // through.
        this.setOpaque(isSelected);
        this.setBackground(backgroundColor);
        this.setForeground(fontColor);
        this.setHorizontalAlignment(JLabel.CENTER);
        this.setText(value.toString());
        switch (column) {
            // Columns 7 and 8 hold the end time and query time in epoch milliseconds, in the row
            // order built by SearchWorkerThread. They are shown in the default time zone.
            case 7:
            case 8:
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A value whose text is not a whole number makes Long.parseLong throw
                // NumberFormatException out of this method; the pattern leaves out the
                // milliseconds.
                long timeMillis = Long.parseLong(value.toString());
                this.setText(sdf.format(new Date(timeMillis)));
                break;
        }
        return this;
    }
}
