/*
 * Holds a texture reference and its width and height. Fields not passed to a constructor stay at
 * 0.
 */
package com.norvelin.skysafari;

public class TextureData {

    public int textureRef;
    public int width, height;

    TextureData() {}

    TextureData( int _textureRef) {
        textureRef = _textureRef;
    }

    TextureData( int _textureRef, int _width, int _height) {
        textureRef = _textureRef;
        width = _width;
        height = _height;
    }

}
