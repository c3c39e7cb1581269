/*
 * Integer ids for data-binding variables, which the mapper's reverse lookup turns back into names.
 */
package com.talnemex.smartphone;

public class BR {
  public static final int _all = 0;

  public static final int handler = 1;

  public static final int model = 2;
}
