/*
 * Shows a white splash screen: a logo image above a red bold italic caption, centred vertically.
 * The constructor stores the caption and an optional logo path, and only then calls buildLayout.
 * getOuterPanel and getInnerPanel each create their panel on the first call and return the same
 * panel after that.
 */
package com.evtelin.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SplashPanel extends JPanel {

  String     text = "";
  private JLabel     iconLabel = null;
  private JLabel     textLabel = null;
  private JPanel     innerPanel = null;
  private JPanel     outerPanel = null;
  /**
   * Default classpath resource for the logo. A non-null constructor argument replaces it.
   */
  private String     logoPath = "/resources/logoscreen.gif";
  
  // Constructors ------------------------------------------------------------------

  public SplashPanel(String text, String logoPath) {
    this.text = text;
    // The path has to be set before buildLayout runs, because the icon is loaded while the layout
    // is built.
    if (logoPath!=null)
      this.logoPath = logoPath;
    buildLayout();
  }


  //-------------------------------------------------------------------------------
  // Member Methods for Layout

  private void buildLayout () {
    this.setLayout (new BorderLayout());
    this.setSize(545, 360);
    this.setBackground(Color.white);
    this.add(getOuterPanel(), BorderLayout.CENTER);
  }

  
  //-------------------------------------------------------------------------------
  // Getters that lazily initialize the Components
  // ------ getInnerPanel --------------------

  private JPanel getInnerPanel() {
    if(innerPanel == null) {
      textLabel = new JLabel();
      textLabel.setText(text);
      textLabel.setForeground(Color.red);
      // Centre alignment on both labels keeps them on the panel's horizontal centre line inside
      // the vertical box.
      textLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
      textLabel.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
      textLabel.setFont(new java.awt.Font("Verdana", Font.BOLD | Font.ITALIC, 12));
      iconLabel = new JLabel();
      iconLabel.setText("");
      iconLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
      // The logo must name a resource that getResource can find from this class; a leading '/', as
      // in the default, means the root of the classpath.
      iconLabel.setIcon(new ImageIcon(getClass().getResource(logoPath)));
      innerPanel = new JPanel();
      // At this point getInnerPanel returns the innerPanel already assigned, so the BoxLayout
      // targets that same panel and there is no recursion.
      innerPanel.setLayout(new BoxLayout(getInnerPanel(), BoxLayout.Y_AXIS));
      innerPanel.setBackground(Color.white);
      // Glue above and below splits spare height evenly, which centres the icon and caption
      // vertically.
      innerPanel.add(Box.createVerticalGlue());
      innerPanel.add(iconLabel, null);
      innerPanel.add(textLabel, null);
      innerPanel.add(Box.createVerticalGlue());

    }
    return innerPanel;
  }
// ------ getOuterPanel --------------------
  private JPanel getOuterPanel() {
    if(outerPanel == null) {
      outerPanel = new JPanel();
      outerPanel.setLayout(new BorderLayout());
      outerPanel.setBackground(Color.white);
      outerPanel.add(getInnerPanel(), BorderLayout.CENTER);
    }
    return outerPanel;
  }
}
