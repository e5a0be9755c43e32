package com.lorsadex.frame;

import static com.lorsadex.frame.Screen.*;
import static org.junit.Assert.*;

import com.toolbox.common.LoginDialog;
import com.toolbox.common.MyButtonLabel;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RankSearchPanelTest {

    /**
     * A fresh directory for each test, removed afterwards, receives the exported workbook.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void standIn() throws Exception {
        startStandIn();
    }

    @Test
    public void windowOpensWithLoginDialogAndClosesFromItsStrip() throws Exception {
        RealTimeRankQueryFrame[] frame = new RealTimeRankQueryFrame[1];
        // The frame is fetched and shown on the event thread, as Swing requires.
        onEdt(() -> {
            frame[0] = RealTimeRankQueryFrame.getInstance();
            frame[0].setVisible(true);
        });
        RankSearchPanel panel = find(frame[0], RankSearchPanel.class);
        assertEquals("就绪", panel.statusLabel.getText());
        assertEquals(10, panel.resultTable.getColumnCount());
        assertEquals(0, panel.resultTable.getRowCount());
        // Closes the login dialog that the panel opened by itself; await returns it once it is
        // showing.
        onEdt(await(LoginDialog.class)::dispose);

        // The close control is looked up under the first component of the content pane, and the
        // click returns without waiting for its handler.
        MyButtonLabel close = find(frame[0].getContentPane().getComponent(0), MyButtonLabel.class);
        click(close);
        // Disposal happens later on the event thread, so this polls up to 50 times, 100 ms apart.
        for (int i = 0; i < 50 && frame[0].isDisplayable(); i++) {
            Thread.sleep(100);
        }
        assertFalse(frame[0].isDisplayable());
        // Once disposed, getInstance must build a new frame rather than hand back the closed one.
        onEdt(() -> assertNotSame(frame[0], RealTimeRankQueryFrame.getInstance()));
    }

    @Test
    public void sortOptionsFollowTheSource() throws Exception {
        RankSearchPanel panel = newPanel();
        // The first entry of each row is the source, and the rest are the sort options expected,
        // in order, after selecting it.
        String[][] expected = {{"天猫", "综合", "人气", "新品", "销量"}, {"无线", "默认", "销量"}, {"淘宝", "综合", "人气", "销量"}};
        for (String[] sorts : expected) {
            onEdt(() -> panel.sourceBox.setSelectedItem(sorts[0]));
            assertArrayEquals(Arrays.copyOfRange(sorts, 1, sorts.length), items(panel.sortBox));
        }
    }

    @Test
    public void endPagesStartAtTheStartPage() throws Exception {
        RankSearchPanel panel = newPanel();
        // The end page is chosen before the start page, so the test sees whether a later start
        // keeps an end that is still offered.
        onEdt(() -> {
            panel.pageEndBox.setSelectedItem(8);
            panel.pageStartBox.setSelectedItem(5);
        });
        // The end box is rebuilt from the start page: 96 entries beginning at 5, and the earlier 8
        // stays selected because it is still among them.
        assertEquals(96, panel.pageEndBox.getItemCount());
        assertEquals(5, panel.pageEndBox.getItemAt(0));
        assertEquals(8, panel.pageEndBox.getSelectedItem());
        onEdt(() -> panel.pageStartBox.setSelectedItem(10));
        // 10 is past the chosen end 8, so the end selection moves up to the start page.
        assertEquals(10, panel.pageEndBox.getSelectedItem());
    }

    @Test
    public void searchAsksForKeywordsAndShop() throws Exception {
        RankSearchPanel panel = newPanel();
        // Empty keywords are refused first; the shop field is checked only once keywords are
        // present.
        click(panel.searchButton);
        assertEquals("请输入关键词！", answerMessage());
        onEdt(() -> panel.keywordArea.setText("连衣裙"));
        click(panel.searchButton);
        assertEquals("请输入宝贝ID或者旺旺！", answerMessage());
        // Neither refusal starts a worker, so searchTask stays null.
        assertNull(panel.searchTask);
    }

    @Test
    public void clearEmptiesAndExportWritesTheTable() throws Exception {
        RankSearchPanel panel = newPanel();
        JLabel export = label(panel, "导出数据");
        // An empty table is refused before any file chooser appears.
        click(export);
        assertEquals("表格中没有数据，不能进行导出！", answerMessage());

        DefaultTableModel model = (DefaultTableModel) panel.resultTable.getModel();
        onEdt(() -> {
            for (int i = 1; i <= 2; i++) {
                // Rows follow the table's ten columns; indexes 7 and 8 hold long epoch-millisecond
                // times.
                model.addRow(new Vector<Object>(Arrays.asList("连衣裙", "标题" + i, "小美女装", 1, i, 49.9, 7104,
                        1797610320000L, 1797545106000L, "https://item.taobao.com/item.htm?id=" + i)));
            }
        });
        click(export);
        JFileChooser chooser = await(JFileChooser.class);
        File file = new File(folder.getRoot(), "report");
        // The name is given without an extension and approved on the event thread.
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertTrue(answerMessage().contains("成功"));
        // Read back as report.xls, so the export adds the extension to the chosen name.
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file.getPath() + ".xls"))) {
            Sheet sheet = book.getSheet("实时排名查询");
            // getLastRowNum is zero-based: 2 means the header at row 0 and the two data rows at 1
            // and 2.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("下架时间", sheet.getRow(0).getCell(7).getStringCellValue());
            assertEquals("标题2", sheet.getRow(2).getCell(1).getStringCellValue());
            // The long time comes back as a number cell, because ExcelOperator writes any Number
            // as its double value.
            assertEquals(1797610320000.0, sheet.getRow(2).getCell(7).getNumericCellValue(), 0);
        }

        click(label(panel, "清空数据"));
        // The click's handler runs later on the event thread, so the row count is polled for up to
        // 5 s.
        for (int i = 0; i < 50 && model.getRowCount() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, model.getRowCount());
    }

    @Test
    public void loginButtonOpensTheLoginDialog() throws Exception {
        RankSearchPanel panel = newPanel();
        click(panel.loginButton);
        LoginDialog dialog = await(LoginDialog.class);
        // Because click does not wait for the handler, this thread can find and close the dialog
        // while its modal show holds the handler.
        assertTrue(dialog.isModal());
        onEdt(dialog::dispose);
        // Closing without a login leaves the button text unchanged.
        assertEquals("登录淘宝", panel.loginButton.getText());
    }

    /**
     * Copies the box's entries in order so they can be compared as an array.
     */
    private static Object[] items(JComboBox box) {
        Object[] items = new Object[box.getItemCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = box.getItemAt(i);
        }
        return items;
    }
}
