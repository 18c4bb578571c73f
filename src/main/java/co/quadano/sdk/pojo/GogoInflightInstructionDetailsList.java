/*
 * Wraps one ArrayList of GogoInFlightInstructionDetails. The field starts null, so
 * getGogoinstructions returns null until setGogoinstructions is called, and the getter hands back
 * the stored list itself.
 */
package co.quadano.sdk.pojo;

import java.util.ArrayList;

public class GogoInflightInstructionDetailsList {
    private ArrayList<GogoInFlightInstructionDetails> gogoinstructions;

    public ArrayList<GogoInFlightInstructionDetails> getGogoinstructions() {
        return gogoinstructions;
    }

    public void setGogoinstructions(ArrayList<GogoInFlightInstructionDetails> gogoinstructions) {
        this.gogoinstructions = gogoinstructions;
    }


}
