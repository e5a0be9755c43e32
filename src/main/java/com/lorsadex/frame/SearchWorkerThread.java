/*
 * Reads the shop id, source, sort and page range from the owner's widgets once, at the start of
 * run. It then calls owner.session.search for each non-blank input line and each page from start
 * to end inclusive, turning every returned item into a ten-value row. stopRequested is checked
 * only after a page finishes, so a stop takes effect once the current request returns. At the end
 * the labels are reset and owner.searchTask is cleared.
 */
package com.lorsadex.frame;

import com.lorsadex.bean.SearchResultItem;

import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Runs every keyword over the chosen page range and appends the matching items to the result
 * table. The table and the texts are changed on the event thread.
 */
final class SearchWorkerThread extends Thread {

    private RankSearchPanel owner;
    /**
     * Package-private so the panel can set it; run resets it to false when it starts, so only a
     * request made after that point ends the loop.
     */
    boolean stopRequested = false;
    private String keywords;

    public SearchWorkerThread(RankSearchPanel instance, String input) {
        owner = instance;
        keywords = input;
    }

    @Override
    public final void run() {
        SwingUtilities.invokeLater(() -> owner.searchButton.setText("停止查询"));
        stopRequested = false;
        // Lines are split on \n only; blank or whitespace-only lines are skipped below.
        String[] words = keywords.split("\n");
        //用户可选抓取类型
        String shopId = owner.shopIdField.getText();
        String source = owner.sourceBox.getSelectedItem().toString();
        String sort = owner.sortBox.getSelectedItem().toString();
        // Both bounds are inclusive: start 2 and end 4 search pages 2, 3 and 4, while a start
        // greater than the end searches no page for any keyword.
        int start = Integer.parseInt(owner.pageStartBox.getSelectedItem().toString());
        int end = Integer.parseInt(owner.pageEndBox.getSelectedItem().toString());
        DefaultTableModel model = (DefaultTableModel) owner.resultTable.getModel();
        SwingUtilities.invokeLater(() -> {
            // The clear is queued before any row, and invokeLater runs tasks in the order queued,
            // so rows added by this run come after it.
            model.setRowCount(0);
            owner.resultTable.setModel(model);
        });
        for (String oneWord : words) {
            if (oneWord.trim().equals("")) {
                continue;
            }
            for (int i = start; i <= end; i++) {
                String status = "正在查询关键字：" + oneWord.trim() + "，第" + i + "页";
                SwingUtilities.invokeLater(() -> owner.statusLabel.setText(status));
                List<SearchResultItem> keywordResults = owner.session.search(source, sort, i, shopId, oneWord);
                for (int j = 0; j < keywordResults.size(); j++) {
                    SearchResultItem item = keywordResults.get(j);
                    // The row order must stay in step with the table's columns and with
                    // TimeAwareCellRenderer's index-based formatting.
                    Vector row = new Vector();
                    row.add(item.getKeyword());
                    row.add(item.getTitle());
                    row.add(item.getShopName());
                    row.add(item.getPage());
                    row.add(item.getRank());
                    row.add(item.getPrice());
                    row.add(item.getSales());
                    row.add(item.getEndTime());
                    row.add(item.getQueryTime());
                    row.add(item.getUrl());
                    SwingUtilities.invokeLater(() -> model.addRow(row));
                }
                SwingUtilities.invokeLater(() -> owner.resultTable.setModel(model));
                if (stopRequested) {
                    break;
                }
            }
            if (stopRequested) {
                break;
            }
        }
        SwingUtilities.invokeLater(() -> {
            owner.statusLabel.setText("就绪");
            owner.searchButton.setText("开始查询");
        });

        // Runs on the worker thread, right after the reset is queued rather than after it has run.
        owner.searchTask = null;
    }

    private void requestStop() {
        stopRequested = true;
    }

}
