/*
 * Wraps one string passed to the constructor and returns it unchanged, with no setter.
 */
package co.quadano.sdk.pojo;

public class PostPaidCheckData {

    private String checkData;

    public PostPaidCheckData(String checkData) {
        this.checkData = checkData;
    }

    public String getCheckData() {
        return checkData;
    }


}
