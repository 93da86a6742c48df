/*
 * Stands in for the native engine (libskychart) under Robolectric: the settings storage behind
 * CSettings. A handle names a settings object or one of its entries. An object holds entries in
 * order, each a key with either a text value or a nested object; several entries may share a key,
 * and index picks among them. Values are kept as text, so what addValue or setValue stores,
 * getValue gives back, and an absent value gives the default passed in. Files are written and read
 * in this stand-in's own plain text form (one entry a line, nested objects between "{" and "}");
 * a file in any other form reads as unreadable (0).
 */
package com.norvelin.skysafari;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CSettings.class, isInAndroidSdk = false)
public class ShadowCSettings {

    /** An object has entries; an entry has a key and either a value or an object. */
    private static final class Setting {
        String key;
        String value;
        List<Setting> entries;
        long handle;

        Setting(String key, String value, List<Setting> entries) {
            this.key = key;
            this.value = value;
            this.entries = entries;
        }
    }

    private static final Object lock = new Object();
    private static final Map<Long, Setting> handles = new HashMap<>();
    private static long lastHandle;

    private static long register(Setting s) {
        if (s.handle == 0) {
            s.handle = ++lastHandle;
            handles.put(s.handle, s);
        }
        return s.handle;
    }

    private static Setting object(long handle) {
        Setting s = handles.get(handle);
        return (s != null && s.entries != null) ? s : null;
    }

    private static Setting find(long handle, String path, int index, boolean wantObject) {
        Setting o = object(handle);
        if (o == null || path == null) return null;
        int n = 0;
        for (Setting e : o.entries) {
            if (path.equals(e.key) && (e.entries != null) == wantObject && n++ == index) return e;
        }
        return null;
    }

    private static void add(long handle, String path, String value) {
        synchronized (lock) {
            Setting o = object(handle);
            if (o != null && path != null && value != null) o.entries.add(new Setting(path, value, null));
        }
    }

    private static String text(long handle, String path, int index) {
        synchronized (lock) {
            Setting e = find(handle, path, index, false);
            return e == null ? null : e.value;
        }
    }

    private static void unregister(Setting s) {
        if (s.handle != 0) handles.remove(s.handle);
        s.handle = 0;
        if (s.entries != null) for (Setting e : s.entries) unregister(e);
    }

    @Implementation
    protected static long createCSettings(String currentSettings, String templateSettings) {
        synchronized (lock) {
            Setting o = new Setting(null, null, new ArrayList<Setting>());
            // The callers pass a key and its value (e.g. the version pair), or two empty strings.
            if (currentSettings != null && currentSettings.length() > 0) {
                o.entries.add(new Setting(currentSettings, templateSettings == null ? "" : templateSettings, null));
            }
            return register(o);
        }
    }

    @Implementation
    protected static void addValue(long handle, String path, int value) { add(handle, path, Integer.toString(value)); }

    @Implementation
    protected static void addValue(long handle, String path, long value) { add(handle, path, Long.toString(value)); }

    @Implementation
    protected static void addValue(long handle, String path, double value) { add(handle, path, Double.toString(value)); }

    @Implementation
    protected static void addValue(long handle, String path, float value) { add(handle, path, Float.toString(value)); }

    @Implementation
    protected static void addValue(long handle, String path, boolean value) { add(handle, path, value ? "1" : "0"); }

    @Implementation
    protected static void addValue(long handle, String path, String value) { add(handle, path, value); }

    @Implementation
    protected static void addObject(long handle, String path, long value) {
        synchronized (lock) {
            Setting o = object(handle);
            Setting child = object(value);
            if (o != null && child != null && child != o && path != null) {
                child.key = path;
                o.entries.add(child);
            }
        }
    }

    @Implementation
    protected static int getValue(long handle, String path, int index, int defaultValue) {
        Double d = number(text(handle, path, index));
        return d == null ? defaultValue : (int) d.doubleValue();
    }

