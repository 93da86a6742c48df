/*
 * Holds one telescope field: size, offset, name, RGB colour and a rotation in radians with its
 * coordinate frame.
 */
package com.norvelin.skysafari;

public class TelescopeField {
    public TelescopeField() {
    }

    public float width = 0.0f;
    public float height = 0.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;

    public String name = "";
    public float colorRed = 0.0f;
    public float colorGreen = 0.0f;
    public float colorBlue = 0.0f;
    public double rotationRads = 0.0;
    enum FieldRotationCoords {
        kDefaultCoords,
        kEquatorialCoords,
        kHorizonCoords
    };
    /**
     * Stored as an enum ordinal, default 0, so reordering the enum changes what stored values
     * mean.
     */
    public int rotationCoords = TelescopeField.FieldRotationCoords.kDefaultCoords.ordinal();
}
