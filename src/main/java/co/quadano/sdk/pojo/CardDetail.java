package co.quadano.sdk.pojo;

import java.io.Serializable;

/**
 * The card a session or charge was paid with.
 */
public class CardDetail implements Serializable {
}
