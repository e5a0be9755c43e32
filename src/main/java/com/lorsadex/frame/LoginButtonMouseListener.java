/*
 * Forwards each mouse release, with its event, to the panel it was built with. Presses and clicks
 * reach only MouseAdapter's empty methods.
 */
package com.lorsadex.frame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Calls the owner's loginTaobao on mouse release.
 */
final class LoginButtonMouseListener extends MouseAdapter {

    private RankSearchPanel owner;

    LoginButtonMouseListener(RankSearchPanel instance) {
        owner = instance;
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        owner.loginTaobao(e);
    }

}
