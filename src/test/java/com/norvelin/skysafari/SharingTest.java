package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.net.Uri;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Sharing (X): shared files go out as content URIs of the app's provider, which serves them from
 * the cache folder. (Sharing a saved setting, X2, is tested with the saved settings.)
 */
public class SharingTest extends AppTest {
    private static final String AUTHORITY = "com.norvelin.skysafari7pro.provider";

    /**
     * Android creates the manifest's content providers when the process starts; Robolectric leaves
     * that to the test. No request reaches the orbital elements' real host.
     */
    @Before
    public void startProcess() throws java.io.IOException {
        DownloadsTest.elementsOnDisk();
        Robolectric.setupContentProvider(CachedFileProvider.class, AUTHORITY);
    }

    @Test
    public void providerServesOnlyFilesDirectlyInTheCacheAndOnlyForReading() throws Exception {
        startApp();
        ContentResolver resolver = activity.getContentResolver();
        Files.write(new File(activity.getCacheDir(), "Messier.skylist").toPath(), "M1".getBytes(StandardCharsets.UTF_8));
        Uri list = Uri.parse("content://" + AUTHORITY + "/Messier.skylist");
        assertEquals("M1", HelpTest.read(resolver.openInputStream(list)));
        assertThrows(IOException.class, () -> {
            try (OutputStream out = resolver.openOutputStream(list)) {
                out.write('x');
            }
        });
        assertEquals("M1", HelpTest.read(resolver.openInputStream(list)));

        Files.write(new File(activity.getFilesDir(), "private.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        new File(activity.getCacheDir(), "sub").mkdirs();
        Files.write(new File(activity.getCacheDir(), "sub/Messier.skylist").toPath(), "M1".getBytes(StandardCharsets.UTF_8));
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.parse("content://" + AUTHORITY + "/..%2Ffiles%2Fprivate.txt")));
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.parse("content://" + AUTHORITY + "/sub/Messier.skylist")));
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.parse("content://" + AUTHORITY + "/missing.skylist")));
    }
}
