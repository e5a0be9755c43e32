/*
 * Builds an undecorated window whose content pane holds a MyPanel_Frame wrapper, with a table
 * panel inside it at fixed offsets and a RankSearchPanel inside that. Sizes flow inward: a wrapper
 * resize sets the table panel's size, and a table panel resize sets the rank panel's size, each
 * through a listener class. getInstance keeps one frame, and closing the window clears it, so the
 * next call builds a fresh one.
 */
package com.lorsadex.frame;

import com.toolbox.common.MyPanel_Frame;
import com.toolbox.common.Utils;

import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class RealTimeRankQueryFrame extends JFrame {

    private static RealTimeRankQueryFrame instance;
    private RankSearchPanel rankPanel;

    /**
     * Creates new form RealTimeRankQueryFrame
     */
    public RealTimeRankQueryFrame() {
        initComponents();
        this.getContentPane().setBackground(Utils.panelBackGroundColor);
        Utils.setFrameIcon(this, "实时排名icon.png");
        rankPanel = new RankSearchPanel();
        // Starts at the table panel's initial 1196 by 570 from initComponents; later resizes of
        // the table panel keep the two matched.
        rankPanel.setBounds(0, 0, tablePanel.getWidth(), tablePanel.getHeight());
        tablePanel.add(rankPanel);
        this.wrapperPanel.setSize(1300, 768);
        // Setting the wrapper's size fires its resize listener, which in turn resizes the table
        // panel and the rank panel; 1300 by 768 gives a table panel of 1296 by 737.
        this.setSize(1300, 768);
    }

    public static RealTimeRankQueryFrame getInstance() {
        if (instance == null) {
            instance = new RealTimeRankQueryFrame();
        }
        return instance;
    }

    /**
     * Shows the window. Closing it from its title strip ends the program.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(() -> {
            RealTimeRankQueryFrame frame = getInstance();
            // Added only when the program starts through main, alongside the listener from
            // initComponents, so closing the window then also ends the JVM.
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent evt) {
                    System.exit(0);
                }
            });
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        wrapperPanel = new MyPanel_Frame(this, "实时排名查询");
        tablePanel = new JPanel();

        // With DO_NOTHING_ON_CLOSE, a close request from the window system neither hides nor
        // disposes the frame; windowClosed fires only after dispose() is called.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("实时排名查询");
        setUndecorated(true);
        addWindowListener(new RealTimeRankWindowListener(this));

        wrapperPanel.setOpaque(false);
        wrapperPanel.addComponentListener(new WrapperPanelResizeListener(this));
        // A null layout makes the wrapper keep the bounds set on the table panel below, which
        // afterwards only the resize listener changes.
        wrapperPanel.setLayout(null);

        tablePanel.setOpaque(false);
        tablePanel.addComponentListener(new TablePanelResizeListener(this));

        GroupLayout tablePanelLayout = new GroupLayout(tablePanel);
        tablePanel.setLayout(tablePanelLayout);
        tablePanelLayout.setHorizontalGroup(
                tablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 1196, Short.MAX_VALUE)
        );
        tablePanelLayout.setVerticalGroup(
                tablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );

        wrapperPanel.add(tablePanel);
        tablePanel.setBounds(2, 28, 1196, 570);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The content pane stretches the wrapper to fill the frame, with 1200 by 600 as its
        // preferred size for pack().
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(wrapperPanel, GroupLayout.DEFAULT_SIZE, 1200, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(wrapperPanel, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
        );

        pack();
    }

    final void tablePanelComponentResized(ComponentEvent evt) {
        // rankPanel is assigned in the constructor only after initComponents has added this
        // listener, so a resize event that arrives earlier is ignored.
        if (rankPanel != null) {
            rankPanel.setSize(tablePanel.getWidth(), tablePanel.getHeight());
            // updateUI reinstalls the panel's look-and-feel delegate, which revalidates and
            // repaints it with the new child size.
            tablePanel.updateUI();
        }
    }

    final void wrapperPanelComponentResized(ComponentEvent evt) {
        // Subtracts 4 from the width and 31 from the height, so a 1300 by 768 wrapper gives 1296
        // by 737.
        tablePanel.setSize(this.wrapperPanel.getWidth() - 4, this.wrapperPanel.getHeight() - 27 - 4);
    }

    final void formWindowClosed(WindowEvent evt) {
        instance = null;
    }

    private JPanel tablePanel;
    private JPanel wrapperPanel;
}
