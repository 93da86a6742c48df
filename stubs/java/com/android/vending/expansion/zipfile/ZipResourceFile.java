/*
 * Stand-in for the APK Expansion Zip Library's ZipResourceFile (not served here): reads an
 * expansion (obb) zip with java.util.zip. Entries are listed and streamed by ZipFile; a file
 * descriptor is handed out only for an entry stored uncompressed, pointing at its data inside the
 * zip, whose position is read from the zip's central directory and local file header.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    public static class ZipEntryRO {
        /** The entry's full path inside the zip. */
        public final String mFileName;

        ZipEntryRO(String fileName) {
            mFileName = fileName;
        }
    }

    private static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;
    private static final int CENTRAL_HEADER_SIGNATURE = 0x02014b50;
    private static final int END_OF_CENTRAL_DIR_SIGNATURE = 0x06054b50;
    private static final int END_OF_CENTRAL_DIR_SIZE = 22;
    private static final int LOCAL_HEADER_SIZE = 30;
    private static final int CENTRAL_HEADER_SIZE = 46;

    private final File file;
    private final ZipFile zipFile;
    /** Entry name to the position of its local file header; read on first use. */
    private Map<String, Long> localHeaderOffsets;

    public ZipResourceFile(String zipPath) throws IOException {
        file = new File(zipPath);
        zipFile = new ZipFile(file);
    }

    /** Files directly inside dirPath (with or without a trailing '/'; "" is the top level). */
    public ZipEntryRO[] getEntriesAt(String dirPath) {
        String dir = dirPath.endsWith("/") ? dirPath.substring(0, dirPath.length() - 1) : dirPath;
        ArrayList<ZipEntryRO> found = new ArrayList<ZipEntryRO>();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry.isDirectory()) {
                continue;
            }
            String name = entry.getName();
            int slash = name.lastIndexOf('/');
            String parent = (slash < 0) ? "" : name.substring(0, slash);
            if (parent.equals(dir)) {
                found.add(new ZipEntryRO(name));
            }
        }
        return found.toArray(new ZipEntryRO[0]);
    }

    /** The entry's uncompressed bytes, or null if there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        return (entry == null) ? null : zipFile.getInputStream(entry);
    }

    /** A descriptor for the entry's bytes within the zip, or null if absent or stored compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntry entry = zipFile.getEntry(assetPath);
        if (entry == null || entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        try {
            long dataOffset = dataOffset(entry.getName());
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, dataOffset, entry.getSize());
        } catch (IOException e) {
            return null;
        }
    }

    /** Position of the entry's data: its local header, then the header's name and extra field. */
    private long dataOffset(String name) throws IOException {
        Long headerOffset = localHeaderOffsets().get(name);
        if (headerOffset == null) {
            throw new ZipException("no central directory record for " + name);
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            ByteBuffer header = read(raf, headerOffset, LOCAL_HEADER_SIZE);
            if (header.getInt(0) != LOCAL_HEADER_SIGNATURE) {
                throw new ZipException("bad local header for " + name);
            }
            int nameLength = header.getShort(26) & 0xFFFF;
            int extraLength = header.getShort(28) & 0xFFFF;
            return headerOffset + LOCAL_HEADER_SIZE + nameLength + extraLength;
        }
    }

    private synchronized Map<String, Long> localHeaderOffsets() throws IOException {
        if (localHeaderOffsets != null) {
            return localHeaderOffsets;
        }
        Map<String, Long> offsets = new HashMap<String, Long>();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // The end-of-central-directory record ends the file, after a comment of up to 64 KiB.
            long length = raf.length();
            int tailLength = (int) Math.min(length, END_OF_CENTRAL_DIR_SIZE + 0xFFFF);
            ByteBuffer tail = read(raf, length - tailLength, tailLength);
            int end = -1;
            for (int i = tailLength - END_OF_CENTRAL_DIR_SIZE; i >= 0; i--) {
                if (tail.getInt(i) == END_OF_CENTRAL_DIR_SIGNATURE) {
                    end = i;
                    break;
                }
            }
            if (end < 0) {
                throw new ZipException("no end of central directory in " + file);
            }
            int directorySize = tail.getInt(end + 12);
            long directoryOffset = tail.getInt(end + 16) & 0xFFFFFFFFL;
            ByteBuffer directory = read(raf, directoryOffset, directorySize);
            int pos = 0;
            while (pos + CENTRAL_HEADER_SIZE <= directorySize && directory.getInt(pos) == CENTRAL_HEADER_SIGNATURE) {
                int nameLength = directory.getShort(pos + 28) & 0xFFFF;
                int extraLength = directory.getShort(pos + 30) & 0xFFFF;
                int commentLength = directory.getShort(pos + 32) & 0xFFFF;
                long headerOffset = directory.getInt(pos + 42) & 0xFFFFFFFFL;
                String name = new String(directory.array(), pos + CENTRAL_HEADER_SIZE, nameLength, StandardCharsets.UTF_8);
                offsets.put(name, headerOffset);
                pos += CENTRAL_HEADER_SIZE + nameLength + extraLength + commentLength;
            }
        }
        localHeaderOffsets = offsets;
        return offsets;
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
