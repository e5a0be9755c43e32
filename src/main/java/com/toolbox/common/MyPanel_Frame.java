package com.toolbox.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wrapper panel of an undecorated frame: the title stands in its top 28 px strip, with a close
 * control at the strip's right end that disposes the frame.
 */
public class MyPanel_Frame extends JPanel {

    private JLabel titleLabel = new JLabel();
    private MyButtonLabel closeButton = new MyButtonLabel();

    public MyPanel_Frame(final JFrame frame, String title) {
        titleLabel.setText(title);
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 14));
        titleLabel.setForeground(Color.WHITE);
        closeButton.setText("×");
        closeButton.setFont(new Font("微软雅黑", Font.BOLD, 18));
        closeButton.setForeground(Color.WHITE);
        closeButton.setHorizontalAlignment(JLabel.CENTER);
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                frame.dispose();
            }
        });
        add(titleLabel);
        add(closeButton);
    }

    @Override
    public void doLayout() {
        super.doLayout();
        titleLabel.setBounds(10, 0, getWidth() - 48, 28);
        closeButton.setBounds(getWidth() - 32, 0, 28, 28);
    }
}
