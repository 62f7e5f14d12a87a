/*
 * Holds a person's weight and sex for the per mille calculation. It also defines the preference
 * file, keys, unit codes and defaults that PartyActivity uses when building it.
 */
package com.bradenia;

public class PersonParameters {

	private float weight;
	private int sex;
	
	public static final int SEX_FEMALE = 0;
	public static final int SEX_MALE = 1;
	
	/**
	 * The defaults equal SEX_FEMALE and WEIGHT_UNIT_KG, so an unset profile means a 75 kg female.
	 */
	public static final int DEFAULT_WEIGHT_VALUE = 75;
	public static final int DEFAULT_WEIGHT_UNIT = 0;
	public static final int DEFAULT_SEX = 0;
	
	public static final int WEIGHT_UNIT_KG = 0;
	public static final int WEIGHT_UNIT_LBS = 1;
	/**
	 * Exact pounds-to-kilograms factor. PartyActivity applies it, so the weight held here is in
	 * kilograms.
	 */
	public static final float LBS_TO_KG =  0.45359236f;
	
	public static final String PREFS_PERSON = "com.bradenia.PREFS_PERSON";
	public static final String KEY_WEIGHT_VALUE = "com.bradenia.KEY_WEIGHT_VALUE";
	public static final String KEY_WEIGHT_UNIT = "com.bradenia.KEY_WEIGHT_UNIT";
	public static final String KEY_SEX = "com.bradenia.KEY_SEX";

	
	public PersonParameters(float weight, int sex) {

		this.weight = weight;
		this.sex = sex;
	}
	
	public float getWeight() {
		return weight;
	}
	
	public int getSex() {
		return sex;
	}
}
