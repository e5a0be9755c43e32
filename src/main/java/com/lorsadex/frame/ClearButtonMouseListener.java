/*
 * Passes each mouse-release event on its component straight to the owning RankSearchPanel's
 * clearTable method.
 */
package com.lorsadex.frame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ClearButtonMouseListener extends MouseAdapter {

    private RankSearchPanel owner;

    ClearButtonMouseListener(RankSearchPanel instance) {
        owner = instance;
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        owner.clearTable(e);
    }

}
