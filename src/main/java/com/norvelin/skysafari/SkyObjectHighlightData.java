package com.norvelin.skysafari;

/**
 * Plain holder; the label starts empty and the scale at zero.
 */
public class SkyObjectHighlightData {
    // The text of the label to draw with the highlight.
    public String highlightLabel = new String();

    // The label's scale.
    public float scale = 0f;
}
