/*
 * Forwards each resize of the component it is attached to, the wrapper panel in the frame, to
 * wrapperPanelComponentResized, which sizes the table panel to fit inside it.
 */
package com.lorsadex.frame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class WrapperPanelResizeListener extends ComponentAdapter {

    private RealTimeRankQueryFrame frame;

    WrapperPanelResizeListener(RealTimeRankQueryFrame instance) {
        frame = instance;
    }

    @Override
    public final void componentResized(ComponentEvent evt) {
        frame.wrapperPanelComponentResized(evt);
    }

}
