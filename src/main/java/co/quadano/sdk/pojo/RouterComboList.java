/*
 * Declares no fields or methods, so instances carry no data.
 */
package co.quadano.sdk.pojo;

public class RouterComboList {
}
