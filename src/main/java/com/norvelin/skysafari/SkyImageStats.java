/*
 * Field-only holder for pixel statistics: extremes, sums, mean, deviation, histogram, and their
 * positions.
 */
package com.norvelin.skysafari;

public class SkyImageStats {
	int nPixels;
	float fMin;
	float fMax;
	float fSum;
	float fSum2;
	float fMean;
	float fStdDev;
	int[] nHistogram;
	float fMode;
	float fMedian;
	int iMinCol, iMinRow, iMaxCol, iMaxRow;
}
