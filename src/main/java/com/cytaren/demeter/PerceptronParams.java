package com.cytaren.demeter;

import com.cytaren.proguard.NonObfuscateable;

import java.util.ArrayList;

/**
 * This Class used for storing training data
 */
public class PerceptronParams implements NonObfuscateable {

    /**
     * Public and replaceable through add, so native code and callers may see different list
     * instances over time.
     */
    public ArrayList<TrainingData> trainingDataArrayList = new ArrayList<TrainingData>();

    public ArrayList<TrainingData> getTrainingDataArrayList() {
        return trainingDataArrayList;
    }

    /*
    * this function call replaces the training data list
    */
    public void add(ArrayList<TrainingData> perceptronParams) {
        // Replaces the list instead of appending to it, and keeps a reference to the caller's list
        // rather than a copy.
        trainingDataArrayList = perceptronParams;
    }

    /*
    * This Class used for storing the input data for training
    */
    public static class TrainingData implements NonObfuscateable {

        public ArrayList<Double> mInputArray = new ArrayList<Double>();
        public ArrayList<Double> mOutputArray = new ArrayList<Double>();

        public TrainingData(ArrayList<Double> inputArray, ArrayList<Double> outputArray) {
            // Stores the caller's lists by reference, replacing the empty defaults.
            this.mInputArray = inputArray;
            this.mOutputArray = outputArray;
        }
    }
}
