package com.cytefen.ds_quickemotes.client;

/**
 * Which of the two wheels is shown: the quick wheel or the full wheel.
 */
public enum WheelMode {

	/**
	 * QUICK comes from the quick key alone; FULL comes from the full key, or the quick key with
	 * the modifier.
	 */
	QUICK,

	FULL
}
