package com.meldanex.lago.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a String that fits in SharedPreferences (Java serialisation
 * encoded as Base64) and back.
 */
public class ObjectSerializer {

    private ObjectSerializer() {
    }

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(obj);
        } finally {
            out.close();
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Any malformed input (bad Base64, a broken stream, an unknown class) is reported as an
     * IOException.
     */
    public static Object deserialize(String str) throws IOException {
        byte[] data;
        try {
            data = Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a serialized object", e);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Unknown serialized class", e);
        } finally {
            in.close();
        }
    }
}
