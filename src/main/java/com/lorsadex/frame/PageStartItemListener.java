/*
 * Passes every item event, selection and deselection alike, unchanged to the panel given at
 * construction, which decides what to do with it.
 */
package com.lorsadex.frame;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item changes to the owner's onPageStartChanged.
 */
final class PageStartItemListener implements ItemListener {

    private RankSearchPanel owner;

    PageStartItemListener(RankSearchPanel instance) {
        owner = instance;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        owner.onPageStartChanged(e);
    }
}
