/*
 * Offers static logging in which each d or e call writes to logcat only when isEnable is set. Each
 * call also appends the message and CRLF to a private app file and adds it to the Crashlytics log.
 * Init must run before any other method, because they all use the context and Crashlytics instance
 * it captures. Log reads the file back and DeleteLog removes it; Email uses both to mail the
 * collected log.
 */
package com.draratro.aquacontroller.Controller.DataHelper;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DebugLogger {
    //Simple service class, we can send Bug reports to a custom log local or on crashlytics server.

    public static String TAG = "My";
    /**
     * Gates only logcat output; file and Crashlytics logging happen regardless.
     */
    private static boolean isEnable = false;
    /**
     * Makes Init idempotent: only the first call captures the context and clears the file.
     */
    private static boolean isInit = false;

    private static FirebaseCrashlytics _crashlytics;
    private static Context _context;

    public static String FileNameLog = "Log.txt";

    public static void Init(Context context){
        if (isInit)
            return;

        _crashlytics = FirebaseCrashlytics.getInstance();

        isInit = true;
        _context = context;
        try {
            // Opening without MODE_APPEND creates or truncates the file, so logging after Init
            // starts from an empty log.
            context.openFileOutput(FileNameLog, Context.MODE_PRIVATE).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void d(String message)
    {
        if (isEnable)
            Log.d(TAG, message);

        AppendLog(message);
        _crashlytics.log(message);
    }

    /**
     * Writes with Log.d, the same level as d; the one-argument overloads use TAG.
     */
    public static void e(String message)
    {
        if (isEnable)
            Log.d(TAG, message);

        AppendLog(message);
        _crashlytics.log(message);
    }

    /**
     * The tag affects only logcat; the file and Crashlytics receive the bare message.
     */
    public static void d(String tag, String message)
    {
        if (isEnable)
            Log.d(tag, message);

        AppendLog(message);
        _crashlytics.log(message);
    }

    public static void e(String tag, String message)
    {
        if (isEnable)
            Log.d(tag, message);

        AppendLog(message);
        _crashlytics.log(message);
    }

    /**
     * Opens, writes and closes the file for each message, so every entry is on disk at once.
     * Returns false on I/O failure, and the callers here ignore that value.
     */
    private static boolean AppendLog(String message){
        // Load's readLine strips this CRLF and puts "\n" back in its place.
        String line = message + "\r\n";

        FileOutputStream outputStream;
        try {
            outputStream = _context.openFileOutput(FileNameLog, Context.MODE_APPEND);
            outputStream.write(line.getBytes());
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the whole file with lines joined by "\n", or "" for an empty file. Returns null when
     * the file is missing, as after DeleteLog, because openFileInput then throws
     * FileNotFoundException.
     */
    private static String Load() {
        StringBuffer dataBuffer = new StringBuffer();
        try {
            FileInputStream fIn = _context.openFileInput(FileNameLog);
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);

            // readLine drops line terminators, so each entry gets its line break back.
            String readString = buffreader.readLine();
            while (readString != null) {
                dataBuffer.append(readString).append("\n");
                readString = buffreader.readLine();
            }
            isr.close();
            return dataBuffer.toString();
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void CustomEvent(String name, String value){
    }

    public static void SendNonFatal(Throwable throwable){
    }

    /**
     * A later AppendLog recreates the file, since openFileOutput creates a missing file.
     */
    public static void DeleteLog(){
        _context.deleteFile(FileNameLog);
    }

    public static String Log(){
        return Load();
    }
}
