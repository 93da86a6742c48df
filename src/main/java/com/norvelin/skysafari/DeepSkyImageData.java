/*
 * Plain holder pairing a sky object with its texture, placement and pixel size.
 */
package com.norvelin.skysafari;

public class DeepSkyImageData {
    SkyObjectID object;
    TextureData texture;
    double scale;
    double positionAngle;
    double ra;
    double dec;
    int width;
    int height;
}
