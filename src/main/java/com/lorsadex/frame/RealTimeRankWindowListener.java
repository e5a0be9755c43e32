/*
 * Passes the window-closed event to the frame's formWindowClosed, which drops the frame's single
 * shared instance so that the next getInstance builds a new one.
 */
package com.lorsadex.frame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class RealTimeRankWindowListener extends WindowAdapter {

    private RealTimeRankQueryFrame frame;

    RealTimeRankWindowListener(RealTimeRankQueryFrame instance) {
        frame = instance;
    }

    @Override
    public final void windowClosed(WindowEvent evt) {
        frame.formWindowClosed(evt);

    }

}
