/*
 * Forwards each resize of the component it is attached to, the table panel in the frame, to
 * tablePanelComponentResized, which stretches the RankSearchPanel to match.
 */
package com.lorsadex.frame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class TablePanelResizeListener extends ComponentAdapter {

    private RealTimeRankQueryFrame frame;

    TablePanelResizeListener(RealTimeRankQueryFrame instance) {
        frame = instance;
    }

    @Override
    public final void componentResized(ComponentEvent evt) {
        frame.tablePanelComponentResized(evt);
    }
}
