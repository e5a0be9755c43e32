/*
 * Builds the rank-search screen: a top bar for search source, sort order, seller or item ID and a
 * page range, four clickable labels for search, export, clear and login, a keyword text area on
 * the left, a sortable result table and a status line. Each listener object is given this panel,
 * and the package-private handler methods take the matching event types to refresh the sort
 * choices, keep the end page at or after the start page, start or stop a SearchWorkerThread, empty
 * the table, write the table to an .xls file, or store login cookies. Login state and cookies live
 * in the shared TaobaoSearchService instance held in session. The constructor attaches the page
 * listener before filling the page boxes, sets the table model before installing renderers, and
 * finally schedules a LoginTask.
 */
package com.lorsadex.frame;

import com.bygf.io.ExcelOperator;
import com.bygf.swing.dialog.DialogUtils;
import com.lorsadex.data.TaobaoSearchService;
import com.toolbox.common.LoginDialog;
import com.toolbox.common.MyButtonLabel;
import com.toolbox.common.MyTable;
import com.toolbox.common.Utils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

public final class RankSearchPanel extends JPanel {
    /**
     * Fetched once per panel from TaobaoSearchService.getInstance(); loginTaobao reads isLoggedIn
     * from it and writes cookies and the logged-in flag back into it.
     */
    TaobaoSearchService session = TaobaoSearchService.getInstance();
    /**
     * Holds the worker of the current search, or null when none has been started or after this
     * panel asked it to stop; toggleSearch treats a held worker whose stopRequested flag is set
     * the same as no worker.
     */
    SearchWorkerThread searchTask;
    JTextField shopIdField;
    /**
     * Its items are rebuilt by updateSortOptions whenever the source changes, so the sort choices
     * always belong to the selected source.
     */
    JComboBox sortBox;
    private JLabel clearButton;
    private JLabel exportButton;
    private JLabel locationLabel;
    private JLabel sortLabel;
    private JLabel shopIdLabel;
    private JLabel pageLabel;
    private JLabel rangeDashLabel;
    private JLabel keywordLabel;
    private JPanel topPanel;
    private JPanel sidePanel;
    private JScrollPane keywordScroll;
    private JScrollPane tableScroll;
    private JSeparator separator;
    JTextArea keywordArea;
    JLabel loginButton;
    /**
     * After fillPageNumbers both page boxes hold Integer items, so code reading them converts with
     * toString before parsing.
     */
    JComboBox pageStartBox;
    JComboBox pageEndBox;
    /**
     * Its text also acts as state: toggleSearch only starts a search while this label reads
     * exactly "开始查询".
     */
    JLabel searchButton;
    JLabel statusLabel;
    /**
     * Column 9 holds the item link and is shrunk to zero width, so it is hidden on screen but
     * still part of the model and of any export.
     */
    JTable resultTable;
    JComboBox sourceBox;

