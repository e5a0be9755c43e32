package com.lorsadex.frame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Calls the owner's stopSearch on mouse release.
 */
final class StopButtonMouseListener extends MouseAdapter {

    private RankSearchPanel owner;

    StopButtonMouseListener(RankSearchPanel instance) {
        owner = instance;
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        owner.stopSearch(e);
    }

}
