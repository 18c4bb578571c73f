/*
 * Holds one instruction step, with its order and step numbers, provider, title, text, an image URL
 * and a flag for whether an image is required, all set together by the constructor. The fields are
 * public and there are no setters, so any change is made by assigning a field directly.
 */
package co.quadano.sdk.pojo;

public class GogoInFlightInstructionDetails {
    public int order;

    public Boolean imageRequired;

    public String title;

    public String imageUrl;

    public String instructions;

    public String provider;

    public int step;


    public int getOrder() {
        return order;
    }

    public String getProvider() {
        return provider;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getImageRequired() {
        return imageRequired;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStep() {
        return step;
    }

    /**
     * The parameter order differs from the field order: provider comes second and step comes last.
     */
    public GogoInFlightInstructionDetails(int order, String provider, String instructions, String title, Boolean imageRequired, String imageUrl, int step) {
        this.order = order;
        this.provider = provider;
        this.instructions = instructions;
        this.title = title;
        this.imageRequired = imageRequired;
        this.imageUrl = imageUrl;
        this.step = step;
    }
}
