/*
 * Mails the debug log both in the message body and as an attached copy. Send first writes the log
 * into the given folder, then builds an ACTION_SEND intent with recipient, subject, text and, if
 * the copy exists, the attachment. A mailto ACTION_SENDTO selector limits the chooser to email
 * apps. The private log is deleted once the chooser is started or fails.
 */
package com.draratro.aquacontroller.Controller.DataHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileWriter;

/**
* Helps to send emails with the debug log as message text and attachment
*/
public class Email {

    private static FileWriter writer;

    public static void Send(Activity activity, String subject, String email, String messageToSend, String fileFolderLoc){
        File temp = createFileWithContent(activity, fileFolderLoc);
        sendIntentToGmailApp(temp, activity, subject, email, messageToSend);
    }


    private static void sendIntentToGmailApp(File tempFile, Activity ctxt, String subject, String emailDeveloper, String messageToSend) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        // Ten blank lines separate the caller's text from the log; if Log returns null, the
        // literal text "null" is appended.
        messageToSend = messageToSend + "\n\n\n\n\n\n\n\n\n\n" + DebugLogger.Log();

        Intent emailIntentAttach = new Intent(android.content.Intent.ACTION_SEND);
        emailIntentAttach.putExtra(Intent.EXTRA_EMAIL, new String[] { emailDeveloper });
        emailIntentAttach.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntentAttach.putExtra(Intent.EXTRA_TEXT, messageToSend );

        // Without a copied file, only the text is sent.
        if (tempFile != null) {
            emailIntentAttach.putExtra(Intent.EXTRA_TEXT, messageToSend);
            // The authority is the package name plus ".fileprovider", so a FileProvider with that
            // authority covering the folder has to be declared, or getUriForFile throws.
            emailIntentAttach.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctxt, ctxt.getPackageName() + ".fileprovider", tempFile));
            emailIntentAttach.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Apps are matched by the mailto selector, while the extras and attachment still travel
        // with ACTION_SEND.
        emailIntentAttach.setSelector(emailIntent);

        try {
            ctxt.startActivity(Intent.createChooser(emailIntentAttach, subject));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ctxt, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }finally{
            // Runs even when no mail app was found, and before any mail is actually sent; the copy
            // in the folder remains.
            DebugLogger.DeleteLog();
        }
    }

    private static File createFileWithContent(Context ctxt, String dir) {
        File tempFile = null;
        // Overwrites any earlier copy with the same name; on any failure it shows a toast and
        // returns null.
        try (FileWriter tempFileWriter = new FileWriter(dir + "/" + DebugLogger.FileNameLog)) {
            String messageToStore = DebugLogger.Log();
            tempFileWriter.write(messageToStore);
            tempFile = new File(dir + "/" + DebugLogger.FileNameLog);
            Toast.makeText(ctxt, "Temporarily saved contents in " + tempFile.getPath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(ctxt, "Unable create temp file. Check logcat for stackTrace", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return tempFile;
    }


    /**
     * Only shows a toast; nothing is sent.
     */
    public static void SendError(Context context) {
        Toast.makeText(context, "You must give permission !!!", Toast.LENGTH_SHORT).show();
    }
}
