/*
 * Wraps reads and writes in the app's private files directory. Strings are stored as UTF-8,
 * objects as Gson JSON built on the string methods, and bitmaps through BitmapFactory and
 * Bitmap.compress. Write failures are logged and swallowed, and failed reads come back as null, so
 * callers test for null instead of catching exceptions.
 */
package com.velnotra.saltlakecomiccon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Files in the app's files dir. JSON goes through Gson, so maps come back with Double numbers, as
 * the network data does. Reads give null when the file is missing.
 */
public class FileUtil
{
    public static String readStringFileFromDisk(String fileName, Context context)
    {
        byte[] bytes = readBytesFromFile(fileName, context);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    public static void writeStringToDisk(String fileName, Context context, String string)
    {
        // MODE_PRIVATE replaces any existing file with that name. try-with-resources closes the
        // stream even when the write fails.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(string.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("FileUtil", "Could not write " + fileName, e);
        }
    }

    public static void deleteFile(String fileName, Context context)
    {
        // Context.deleteFile reports a missing file only through its return value, which is
        // ignored here.
        context.deleteFile(fileName);
    }

    public static void writeJsonObjectToDisk(String fileName, Context context, Object object)
    {
        writeStringToDisk(fileName, context, new Gson().toJson(object));
    }

    public static Object readJsonObjectFromDisk(String fileName, Context context, Type type)
    {
        String json = readStringFileFromDisk(fileName, context);
        if (json == null) return null;
        try {
            // The Type lets Gson rebuild generic collections, for example a TypeToken of a List.
            // An empty file also gives null, because Gson returns null for empty input.
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            Log.e("FileUtil", "Could not read " + fileName, e);
            return null;
        }
    }

    /**
     * Takes a full path; null when the file is missing.
     */
    public static Bitmap readBitmapFromDisk(String path)
    {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * PNG, so a bitmap read back is the same as the one written.
     */
    public static void writeBitmapToDisk(String fileName, Context context, Bitmap bitmap)
    {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // The quality argument is ignored for PNG. compress writes into the stream while it is
            // still open.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("FileUtil", "Could not write " + fileName, e);
        }
    }

    public static byte[] readBytesFromFile(String fileName, Context context)
    {
        // A missing file throws FileNotFoundException, which is an IOException, so it lands in the
        // catch and gives null like any other read error.
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Reads in 8 KB chunks until read returns -1, so the whole file ends up in memory.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
