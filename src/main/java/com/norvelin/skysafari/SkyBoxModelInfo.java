/*
 * Plain holder for one scope model's name, optics code (0 to 3), aperture, focal length and two
 * eyepiece slots that start out null.
 */
package com.norvelin.skysafari;

public class SkyBoxModelInfo
{
  String model;
  
  int optics;
  public static int UNKNOWN_OPTICS = 0;
  public static int REFRACTOR_OPTICS = 1;
  public static int REFLECTOR_OPTICS = 2;
  public static int CASSEGRAIN_OPTICS = 3;

  float aperture;
  float focalLength;
  SkyBoxEyepiece eyepieces[];

  public SkyBoxModelInfo()
  {
    eyepieces = new SkyBoxEyepiece[2];
  }
}
