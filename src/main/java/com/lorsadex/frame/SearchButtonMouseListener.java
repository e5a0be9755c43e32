/*
 * Passes each mouse-release event on its component straight to the owning RankSearchPanel's
 * toggleSearch method.
 */
package com.lorsadex.frame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SearchButtonMouseListener extends MouseAdapter {

    private RankSearchPanel owner;

    SearchButtonMouseListener(RankSearchPanel instance) {
        owner = instance;
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        owner.toggleSearch(e);
    }

}
