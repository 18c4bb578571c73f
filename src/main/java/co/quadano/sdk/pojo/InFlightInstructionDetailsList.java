/*
 * Wraps a list of instruction entries. The list is null until setInstructions is called, and the
 * getter returns the stored list itself, so changes through it are shared.
 */
package co.quadano.sdk.pojo;

import java.util.ArrayList;

public class InFlightInstructionDetailsList {



    public ArrayList<InFlightInstructionDetails> getInstructions() {
        return instructions;
    }

    public void setInstructions(ArrayList<InFlightInstructionDetails> instructions) {
        this.instructions = instructions;
    }

    private ArrayList<InFlightInstructionDetails> instructions;

}
