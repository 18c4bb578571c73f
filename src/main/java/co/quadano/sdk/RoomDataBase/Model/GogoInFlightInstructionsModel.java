/*
 * Carries one provider instruction entry: its order and step numbers, title, text and optional
 * image URL, all set once by the constructor and exposed as public mutable fields.
 */
package co.quadano.sdk.RoomDataBase.Model;

public class GogoInFlightInstructionsModel {
    public int order;
    public String provider;
    public String instructions;
    public String title;
    /**
     * Boxed Boolean, so it may hold null as well as true and false.
     */
    public Boolean imageRequired;
    public String imageUrl;
    public int step;

    public GogoInFlightInstructionsModel(int order, String provider, String instructions, String title, Boolean imageRequired, String imageUrl, int step) {
        this.order = order;
        this.provider = provider;
        this.instructions = instructions;
        this.title = title;
        this.imageRequired = imageRequired;
        this.imageUrl = imageUrl;
        this.step = step;
    }
}
