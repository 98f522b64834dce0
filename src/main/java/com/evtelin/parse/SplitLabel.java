/*
 * Builds a four-corner label from one specification string. Split on '!', the pieces fill
 * top-left, top-right, bottom-left and bottom-right in order; otherwise top-left gets the text
 * before the first '&'.
 */
package com.evtelin.parse;

import com.evtelin.tools.NoticeBase;

public class SplitLabel extends NoticeBase {

  public SplitLabel(String specification) {
    // A null or empty specification leaves every corner field untouched.
    if (specification!=null && specification.length()>0) {
      topLeftText     = " ";
      topRightText    = " ";
      bottomLeftText  = " ";
      bottomRightText = " ";
      // A '!' at index 0 does not count, so "!x" takes the other branch. "A!B!C" gives A, B and C,
      // with bottom-right left as a blank.
      if (specification.indexOf('!')>0) {
        String[] parts = specification.split("!");
        if (parts!=null) {
          if (parts.length>=1)
            topLeftText = parts[0];
          if (parts.length>=2)
            topRightText = parts[1];
          if (parts.length>=3)
            bottomLeftText = parts[2];
          if (parts.length>=4)
            bottomRightText = parts[3];
        }
      }
      else {
        int idx = specification.indexOf('&');
        topLeftText = idx >= 0 ? specification.substring(0,idx) : specification;
      }
    }
  }
  
  public String getTitle() {
    return null;
  }
  
  public String getRequestUrl() {
    return null;
  }
  
}
