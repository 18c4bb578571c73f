/*
 * Pairs a title with a header string, exposed only through getters.
 */
package co.quadano.sdk.pojo;

public class LTEDropDown {
    private String title;
    private String header;

    public String getTitle() {
        return title;
    }

    public String getHeader() {
        return header;
    }

}
