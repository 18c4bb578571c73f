/*
 * Holds the Mode enum with two values, Single and Multiple.
 */
package co.quadano.sdk.ui.fragments;

public class Attributes {

    public enum Mode {
        Single,
        Multiple
    }
}
