package com.lorsadex.frame;

import static com.lorsadex.frame.Screen.*;
import static org.junit.Assert.*;

import com.toolbox.common.LoginDialog;
import com.toolbox.common.Utils;

import javax.swing.JEditorPane;

import org.junit.Test;

public class LoginTest {

    @Test
    public void loginInTheDialogThatOpensAtStartUnlocksTaobao() throws Exception {
        startStandIn();
        RankSearchPanel[] panel = new RankSearchPanel[1];
        onEdt(() -> panel[0] = new RankSearchPanel());
        LoginDialog dialog = await(LoginDialog.class);
        assertTrue(search(panel[0], "淘宝", "综合", "连衣裙", "小美女装", 1, 1).isEmpty());

        submitLogin(dialog, "");
        JEditorPane page = find(dialog, JEditorPane.class);
        // Polls up to 100 times, 100 ms apart, for the page answering the empty name.
        for (int i = 0; i < 100 && !text(page).contains("请输入账户名"); i++) {
            Thread.sleep(100);
        }
        assertTrue(text(page).contains("请输入账户名"));
        assertTrue(dialog.isShowing());
        assertNull(dialog.cookie);
        assertEquals("登录淘宝", panel[0].loginButton.getText());

        submitLogin(dialog, "买家01");
        awaitText(panel[0].loginButton, "已登录淘宝");
        assertFalse(dialog.isShowing());
        // splitCookie reads the lgc pair back out of the joined "name=value; name=value" value.
        assertEquals("%E4%B9%B0%E5%AE%B601", Utils.splitCookie(dialog.cookie).get("lgc"));
        assertEquals(2, search(panel[0], "淘宝", "综合", "连衣裙", "小美女装", 1, 1).size());
    }

    /**
     * Document text without markup, so the check matches only what the page shows.
     */
    private static String text(JEditorPane page) throws Exception {
        return page.getDocument().getText(0, page.getDocument().getLength());
    }
}
