/*
 * Describes one instruction entry: order, provider, title, text, an optional image and a step
 * number. Everything is set once through the constructor and read through getters.
 */
package co.quadano.sdk.pojo;

public class InFlightInstructionDetails {
    public int getOrder() {
        return order;
    }

    private int order;

    public String getProvider() {
        return provider;
    }

    private String provider;

    public String getInstructions() {
        return instructions;
    }

    private String instructions;

    public String getTitle() {
        return title;
    }

    private String title;

    public Boolean getImageRequired() {
        return imageRequired;
    }

    /**
     * Boxed Boolean, so it is null when the constructor is given null, and unboxing it then
     * throws.
     */
    private Boolean imageRequired;

    public String getImageUrl() {
        return imageUrl;
    }

    private String imageUrl;

    public int getStep() {
        return step;
    }

    private int step;

    public String getId() {
        return id;
    }

    private String id;

    /**
     * Arguments map one-to-one onto fields in the listed order. Because order and step are both
     * ints and five parameters are Strings, swapped arguments compile without error.
     */
    public InFlightInstructionDetails(int order, String provider, String instructions, String title, Boolean imageRequired, String imageUrl, int step, String id) {
        this.order = order;
        this.provider = provider;
        this.instructions = instructions;
        this.title = title;
        this.imageRequired = imageRequired;
        this.imageUrl = imageUrl;
        this.step = step;
        this.id = id;
    }

}
