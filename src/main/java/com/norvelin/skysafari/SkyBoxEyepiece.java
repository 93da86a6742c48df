/*
 * Holds an eyepiece's focal length and apparent field of view.
 */
package com.norvelin.skysafari;

public class SkyBoxEyepiece {
    float focalLength;
    float apparentFoV;
}
