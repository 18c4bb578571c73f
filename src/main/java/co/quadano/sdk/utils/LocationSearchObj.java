/*
 * Declares one boolean query, isMelreRen, that implementing classes must answer.
 */
package co.quadano.sdk.utils;

public interface LocationSearchObj {
  public boolean isMelreRen();
}
