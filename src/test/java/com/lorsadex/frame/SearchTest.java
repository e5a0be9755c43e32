package com.lorsadex.frame;

import static com.lorsadex.frame.Screen.*;
import static org.junit.Assert.*;

import com.toolbox.common.LoginDialog;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelListener;

import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTest {

    /**
     * 604,800,000 ms: the largest allowed gap from query time to delist time.
     */
    private static final long WEEK = 7 * 24 * 3600 * 1000L;
    /**
     * Shared by every test, so all of them rely on its logged-in state, and each search is
     * expected to replace the table's rows.
     */
    private static RankSearchPanel panel;

    @BeforeClass
    public static void loggedIn() throws Exception {
        startStandIn();
        onEdt(() -> panel = new RankSearchPanel());
        submitLogin(await(LoginDialog.class), "buyer01");
        awaitText(panel.loginButton, "已登录淘宝");
    }

    /** Keyword, page, rank, price and sales of each row; checks the times on the way. */
    private static List<List<Object>> found(List<Vector> rows, long before) {
        List<List<Object>> found = new ArrayList<List<Object>>();
        for (Vector row : rows) {
            // Column 7 holds the delist time and column 8 the query time, both boxed Longs.
            long delist = (Long) row.get(7);
            long query = (Long) row.get(8);
            // Passing 0 as before drops the lower bound for tests that do not record a start time.
            assertTrue(query >= before && query <= System.currentTimeMillis());
            assertTrue(delist > query && delist <= query + WEEK);
            found.add(Arrays.asList(row.get(0), row.get(3), row.get(4), row.get(5), row.get(6)));
        }
        return found;
    }

    private static List<Object> row(Object... values) {
        return Arrays.asList(values);
    }

    @Test
    public void taobaoFindsTheShopOnEachPageOfEachKeywordSkippingAds() throws Exception {
        long before = System.currentTimeMillis();
        // A synchronized Vector, because the listener appends on whatever thread changes the
        // model.
        List<Boolean> changedOnEdt = new Vector<Boolean>();
        TableModelListener listener = e -> changedOnEdt.add(EventQueue.isDispatchThread());
        panel.resultTable.getModel().addTableModelListener(listener);
        List<Vector> rows = search(panel, "淘宝", "综合", "连衣裙\nT恤\n\n羽绒服", "小美女装", 1, 2);
        panel.resultTable.getModel().removeTableModelListener(listener);
        // At least one change per expected row, all on the event thread, so the worker must hand
        // its updates to Swing.
        assertTrue(changedOnEdt.size() >= 6 && !changedOnEdt.contains(false));
        // Rows run keyword by keyword, then page by page, then by rank within the page, e.g. 连衣裙
        // page 2 ranks 6 and 22.
        assertEquals(Arrays.asList(row("连衣裙", 1, 2, 49.9, 7104), row("连衣裙", 1, 30, 259.0, 16234),
                row("连衣裙", 2, 6, 49.9, 3643), row("连衣裙", 2, 22, 99.0, 12800),
                row("T恤", 1, 3, 88.0, 6525), row("T恤", 1, 15, 99.0, 10500)), found(rows, before));
        assertEquals("https://item.taobao.com/item.htm?id=520000237570", rows.get(1).get(9));

        // The matched item's ID, taken from row 1's link, is used as the shop criterion and
        // narrows the result to that one item.
        rows = search(panel, "淘宝", "综合", "连衣裙", "520000237570", 1, 2);
        assertEquals(Arrays.asList(row("连衣裙", 1, 30, 259.0, 16234)), found(rows, before));

        // A keyword containing % still matches, finding one row on page 1.
        rows = search(panel, "淘宝", "综合", "100%纯棉", "小美女装", 1, 1);
        assertEquals(Arrays.asList(row("100%纯棉", 1, 1, 99.0, 10500)), found(rows, before));
    }

    @Test
    public void tmallRanksBySalesAndReadsTenThousands() throws Exception {
        List<Vector> rows = search(panel, "天猫", "销量", "连衣裙", "小美女装", 1, 2);
        // 天猫 sales come back as round figures, 16000 and 12000, where 淘宝 gives 16234 and 12800 for
        // the same prices.
        assertEquals(Arrays.asList(row("连衣裙", 1, 1, 259.0, 16000), row("连衣裙", 1, 2, 99.0, 12000),
                row("连衣裙", 1, 18, 49.9, 7104), row("连衣裙", 1, 45, 49.9, 3643)), found(rows, 0));
        assertEquals("修身宽松连衣裙2026", rows.get(0).get(1));
        // 天猫 rows link to detail.tmall.com instead of item.taobao.com.
        assertEquals("https://detail.tmall.com/item.htm?id=520000237570", rows.get(0).get(9));
    }

    @Test
    public void wirelessByDefaultAndBySales() throws Exception {
        assertEquals(Arrays.asList(row("连衣裙", 1, 2, 49.9, 7104), row("连衣裙", 2, 10, 259.0, 16234),
                row("连衣裙", 3, 10, 49.9, 3643), row("连衣裙", 4, 6, 99.0, 12800)),
                found(search(panel, "无线", "默认", "连衣裙", "小美女装", 1, 4), 0));
        assertEquals(Arrays.asList(row("连衣裙", 1, 1, 259.0, 16234), row("连衣裙", 1, 2, 99.0, 12800),
                row("连衣裙", 1, 18, 49.9, 7104)),
                found(search(panel, "无线", "销量", "连衣裙", "小美女装", 1, 1), 0));
        assertEquals(Arrays.asList(row("100%纯棉", 1, 1, 99.0, 10500)),
                found(search(panel, "无线", "默认", "100%纯棉", "小美女装", 1, 1), 0));
    }

    @Test
    public void delistTimeIsTheNextCycleOrTheQueryTimeWhenUnknown() throws Exception {
        List<Vector> rows = search(panel, "无线", "默认", "衬衫", "小美女装", 1, 1);
        assertEquals(2, rows.size());
        // Only the first row gets found's full time checks; the second has no known delist time.
        found(rows.subList(0, 1), 0);
        long delist = (Long) rows.get(1).get(7);
        long query = (Long) rows.get(1).get(8);
        // The unknown delist time falls back to the query time, allowing under 5 s between the two
        // stamps.
        assertTrue(delist >= query && delist - query < 5000);
    }

    @Test
    public void stopEndsTheRunAfterThePageInProgress() throws Exception {
        // Pages 1 to 100 for two keywords keep the worker busy long enough to stop it.
        Thread worker = startSearch(panel, "淘宝", "综合", "连衣裙\nT恤", "小美女装", 1, 100);
        awaitText(panel.searchButton, "停止查询");
        // The button reads 停止查询 only while a run is going, and releasing it then asks the worker
        // to stop.
        click(panel.searchButton);
        worker.join(10000);
        assertFalse(worker.isAlive());
        // An empty task flushes the queued event-thread updates before the labels are read.
        onEdt(() -> { });
        assertEquals("开始查询", panel.searchButton.getText());
        assertEquals("就绪", panel.statusLabel.getText());
        // Rows found before the stop may remain, but all must belong to the first keyword, 连衣裙.
        for (Vector row : rows(panel)) {
            assertEquals("连衣裙", row.get(0));
        }
    }
}
