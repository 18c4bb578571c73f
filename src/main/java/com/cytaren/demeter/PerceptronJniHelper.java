package com.cytaren.demeter;

import com.sollevel.util.Log;

/*
 * This is a JNI helper class for the perceptron native methods
 */
public class PerceptronJniHelper {

    /**
     * SUCCESS is 1 and FAILURE is left at the int default of 0; both are mutable statics.
     */
    public static int SUCCESS = 1;
    public static int FAILURE;

    private static PerceptronJniHelper mInstance = null;
    /**
     * Set once by the static loader; while it is false every call below reports failure.
     */
    private static boolean mIsLibraryLoaded;
    private static String TAG = "OM.PerceptronJniHelper";

    static {
        try {
            System.loadLibrary("Perceptron");
            mIsLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Unable to load Perceptron library");
            mIsLibraryLoaded = false;
        }
    }

    public static boolean isLibraryLoaded() {
        return mIsLibraryLoaded;
    }

    /**
     * Double-checked creation under the class lock; the field is not volatile.
     */
    public static PerceptronJniHelper getInstance() {
        if (mInstance == null) {
            synchronized (PerceptronJniHelper.class) {
                if (mInstance == null) {
                    mInstance = new PerceptronJniHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * this function call helps to checks whether this perceptron  is trained or untrained
     * @param mIsPerceptronTrained status of the perceptron
     * @return success  if the status is successfully copied
     * @return failure if the library is not loaded already , status is not copied
     */
    public int isPerceptronTrained(PerceptronResponse mIsPerceptronTrained) {
        int funcStatus = SUCCESS;

        // The native result sets the response; SUCCESS here only means the status was copied.
        if (mIsLibraryLoaded) {
            mIsPerceptronTrained.isPerceptronTrained = isTrained(0) != 0;
        } else {
            Log.e(TAG, "library load error");
            // The response object is left untouched on failure.
            funcStatus = FAILURE;
        }

        return funcStatus;
    }

    public int trainData(PerceptronParams perceptronParams) {
        int funcStatus = SUCCESS;

        if (mIsLibraryLoaded) {
            train(perceptronParams);
        } else {
            Log.e(TAG, "library load error");
            funcStatus = FAILURE;
        }

        return funcStatus;
    }

    /*
     * this function call returns the predicted output values
     */
    public double[] predictOutput(PerceptronParams perceptronParams) {

        // Without the library the caller gets a zeroed array of length 2; with it, the array
        // length is whatever native code returns.
        double[] predictedValues = new double[2];
        if (mIsLibraryLoaded) {
            predictedValues = predict(perceptronParams);
        } else {
            Log.e(TAG, "library load error");
        }
        return predictedValues;
    }

    // These are native methods
    public native int isTrained(int dummyValue);

    public native int train(PerceptronParams params);

    public native double[] predict(PerceptronParams params);

}
