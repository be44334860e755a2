// Stand-in for Tencent MMKV, whose storage engine is native code that a JVM can't load: the members
// the app calls. Each store (the default one, or one per ID) is a map of strings, ints, booleans
// and string sets, written to a file under the root directory (files/mmkv) after each change and
// read back when the store is first opened, so values survive a restart.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static final Map<String, MMKV> stores = new HashMap<>();
    private static String rootDir;

    private final File file;
    private final HashMap<String, Object> values;

    /** Sets the root directory to the app's files/mmkv and returns it. */
    public static String initialize(Context context) {
        synchronized (stores) {
            rootDir = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
            stores.clear();
            return rootDir;
        }
    }

    /** Null until initialize has run. */
    public static String getRootDir() {
        return rootDir;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public static MMKV mmkvWithID(String mmapID) {
        synchronized (stores) {
            if (rootDir == null) throw new IllegalStateException("MMKV.initialize() must be called first");
            MMKV store = stores.get(mmapID);
            if (store == null) {
                store = new MMKV(new File(rootDir, mmapID));
                stores.put(mmapID, store);
            }
            return store;
        }
    }

    @SuppressWarnings("unchecked")
    private MMKV(File file) {
        this.file = file;
        HashMap<String, Object> read = new HashMap<>();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                read = (HashMap<String, Object>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                // An unreadable file starts the store empty, as a new one.
            }
        }
        values = read;
    }

    public synchronized String decodeString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** The stored set as a HashSet, or the default when the key holds none. */
    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        return decodeStringSet(key, defaultValue, HashSet.class);
    }

    /** The stored set as a new instance of cls, or the default when the key holds none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized Set<String> decodeStringSet(String key, Set<String> defaultValue, Class<? extends Set> cls) {
        Object value = values.get(key);
        if (!(value instanceof Set)) return defaultValue;
        try {
            Set<String> set = cls.getDeclaredConstructor().newInstance();
            set.addAll((Set<String>) value);
            return set;
        } catch (ReflectiveOperationException e) {
            return defaultValue;
        }
    }

    public synchronized int decodeInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** A null value removes the key. */
    public boolean encode(String key, String value) {
        return put(key, value);
    }

    /** A null value removes the key. */
    public boolean encode(String key, Set<String> value) {
        return put(key, value == null ? null : new HashSet<>(value));
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public synchronized void removeValueForKey(String key) {
        if (values.remove(key) != null) save();
    }

    public synchronized void clearAll() {
        values.clear();
        save();
    }

    private synchronized boolean put(String key, Object value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
        return save();
    }

    /** Writes a temporary file and renames it over the store's file, so a failed write loses nothing. */
    private boolean save() {
        File parent = file.getParentFile();
        File temp = new File(parent, file.getName() + ".tmp");
        if (!parent.isDirectory() && !parent.mkdirs()) return false;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(values);
        } catch (IOException e) {
            return false;
        }
        return temp.renameTo(file);
    }
}
