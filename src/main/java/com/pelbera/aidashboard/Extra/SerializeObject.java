package com.pelbera.aidashboard.Extra;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Stores Serializable objects as text: Java serialization, then Base64. The text is kept in
 * named files in the app's internal files folder (getFilesDir()).
 */
public class SerializeObject {

    /**
     * Returns the Base64 text of the object, or "" when it is not Serializable.
     */
    public static String objectToString(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the object held in the text, or null when the text does not hold one.
     */
    public static Object stringToObject(String encoded) {
        try {
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void WriteSettings(Context context, String data, String fileName) {
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(data.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list stored in the file, or an empty list when the file is missing or holds no list.
     */
    public static <T> ArrayList<T> readList(Context context, String fileName) {
        String data = ReadSettings(context, fileName);
        if (!data.isEmpty()) {
            Object object = stringToObject(data);
            if (object instanceof ArrayList) {
                return (ArrayList<T>) object;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns the file's text, or "" when the file is missing or unreadable.
     */
    public static String ReadSettings(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
