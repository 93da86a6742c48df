/*
 * Pairs a File with its size and modification time; compareTo orders instances by modification
 * time, so a sort puts the oldest first.
 */
package com.norvelin.skysafari;

import java.io.File;

// a file with its size, ordered by modification time
class FileData implements Comparable<FileData> {
    long fileModificationTime;
    File file;
    long fileSize;

    public FileData() {
    }

    @Override
    public int compareTo(FileData fileData) {
        // Explicit comparisons avoid the overflow that subtracting two long times could cause;
        // equal times return 0.
        if (this.fileModificationTime > fileData.fileModificationTime) return 1;
        else if (this.fileModificationTime == fileData.fileModificationTime) return 0;
        else return -1;
    }
}
