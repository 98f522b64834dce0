/*
 * Holds a DOM document with title, subtitle and footer strings, a modified flag, a children Vector
 * and a count.
 */
package com.evtelin.display;

import java.util.Vector;

import org.w3c.dom.Document;

public class ReportDocument
{
  /** le document. */
  private Document document = null;

  /** titre. */
  private String title = "";

  /** sous-titre. */
  private String subtitle = "";

  /** footer. */
  private String footer = "";

  // flags d'etat
  boolean modified = false;

  /**
   * Raw Vector, so elements come back as Object and need a cast when read.
   */
  Vector children = new Vector();

  int count = 1;
}
