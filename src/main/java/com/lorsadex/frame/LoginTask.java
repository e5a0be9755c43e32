/*
 * A TimerTask that gets the login dialog, centers it and reads its cookie field. If the cookie
 * string contains an lgc entry, it copies every cookie into the search service's shared
 * WebConversation, marks the service logged in and relabels the panel's login button. Without a
 * cookie, or without lgc, nothing changes.
 */
package com.lorsadex.frame;

import com.bygf.swing.dialog.DialogUtils;
import com.lorsadex.data.TaobaoSearchService;
import com.toolbox.common.LoginDialog;
import com.toolbox.common.Utils;

import java.util.Map;
import java.util.TimerTask;

final class LoginTask extends TimerTask {

    private RankSearchPanel owner;

    LoginTask(RankSearchPanel instance) {
        owner = instance;
    }

    @Override
    public final void run() {
        TaobaoSearchService session = TaobaoSearchService.getInstance();
        LoginDialog loginDialog = LoginDialog.getInstance(null, true, "https://login.taobao.com/member/login.jhtml?style=mini");
        DialogUtils.CenterDialog(loginDialog);
        String cookie = loginDialog.cookie;
        if (cookie != null) {
            Map<String, String> cookies = Utils.splitCookie(cookie);
            //要判断lgc是否为空
            if (!cookies.containsKey("lgc")) {

                return;
            }
            // Cookies are put one by one under their own names into the instance from getInstance,
            // so only searches through that instance carry them.
            for (String key : cookies.keySet()) {
                session.getWebConversation().putCookie(key, cookies.get(key));
            }
            //设置为已登录
            session.setLoggedIn(true);
            owner.loginButton.setText("已登录淘宝");
        }
    }

}
