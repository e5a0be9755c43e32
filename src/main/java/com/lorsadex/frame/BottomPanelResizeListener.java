package com.lorsadex.frame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Refits the table panel whenever the wrapper panel is resized.
 */
final class BottomPanelResizeListener extends ComponentAdapter {

    private RealTimeRankQueryFrame frame;

    BottomPanelResizeListener(RealTimeRankQueryFrame instance) {
        frame = instance;
    }

    @Override
    public final void componentResized(ComponentEvent evt) {
        frame.bottomPanelComponentResized(evt);
    }

}
