package com.ixsaren.persistency;

/**
 * The server's answer to a rating: the new average and the number of votes.
 */
public class RateResult {

	private float rateAverage;
	private int rateNumbers;

	public RateResult(float rateAverage, int rateNumbers) {
		this.rateAverage = rateAverage;
		this.rateNumbers = rateNumbers;
	}

	public float getRateAverage() {
		return rateAverage;
	}

	public int getRateNumbers() {
		return rateNumbers;
	}
}
