/*
 * Passes every item event, whether a selection or a deselection, to the owning RankSearchPanel's
 * updateSortOptions method.
 */
package com.lorsadex.frame;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SearchTypeItemListener implements ItemListener {

    private RankSearchPanel owner;

    SearchTypeItemListener(RankSearchPanel instance) {
        owner = instance;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        owner.updateSortOptions(e);
    }
}
