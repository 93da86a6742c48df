/*
 * Serializable record of an observing list's name, file name and object count; toString shows the
 * name.
 */
package com.norvelin.skysafari;

import java.io.Serializable;

public class ObservingListInfo implements Serializable {
    String name;
    String filename;
    int numObjects;

    @Override
    public String toString() {
        return name;
    }

    private static final long serialVersionUID = 4874644841804990052L;
}
