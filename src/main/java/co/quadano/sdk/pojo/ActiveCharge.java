package co.quadano.sdk.pojo;

import java.io.Serializable;

/**
 * The charge of a bought plan.
 */
public class ActiveCharge implements Serializable {
}
