package com.sollevel.data;

import java.util.ArrayList;

/**
 * This class will represent each parameter that are part of the Link Quality
 * parameters
 */
public class Param {

	/**
	 * Enum representing the different parameter types supported.
	 */
	public static enum QosParamType {
		/**
		 * NONE is only a placeholder type and is not a measurable parameter.
		 */
		NONE, // used for initialization purpose to avoid setting values to null.
		LATENCY, PACKETLOSS, UPLOAD, DOWNLOAD
	};


	/**
	 * List of Grades that will be available for each parameter.
	 */
	private ArrayList<Grade> mGradeList = new ArrayList<Grade>();

	/**
	 * Type of this parameter.
	 */
	private QosParamType mType;

	/**
	 * Weight that this will be having in the overall scheme.
	 */
	private float mWeight;


	/**
	 * Constructor that will initialize the different numeric parameters
	 * associated with instantiating a Param object.
	 *
	 * @param type   Type of the object e.g., Latency, packetloss, download or upload
	 * @param weight Weight that we wish to used for this kind of parameter
	 */
	Param(QosParamType type, float weight) {
		mType = type;
		mWeight = weight;
	}

	/**
	 * Get the list of Grade objects.
	 *
	 * @return array list of grades
	 */
	public ArrayList<Grade> getGradeList() {
		// Returns the internal list itself, so grades are added by mutating it directly.
		return mGradeList;
	}


	/**
	 * Returns the type of this parameter e.g., Latency, packetloss, download or upload.
	 *
	 * @return type
	 */
	public QosParamType getType() {
		return mType;
	}


	/**
	 * Returns the weight of this parameter.
	 *
	 * @return weight
	 */
	public float getWeight() {
		return mWeight;
	}


}
