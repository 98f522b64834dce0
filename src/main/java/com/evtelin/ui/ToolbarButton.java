/*
 * A toolbar button fixed at 24 by 24 pixels. It uses the configured toolbar background when one is
 * set, shows no rollover effect and never takes keyboard focus.
 */
package com.evtelin.ui;

import com.evtelin.tools.AConfiguration;

import java.awt.Dimension;

import javax.swing.JButton;

public class ToolbarButton extends JButton {
  public ToolbarButton() {
    if (AConfiguration.tbBackgroundColor != null)
    setBackground(AConfiguration.tbBackgroundColor);
    this.setRolloverEnabled(false);
    this.setPreferredSize(new Dimension(24,24));
    this.setMaximumSize(new Dimension(24,24));
  }

  public boolean isFocusTraversable() {
    return false;
  }

  public boolean isFocusable() {
    return false;
  }
}
