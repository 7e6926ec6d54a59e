/*
 * Defines one constant, _all, equal to 0, which InnerBrLookup names.
 */
package com.evnelia.icrm;

public class BR {
  public static final int _all = 0;
}
