/*
 * Holds integer ids for the binding names handler and model, with _all at zero.
 */
package com.talnemex.beekztv;

public class BR {
  public static final int _all = 0;
  public static final int handler = 1;
  public static final int model = 2;
}
