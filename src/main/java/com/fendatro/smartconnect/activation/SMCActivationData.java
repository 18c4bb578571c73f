/*
 * Empty abstract base type that groups activation inputs such as SMCOpenId.
 */
package com.fendatro.smartconnect.activation;

public abstract class SMCActivationData {
}
