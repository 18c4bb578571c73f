/*
 * Carries one provider instruction entry: its order, title, text and optional image, set by the
 * constructor as public fields.
 */
package co.quadano.sdk.RoomDataBase.Model;

public class InFlightInstructionsModel {
    public int order;
    public String provider;
    public String instructions;
    public String title;
    /**
     * Boxed Boolean, so null is possible alongside true and false.
     */
    public Boolean imageRequired;
    public String imageUrl;

    public InFlightInstructionsModel(int order, String provider, String instructions, String title, Boolean imageRequired, String imageUrl) {
        this.order = order;
        this.provider = provider;
        this.instructions = instructions;
        this.title = title;
        this.imageRequired = imageRequired;
        this.imageUrl = imageUrl;

    }
}
