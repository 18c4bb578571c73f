package co.quadano.sdk.pojo;

/**
 * A row of the settings list: a header, a plain item or a switch item.
 */
public interface ListItem {
}