    /**
     * Creates a new instance of RankSearchPanel and initializes its components.
     */
    public RankSearchPanel() {
        // Every component is created before any property, listener or layout call, because the
        // layout groups below refer to all of them at once.
        this.topPanel = new JPanel();
        this.locationLabel = new JLabel();
        this.sourceBox = new JComboBox();
        this.sortLabel = new JLabel();
        this.sortBox = new JComboBox();
        this.shopIdLabel = new JLabel();
        this.shopIdField = new JTextField();
        this.pageLabel = new JLabel();
        this.pageStartBox = new JComboBox();
        this.rangeDashLabel = new JLabel();
        this.pageEndBox = new JComboBox();
        this.searchButton = new MyButtonLabel();
        this.exportButton = new MyButtonLabel();
        this.clearButton = new MyButtonLabel();
        this.loginButton = new MyButtonLabel();
        this.tableScroll = new JScrollPane();
        this.resultTable = new MyTable();
        this.sidePanel = new JPanel();
        this.keywordLabel = new JLabel();
        this.keywordScroll = new JScrollPane();
        this.keywordArea = new JTextArea();
        this.statusLabel = new JLabel();
        this.separator = new JSeparator();


        this.topPanel.setBackground(new Color(28, 40, 51));

        this.locationLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14)); // NOI18N
        this.locationLabel.setForeground(new Color(255, 255, 255));
        this.locationLabel.setText("查询位置：");

        // These three strings must match the case labels in updateSortOptions exactly; a source
        // outside them would leave the sort box empty.
        this.sourceBox.setModel(new DefaultComboBoxModel(new String[]{
                    "淘宝",
                    "天猫",
                    "无线"
                }));
        this.sourceBox.setBorder(null);
        // The listener is given this panel so item events on the source box can reach the panel's
        // handlers.
        this.sourceBox.addItemListener(new SearchTypeItemListener(this));

        this.sortLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14)); // NOI18N
        this.sortLabel.setForeground(new Color(255, 255, 255));
        this.sortLabel.setText("排序方式：");

        // The starting sort items are the same three that updateSortOptions gives for "淘宝", the
        // source selected first.
        this.sortBox.setModel(new DefaultComboBoxModel(new String[]{
                    "综合",
                    "人气",
                    "销量"
                }));
        this.sortBox.setBorder(null);

        this.shopIdLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14)); // NOI18N
        this.shopIdLabel.setForeground(new Color(255, 255, 255));
        this.shopIdLabel.setText("旺旺/宝贝ID：");

        this.pageLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14)); // NOI18N
        this.pageLabel.setForeground(new Color(255, 255, 255));
        this.pageLabel.setText("页码：");

        // This two-string model lasts only until fillPageNumbers, near the end of the constructor,
        // replaces it with Integer items 1 to 100.
        this.pageStartBox.setModel(new DefaultComboBoxModel(new String[]{
                    "1",
                    "100"
                }));
        this.pageStartBox.setBorder(null);
        // The listener is attached before fillPageNumbers runs, so the clear-and-refill there
        // fires item events into onPageStartChanged; that handler returns early while the end box
        // is still empty.
        this.pageStartBox.addItemListener(new PageStartItemListener(this));

        this.rangeDashLabel.setForeground(new Color(255, 255, 255));
        this.rangeDashLabel.setText("—");

        // The end box gets no listener of its own; only changes to the start box rebuild it.
        this.pageEndBox.setModel(new DefaultComboBoxModel(new String[]{
                    "1",
                    "100"
                }));
        this.pageEndBox.setBorder(null);

        // The action controls are MyButtonLabel labels made opaque so their background colour
        // shows, and clicks reach the panel through mouse listeners, not action events.
        this.searchButton.setBackground(new Color(237, 85, 101));
        this.searchButton.setFont(new Font("微软雅黑", Font.BOLD, 14));
        this.searchButton.setForeground(new Color(255, 255, 255));
        this.searchButton.setHorizontalAlignment(SwingConstants.CENTER);
        this.searchButton.setText("开始查询");
        this.searchButton.setOpaque(true);
        // Changing this label text would also need the same change in toggleSearch, which compares
        // against it before starting a search.
        this.searchButton.addMouseListener(new SearchButtonMouseListener(this));

        this.exportButton.setBackground(new Color(160, 212, 104));
        this.exportButton.setFont(new Font("微软雅黑", Font.BOLD, 14));
        this.exportButton.setForeground(new Color(255, 255, 255));
        this.exportButton.setHorizontalAlignment(SwingConstants.CENTER);
        this.exportButton.setText("导出数据");
        this.exportButton.setOpaque(true);
        this.exportButton.addMouseListener(new ExportButtonMouseListener(this));

        this.clearButton.setBackground(new Color(79, 193, 233));
        this.clearButton.setFont(new Font("微软雅黑", Font.BOLD, 14));
        this.clearButton.setForeground(new Color(255, 255, 255));
        this.clearButton.setHorizontalAlignment(SwingConstants.CENTER);
        this.clearButton.setText("清空数据");
        this.clearButton.setOpaque(true);
        this.clearButton.addMouseListener(new ClearButtonMouseListener(this));

        this.loginButton.setBackground(new Color(204, 204, 0));
        this.loginButton.setFont(new Font("微软雅黑", Font.BOLD, 14));
        this.loginButton.setForeground(new Color(255, 255, 255));
        this.loginButton.setHorizontalAlignment(SwingConstants.CENTER);
        // loginTaobao compares against this exact text and swaps it for "已登录淘宝" after a login,
        // which then blocks further login attempts.
        this.loginButton.setText("登录淘宝");
        this.loginButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.loginButton.setOpaque(true);
        this.loginButton.addMouseListener(new LoginButtonMouseListener(this));


        // The top bar is one horizontal row: source, sort and ID fields have fixed widths of 65,
        // 70 and 120, the four action labels 70 each and the login label 100, and all rows share a
        // height of 25.
        GroupLayout topLayout = new GroupLayout(this.topPanel);
        this.topPanel.setLayout(topLayout);
        topLayout.setHorizontalGroup(
                topLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(topLayout.createSequentialGroup().addContainerGap().addComponent(this.locationLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.sourceBox, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.sortLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.sortBox, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.shopIdLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.shopIdField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.pageLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.pageStartBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.rangeDashLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.pageEndBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.searchButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.exportButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.clearButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.loginButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        topLayout.setVerticalGroup(
                topLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(topLayout.createSequentialGroup().addContainerGap().addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.locationLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(this.sourceBox, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(this.sortLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(this.sortBox, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.shopIdLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(this.shopIdField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addGroup(topLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.pageLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(this.pageStartBox, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(this.rangeDashLabel).addComponent(this.pageEndBox, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(this.searchButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(this.exportButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(this.clearButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(this.loginButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // With a row sorter, view rows can differ from model rows; exportTable reads through the
        // JTable's getValueAt, which takes view indices, so an export follows the order shown on
        // screen.
        this.resultTable.setAutoCreateRowSorter(true);
        this.resultTable.setBackground(Utils.panelBackGroundColor);
        // The model starts with no rows and ten columns; clearTable casts it to DefaultTableModel,
        // so ResultTableModel has to stay assignable to that type.
        this.resultTable.setModel(new ResultTableModel(this, new Object[0][],
                    new String[]{
                        "关键词",
                        "宝贝标题",
                        "卖家旺旺",
                        "所在页",
                        "当前排名",
                        "价格",
                        "成交量",
                        "下架时间",
                        "查询时间",
                        "宝贝链接"
                    }));
        this.resultTable.setFillsViewportHeight(true);
        this.resultTable.setRowHeight(23);
        this.resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.resultTable.getTableHeader().setReorderingAllowed(false);
        this.tableScroll.setViewportView(this.resultTable);
        // The guard only skips the width settings when the model has no columns; with the ten
        // names above, indexes 0 to 9 all exist.
        if (this.resultTable.getColumnModel().getColumnCount() > 0) {
            this.resultTable.getColumnModel().getColumn(0).setPreferredWidth(100);
            this.resultTable.getColumnModel().getColumn(1).setPreferredWidth(300);
            this.resultTable.getColumnModel().getColumn(2).setPreferredWidth(120);
            this.resultTable.getColumnModel().getColumn(3).setPreferredWidth(50);
            this.resultTable.getColumnModel().getColumn(4).setPreferredWidth(60);
            this.resultTable.getColumnModel().getColumn(5).setPreferredWidth(50);
            this.resultTable.getColumnModel().getColumn(6).setPreferredWidth(50);
            this.resultTable.getColumnModel().getColumn(7).setPreferredWidth(120);
            this.resultTable.getColumnModel().getColumn(8).setPreferredWidth(120);
            // Min, preferred and max width all set to 0 pin the link column shut, so the user
            // cannot drag it open, yet getColumnCount still counts it.
            this.resultTable.getColumnModel().getColumn(9).setMinWidth(0);
            this.resultTable.getColumnModel().getColumn(9).setPreferredWidth(0);
            this.resultTable.getColumnModel().getColumn(9).setMaxWidth(0);
        }

        this.sidePanel.setBackground(new Color(67, 74, 84));

        this.keywordLabel.setFont(new Font("微软雅黑", Font.PLAIN, 16)); // NOI18N
        this.keywordLabel.setForeground(new Color(255, 255, 255));
        this.keywordLabel.setText("搜索关键词");

        this.keywordScroll.setBorder(null);

        // The whole trimmed text of this area, line breaks included, is what toggleSearch hands to
        // a new SearchWorkerThread.
        this.keywordArea.setBackground(new Color(28, 40, 52));
        this.keywordArea.setColumns(20);
        this.keywordArea.setFont(new Font("微软雅黑", Font.PLAIN, 13)); // NOI18N
        this.keywordArea.setForeground(new Color(255, 255, 255));
        this.keywordArea.setRows(5);
        this.keywordArea.setCaretColor(new Color(255, 255, 255));
        this.keywordScroll.setViewportView(this.keywordArea);

        GroupLayout sideLayout = new GroupLayout(this.sidePanel);
        this.sidePanel.setLayout(sideLayout);
        sideLayout.setHorizontalGroup(
                sideLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sideLayout.createSequentialGroup().addContainerGap().addComponent(this.keywordLabel).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addComponent(this.keywordScroll, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE));
        sideLayout.setVerticalGroup(
                sideLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sideLayout.createSequentialGroup().addContainerGap().addComponent(this.keywordLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.keywordScroll)));

        this.statusLabel.setFont(new Font("微软雅黑", Font.PLAIN, 12)); // NOI18N
        this.statusLabel.setForeground(new Color(255, 255, 255));
        this.statusLabel.setText("就绪");

        this.separator.setBackground(new Color(105, 117, 128));
        this.separator.setForeground(new Color(105, 117, 128));

        // The main layout puts the side panel on the left and the top bar above the table on the
        // right, then a 9-pixel gap, a 2-pixel separator, a 3-pixel gap and the status line across
        // the full width.
        GroupLayout mainLayout = new GroupLayout(this);
        setLayout(mainLayout);
        mainLayout.setHorizontalGroup(
                mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.separator).addGroup(mainLayout.createSequentialGroup().addContainerGap().addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, mainLayout.createSequentialGroup().addComponent(this.sidePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.tableScroll).addComponent(this.topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addComponent(this.statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        mainLayout.setVerticalGroup(
                mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mainLayout.createSequentialGroup().addContainerGap().addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mainLayout.createSequentialGroup().addComponent(this.topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.tableScroll, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)).addComponent(this.sidePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGap(9, 9, 9).addComponent(this.separator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).addGap(3, 3, 3).addComponent(this.statusLabel)));


        this.setBackground(Utils.panelBackGroundColor);
        // Runs after the start-page listener is attached and both boxes exist, so refilling both
        // boxes goes through onPageStartChanged without error.
        this.fillPageNumbers();
        // Must follow setModel: a JTable that builds columns from its model rebuilds them on a new
        // model, dropping any renderers set before.
        this.applyCellRenderers();
        // java.util.Timer runs LoginTask on its own daemon thread, not the Swing event thread,
        // about 200 ms after construction. By then the panel is fully built.
        Timer t = new Timer(true);
        t.schedule(new LoginTask(this), 200L);
    }

    /**
     * Populates the page start/end combo boxes with integer page numbers from 1 to 100.
     */
    private void fillPageNumbers() {
        // Both boxes are emptied first so the string items from the constructor do not stay in
        // front of the numbers.
        this.pageStartBox.removeAllItems();
        this.pageEndBox.removeAllItems();
        for (int i = 1; i <= 100; i++) {
            // The int is autoboxed, so items are Integers; adding the first item to an empty
            // DefaultComboBoxModel also selects it, which makes page 1 the start selection.
            this.pageStartBox.addItem(i);
            this.pageEndBox.addItem(i);
        }
    }

    /**
     * Applies the RankSearchPanel-specific cell renderers to all columns of the result table.
     */
    private void applyCellRenderers() {
        // One renderer instance per column, each given this panel; the count is that of the
        // table's view columns, ten here including the hidden link column.
        for (int i = 0; i < this.resultTable.getColumnCount(); i++) {
            this.resultTable.getColumnModel().getColumn(i).setCellRenderer(new TimeAwareCellRenderer(this));
        }
    }

    /**
     * Builds the same form as the constructor does. Not called anywhere.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Reassigns every component field to a fresh instance; unlike the constructor it does not
        // call fillPageNumbers, applyCellRenderers or schedule a LoginTask, so the page boxes
        // would keep their two-string models and the table its default renderers.
        topPanel = new JPanel();
        locationLabel = new JLabel();
        sourceBox = new JComboBox();
        sortLabel = new JLabel();
        sortBox = new JComboBox();
        shopIdLabel = new JLabel();
        shopIdField = new JTextField();
        pageLabel = new JLabel();
        pageStartBox = new JComboBox();
        rangeDashLabel = new JLabel();
        pageEndBox = new JComboBox();
        searchButton = new MyButtonLabel();
        exportButton = new MyButtonLabel();
        clearButton = new MyButtonLabel();
        loginButton = new MyButtonLabel();
        tableScroll = new JScrollPane();
        resultTable = new MyTable();
        sidePanel = new JPanel();
        keywordLabel = new JLabel();
        keywordScroll = new JScrollPane();
        keywordArea = new JTextArea();
        statusLabel = new JLabel();
        separator = new JSeparator();

        topPanel.setBackground(new Color(28, 40, 51));

        locationLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14)); // NOI18N
        locationLabel.setForeground(new Color(255, 255, 255));
        locationLabel.setText("查询位置：");

        sourceBox.setModel(new DefaultComboBoxModel(new String[]{"淘宝", "天猫", "无线"}));
        sourceBox.setBorder(null);
        sourceBox.addItemListener(new SearchTypeItemListener(this));

        sortLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14)); // NOI18N
        sortLabel.setForeground(new Color(255, 255, 255));
        sortLabel.setText("排序方式：");

        sortBox.setModel(new DefaultComboBoxModel(new String[]{"综合", "人气", "销量"}));
        sortBox.setBorder(null);

        shopIdLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14)); // NOI18N
        shopIdLabel.setForeground(new Color(255, 255, 255));
        shopIdLabel.setText("旺旺/宝贝ID：");

        pageLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14)); // NOI18N
        pageLabel.setForeground(new Color(255, 255, 255));
        pageLabel.setText("页码：");

        pageStartBox.setModel(new DefaultComboBoxModel(new String[]{"1", "100"}));
        pageStartBox.setBorder(null);
        pageStartBox.addItemListener(new PageStartItemListener(this));

        rangeDashLabel.setForeground(new Color(255, 255, 255));
        rangeDashLabel.setText("—");

        pageEndBox.setModel(new DefaultComboBoxModel(new String[]{"1", "100"}));
        pageEndBox.setBorder(null);

        searchButton.setBackground(new Color(237, 85, 101));
        searchButton.setFont(new Font("微软雅黑", Font.BOLD, 14));
        searchButton.setForeground(new Color(255, 255, 255));
        searchButton.setHorizontalAlignment(SwingConstants.CENTER);
        searchButton.setText("开始查询");
        searchButton.setOpaque(true);
        searchButton.addMouseListener(new SearchButtonMouseListener(this));

        exportButton.setBackground(new Color(160, 212, 104));
        exportButton.setFont(new Font("微软雅黑", Font.BOLD, 14));
        exportButton.setForeground(new Color(255, 255, 255));
        exportButton.setHorizontalAlignment(SwingConstants.CENTER);
        exportButton.setText("导出数据");
        exportButton.setOpaque(true);
        exportButton.addMouseListener(new ExportButtonMouseListener(this));

        clearButton.setBackground(new Color(79, 193, 233));
        clearButton.setFont(new Font("微软雅黑", Font.BOLD, 14));
        clearButton.setForeground(new Color(255, 255, 255));
        clearButton.setHorizontalAlignment(SwingConstants.CENTER);
        clearButton.setText("清空数据");
        clearButton.setOpaque(true);
        clearButton.addMouseListener(new ClearButtonMouseListener(this));

        loginButton.setBackground(new Color(204, 204, 0));
        loginButton.setFont(new Font("微软雅黑", Font.BOLD, 14));
        loginButton.setForeground(new Color(255, 255, 255));
        loginButton.setHorizontalAlignment(SwingConstants.CENTER);
        loginButton.setText("登录淘宝");
        loginButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        loginButton.setOpaque(true);
        loginButton.addMouseListener(new LoginButtonMouseListener(this));

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
                topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(locationLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sourceBox, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(sortLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sortBox, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(shopIdLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(shopIdField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pageStartBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rangeDashLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pageEndBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(exportButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(loginButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        topPanelLayout.setVerticalGroup(
                topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(locationLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(sourceBox, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(sortLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(sortBox, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(shopIdLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(shopIdField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(pageLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(pageStartBox, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(rangeDashLabel)
                .addComponent(pageEndBox, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(exportButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(loginButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        resultTable.setAutoCreateRowSorter(true);
        resultTable.setBackground(Utils.panelBackGroundColor);
        resultTable.setModel(new ResultTableModel(this,
                new Object [][] {},
                new String [] {
                    "关键词", "宝贝标题", "卖家旺旺", "所在页", "当前排名", "价格", "成交量", "下架时间", "查询时间", "宝贝链接"
                }
                ));
        resultTable.setFillsViewportHeight(true);
        resultTable.setRowHeight(23);
        resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resultTable.getTableHeader().setReorderingAllowed(false);
        tableScroll.setViewportView(resultTable);
        if (resultTable.getColumnModel().getColumnCount() > 0) {
            resultTable.getColumnModel().getColumn(0).setPreferredWidth(100);
            resultTable.getColumnModel().getColumn(1).setPreferredWidth(300);
            resultTable.getColumnModel().getColumn(2).setPreferredWidth(120);
            resultTable.getColumnModel().getColumn(3).setPreferredWidth(50);
            resultTable.getColumnModel().getColumn(4).setPreferredWidth(60);
            resultTable.getColumnModel().getColumn(5).setPreferredWidth(50);
            resultTable.getColumnModel().getColumn(6).setPreferredWidth(50);
            resultTable.getColumnModel().getColumn(7).setPreferredWidth(120);
            resultTable.getColumnModel().getColumn(8).setPreferredWidth(120);
            resultTable.getColumnModel().getColumn(9).setMinWidth(0);
            resultTable.getColumnModel().getColumn(9).setPreferredWidth(0);
            resultTable.getColumnModel().getColumn(9).setMaxWidth(0);
        }

        sidePanel.setBackground(new Color(67, 74, 84));

        keywordLabel.setFont(new Font("微软雅黑", Font.PLAIN, 16)); // NOI18N
        keywordLabel.setForeground(new Color(255, 255, 255));
        keywordLabel.setText("搜索关键词");

        keywordScroll.setBorder(null);

        keywordArea.setBackground(new Color(28, 40, 52));
        keywordArea.setColumns(20);
        keywordArea.setFont(new Font("微软雅黑", Font.PLAIN, 13));
        keywordArea.setForeground(new Color(255, 255, 255));
        keywordArea.setRows(5);
        keywordArea.setCaretColor(new Color(255, 255, 255));
        keywordScroll.setViewportView(keywordArea);

        GroupLayout sidePanelLayout = new GroupLayout(sidePanel);
        sidePanel.setLayout(sidePanelLayout);
        sidePanelLayout.setHorizontalGroup(
                sidePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sidePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(keywordLabel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(keywordScroll, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE));
        sidePanelLayout.setVerticalGroup(
                sidePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sidePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(keywordLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(keywordScroll)));

        statusLabel.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        statusLabel.setForeground(new Color(255, 255, 255));
        statusLabel.setText("就绪");

        separator.setBackground(new Color(105, 117, 128));
        separator.setForeground(new Color(105, 117, 128));

        // Same main layout as the constructor: side panel left, top bar over the table on the
        // right, then separator and status line below.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(separator)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(sidePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(tableScroll)
                .addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE))
                .addComponent(sidePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(9, 9, 9)
                .addComponent(separator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addGap(3, 3, 3)
                .addComponent(statusLabel)));
    }

    /**
     * Re-populates the sort combo box based on the currently selected search source
     * (Taobao: Comprehensive/Popularity/Sales, Tmall: + New, Wireless: Default/Sales).
     */
    final void updateSortOptions(ItemEvent evt) {
        // getSelectedItem is converted with toString so it can be switched on; the box is emptied
        // first, so a source outside the three cases leaves no sort option.
        String source = this.sourceBox.getSelectedItem().toString();
        this.sortBox.removeAllItems();
        switch (source) {
            case "淘宝":
                // Adding to the emptied box selects the first item added, so switching source
                // always resets the sort choice to the first option, for example "综合" for 天猫.
                this.sortBox.addItem("综合");
                this.sortBox.addItem("人气");
                this.sortBox.addItem("销量");
                break;
            case "天猫":
                this.sortBox.addItem("综合");
                this.sortBox.addItem("人气");
                this.sortBox.addItem("新品");
                this.sortBox.addItem("销量");
                break;
            case "无线":
                this.sortBox.addItem("默认");
                this.sortBox.addItem("销量");
                break;
        }
    }

    /**
     * Handles selection on the start-page combo box so that the end-page combo box
     * only offers pages greater than or equal to the selected start page.
     *
     * @param evt the state-change event from the start-page combo box
     */
    final void onPageStartChanged(ItemEvent evt) {
        // A selection change also fires a DESELECTED event for the old item; only SELECTED is
        // handled, so the end box is rebuilt once per change.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // During fillPageNumbers the start box gets its first item while the end box is still
            // empty; returning here avoids calling toString on a null selection.
            if (this.pageEndBox.getSelectedItem() == null) {
                return;
            }
            // Both selections are Integers after fillPageNumbers, so toString then parseInt gives
            // their int page numbers.
            int start = Integer.parseInt(this.pageStartBox.getSelectedItem().toString());
            int end = Integer.parseInt(this.pageEndBox.getSelectedItem().toString());
            // The end box is rebuilt to hold only pages from start to 100. Example: start 30 with
            // end 50 gives items 30 to 100 and 50 is selected again; start 60 with end 50 gives
            // items 60 to 100 and 60 becomes selected, because it is the first item added to the
            // empty box.
            this.pageEndBox.removeAllItems();
            for (int i = start; i <= 100; i++) {
                this.pageEndBox.addItem(i);
            }
            if (start <= end) {
                // The autoboxed Integer equals the stored Integer item, so the earlier end page is
                // found and selected.
                this.pageEndBox.setSelectedItem(end);
            }
        }
    }

    /**
     * Stops the running search task if there is one; otherwise, while the search
     * button reads "开始查询", starts a new search for the entered keywords.
     */
    final void toggleSearch(MouseEvent evt) {
        // A search may start only when no worker is held or the held one has been told to stop;
        // otherwise this click is a stop request.
        if (this.searchTask == null || this.searchTask.stopRequested) {
            // If the label shows any other text, a click in this branch does nothing.
            if (this.searchButton.getText().equals("开始查询")) {
                // Keywords are trimmed, so a text area holding only spaces or blank lines counts
                // as empty and shows a message instead of starting.
                String kwds = this.keywordArea.getText().trim();
                if (kwds.equals("")) {
                    Utils.ShowInformation("请输入关键词！");
                    return;
                }
                // Unlike the keywords, this text is not trimmed, so only an exactly empty field is
                // rejected here.
                String shopId = this.shopIdField.getText();
                if (shopId.equals("")) {
                    Utils.ShowInformation("请输入宝贝ID或者旺旺！");
                    return;
                }
                // The worker receives this panel and the keyword text as one string; the reference
                // is kept so a later click can stop it.
                this.searchTask = new SearchWorkerThread(this, kwds);
                this.searchTask.start();
            }
        } else {
            // Setting stopRequested on the worker object is the only stop signal sent from here;
            // clearing the field lets the next click go through the start branch.
            this.searchTask.stopRequested = true;
            this.searchTask = null;
        }
    }

    /**
     * Removes every row from the result table.
     */
    final void clearTable(MouseEvent evt) {
        // The cast relies on the model set in the constructor; setRowCount(0) drops all rows at
        // once and notifies the table and its row sorter.
        DefaultTableModel model = (DefaultTableModel) this.resultTable.getModel();
        model.setRowCount(0);
    }

    /**
     * Exports the current contents of the result table to an Excel file chosen
     * by the user with a save-file dialog.
     */
    final void exportTable(MouseEvent evt) {
        // An empty table ends here with a message, before any file dialog opens.
        if (this.resultTable.getRowCount() == 0) {
            Utils.ShowInformation("表格中没有数据，不能进行导出！");
            return;
        }
        JFileChooser jfc = new JFileChooser();
        // Removing the accept-all filter leaves only the Excel filter for xls and xlsx names in
        // the dialog.
        jfc.removeChoosableFileFilter(jfc.getAcceptAllFileFilter());
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel文件", "xls", "xlsx");
        jfc.setFileFilter(filter);
        // Any result other than approve, such as cancel or a dialog error, returns without writing
        // anything.
        int flag = jfc.showSaveDialog(this);
        if (flag != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String fileName = jfc.getSelectedFile().getPath();
        // Example: "report" and "report.xlsx" become "report.xls", while "data.XLS" is kept as it
        // is. The workbook is always written in the .xls format.
        fileName = fileName.replaceAll("(?i)\\.xlsx$", "");
        if (!fileName.toLowerCase().endsWith(".xls")) {
            fileName += ".xls";
        }
        // The rows are built as a list of lists: the first holds the ten column titles, then one
        // list per view row with the raw cell objects from getValueAt, not the text shown by the
        // renderers.
        List<List> data = new ArrayList<List>();
        List<String> head = new ArrayList<String>();
        // getColumnCount counts the zero-width link column too, so links are written even though
        // they are hidden on screen.
        for (int i = 0; i < this.resultTable.getColumnCount(); i++) {
            head.add(this.resultTable.getColumnName(i));
        }
        data.add(head);
        for (int i = 0; i < this.resultTable.getRowCount(); i++) {
            List<Object> temp = new ArrayList<Object>();
            for (int j = 0; j < this.resultTable.getColumnCount(); j++) {
                temp.add(this.resultTable.getValueAt(i, j));
            }
            data.add(temp);
        }
        // The same sheet title is both the map key and the only entry in fileList; exportOut
        // receives both, and the message it returns is shown to the user as it is.
        HashMap<String, List> datas = new HashMap<String, List>();
        datas.put("实时排名查询", data);
        ArrayList<String> fileList = new ArrayList<String>();
        fileList.add("实时排名查询");
        ExcelOperator oper = new ExcelOperator(fileName);
        String message = oper.exportOut(datas, fileList);
        Utils.ShowInformation(message);
    }

    /**
     * Logs in to Taobao using the dialog {@link LoginDialog} and stores the returned
     * cookies in {@link TaobaoSearchService}.
     */
    final void loginTaobao(MouseEvent evt) {
        // A session already marked logged in only updates the label; the text check below then
        // returns, so no dialog opens.
        if(session.isLoggedIn()) {
            this.loginButton.setText("已登录淘宝");
        }
        // The label text serves as the login state: once it reads anything other than "登录淘宝",
        // clicks end here.
        if (!this.loginButton.getText().equals("登录淘宝")) {
            return;
        }
        LoginDialog loginDialog = LoginDialog.getInstance(null, true, "https://login.taobao.com/member/login.jhtml?style=mini");
        DialogUtils.CenterDialog(loginDialog);
        // The cookie is read right after CenterDialog returns; null means no cookie string came
        // back and nothing is changed.
        String cookie = loginDialog.cookie;
        if (cookie == null) {
            return;
        }
        // The cookie string is split into name and value pairs; without an "lgc" entry the login
        // is not accepted and nothing is stored.
        Map<String, String> cookies = Utils.splitCookie(cookie);
        if (cookies.containsKey("lgc") == false) {
            return;
        }
        // Every pair is copied into the session's web conversation, so later requests through that
        // session carry these cookies.
        for (String key : cookies.keySet()) {
            session.getWebConversation().putCookie(key, cookies.get(key));
        }
        // Setting the flag and the label together makes later clicks return at the check above,
        // both through isLoggedIn and through the new label text.
        session.setLoggedIn(true);
        this.loginButton.setText("已登录淘宝");
    }
}
