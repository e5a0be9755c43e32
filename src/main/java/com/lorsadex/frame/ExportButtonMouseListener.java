/*
 * Passes each mouse-release event on its component straight to the owning RankSearchPanel's
 * exportTable method.
 */
package com.lorsadex.frame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ExportButtonMouseListener extends MouseAdapter {

    private RankSearchPanel owner;

    ExportButtonMouseListener(RankSearchPanel instance) {
        owner = instance;
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        owner.exportTable(e);
    }
}