    @Implementation
    protected static long getValue(long handle, String path, int index, long defaultValue) {
        String s = text(handle, path, index);
        if (s != null) {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                // not a whole number: read as a decimal number below
            }
        }
        Double d = number(s);
        return d == null ? defaultValue : (long) d.doubleValue();
    }

    @Implementation
    protected static double getValue(long handle, String path, int index, double defaultValue) {
        Double d = number(text(handle, path, index));
        return d == null ? defaultValue : d;
    }

    @Implementation
    protected static float getValue(long handle, String path, int index, float defaultValue) {
        Double d = number(text(handle, path, index));
        return d == null ? defaultValue : d.floatValue();
    }

    @Implementation
    protected static boolean getValue(long handle, String path, int index, boolean defaultValue) {
        Double d = number(text(handle, path, index));
        return d == null ? defaultValue : d != 0;
    }

    @Implementation
    protected static String getValue(long handle, String path, int index, String defaultValue) {
        String s = text(handle, path, index);
        return s == null ? defaultValue : s;
    }

    @Implementation
    protected static String getValue(long handle, String path, int index) {
        return text(handle, path, index);
    }

    /** Numbers, and the words true and false, as a number; null when the text is neither. */
    private static Double number(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.equalsIgnoreCase("true")) return 1.0;
        if (s.equalsIgnoreCase("false")) return 0.0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Implementation
    protected static long getObject(long handle, String path, int index) {
        synchronized (lock) {
            Setting e = find(handle, path, index, true);
            return e == null ? 0 : register(e);
        }
    }

    @Implementation
    protected static int countObjects(long handle, String path) {
        synchronized (lock) {
            Setting o = object(handle);
            int n = 0;
            if (o != null) {
                for (Setting e : o.entries) {
                    if (e.key != null && e.key.equals(path) && e.entries != null) n++;
                }
            }
            return n;
        }
    }

    /** The entry at path (value or object), as a handle for getValue(handle), setValue and setObject. */
    @Implementation
    protected static long getSetting(long handle, String path) {
        synchronized (lock) {
            Setting o = object(handle);
            if (o != null) {
                for (Setting e : o.entries) {
                    if (e.key != null && e.key.equals(path)) return register(e);
                }
            }
            return 0;
        }
    }

    @Implementation
    protected static String getValue(long handle) {
        synchronized (lock) {
            Setting s = handles.get(handle);
            return s == null ? null : s.value;
        }
    }

    @Implementation
    protected static void setValue(long handle, String value) {
        synchronized (lock) {
            Setting s = handles.get(handle);
            if (s != null && value != null) {
                if (s.entries != null) {
                    for (Setting e : s.entries) unregister(e);
                }
                s.entries = null;
                s.value = value;
            }
        }
    }

    /** Makes the entry currentSettings hold the entries of the object templateSettings. */
    @Implementation
    protected static void setObject(long currentSettings, long templateSettings) {
        synchronized (lock) {
            Setting s = handles.get(currentSettings);
            Setting o = object(templateSettings);
            if (s != null && o != null && s != o) {
                if (s.entries != null) {
                    for (Setting e : s.entries) unregister(e);
                }
                s.value = null;
                s.entries = new ArrayList<>(o.entries);
            }
        }
    }

    @Implementation
    protected static void destroyCSettings(long handle) {
        synchronized (lock) {
            Setting s = handles.get(handle);
            if (s != null) unregister(s);
        }
    }

    @Implementation
    protected static void writeCSettingsToPath(long handle, String path, int format) {
        StringBuilder out = new StringBuilder();
        synchronized (lock) {
            Setting o = object(handle);
            if (o == null || path == null) return;
            write(o, "", out);
        }
        File file = new File(path);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(out.toString());
        } catch (IOException e) {
            file.delete();
        }
    }

    private static void write(Setting o, String indent, StringBuilder out) {
        for (Setting e : o.entries) {
            out.append(indent).append(escape(e.key)).append('\t');
            if (e.entries != null) {
                out.append("{\n");
                write(e, indent + "  ", out);
                out.append(indent).append("}\n");
            } else {
                out.append('=').append(escape(e.value)).append('\n');
            }
        }
    }

    @Implementation
    protected static long readCSettingsFromPath(String path) {
        if (path == null || !new File(path).isFile()) return 0;
        Setting root = new Setting(null, null, new ArrayList<Setting>());
        List<Setting> stack = new ArrayList<>();
        stack.add(root);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                int start = 0;
                while (start < line.length() && line.charAt(start) == ' ') start++;
                line = line.substring(start);
                if (line.isEmpty()) continue;
                Setting top = stack.get(stack.size() - 1);
                if (line.equals("}")) {
                    if (stack.size() == 1) return 0;
                    stack.remove(stack.size() - 1);
                    continue;
                }
                int tab = line.indexOf('\t');
                if (tab < 0) return 0;
                String key = unescape(line.substring(0, tab));
                String rest = line.substring(tab + 1);
                if (rest.equals("{")) {
                    Setting child = new Setting(key, null, new ArrayList<Setting>());
                    top.entries.add(child);
                    stack.add(child);
                } else if (rest.startsWith("=")) {
                    top.entries.add(new Setting(key, unescape(rest.substring(1)), null));
                } else {
                    return 0;
                }
            }
        } catch (IOException e) {
            return 0;
        }
        if (stack.size() != 1) return 0;
        synchronized (lock) {
            return register(root);
        }
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
