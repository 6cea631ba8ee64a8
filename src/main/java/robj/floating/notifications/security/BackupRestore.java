/*
 * Keeps a copy of the install date in a marker file on external storage, encrypted through Crypto,
 * so it can be read back later. writeDateMarker builds the file once from Global.getInstallDate
 * and never overwrites it. readDateMarker decrypts and parses the file into a Calendar.
 * dateMarkerExists reports whether the file is there. Security.isExpired uses both readers,
 * because readDateMarker alone cannot tell a missing marker from a marker holding the current
 * date.
 */
package robj.floating.notifications.security;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import robj.floating.notifications.Global;

public class BackupRestore {

    public static void writeDateMarker(Context con) {
        boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = true;
        } else {
            mExternalStorageAvailable = false;
        }

        // Nothing is written unless the storage state is exactly MEDIA_MOUNTED; a read-only mount
        // also skips the write.
        if (mExternalStorageAvailable) {
            Calendar calendar = Global.getInstallDate();
            // The date is joined as day, month, year with Global.SEPARATOR_SEMICOLON between them.
            // Calendar.MONTH is zero-based, so March is stored as 2. If encryption fails, encrypt
            // returns null, and the append below writes the text null.
            String dateSTamp = Crypto.encrypt(calendar.get(Calendar.DAY_OF_MONTH) + Global.SEPARATOR_SEMICOLON + calendar.get(Calendar.MONTH) + Global.SEPARATOR_SEMICOLON + calendar.get(Calendar.YEAR), con);

            try {
                File root = new File(Environment.getExternalStorageDirectory(), "floating_notifications");

                if (!root.exists()) {
                    root.mkdirs();
                }

                File gpxfile = new File(root, "DONOTDELETE");
                FileWriter writer;

                // The file is only created when it is absent, so the first recorded date is kept
                // across later calls.
                if (!gpxfile.exists()) {
                    writer = new FileWriter(gpxfile);
                    writer.append(dateSTamp + "");
                    writer.flush();
                    writer.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to the current time whenever the marker is missing, unreadable or malformed,
     * because dateMarker starts as Calendar.getInstance() and is only changed after a full parse.
     */
    public static Calendar readDateMarker(Context con) {
        Calendar dateMarker = Calendar.getInstance();

        try {
            final String state = Environment.getExternalStorageState();
            boolean mExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);

            if (mExternalStorageAvailable)
                try {
                    File root = new File(Environment.getExternalStorageDirectory(), "floating_notifications");

                    if (root.exists()) {
                        File gpxfile = new File(root.getAbsolutePath() + "/DONOTDELETE");

                        if (gpxfile.exists()) {
                            BufferedReader br = new BufferedReader(new FileReader(gpxfile));
                            String encryptedDate = br.readLine();
                            br.close();

                            // readLine gives null for an empty file, and decrypt gives null on
                            // failure; the NullPointerException that follows is caught below,
                            // leaving the fallback date.
                            encryptedDate = encryptedDate.trim();
                            String decryptedDate = Crypto.decrypt(encryptedDate, con);

                            String[] splittedDate = decryptedDate.split(Global.SEPARATOR_SEMICOLON);
                            int[] splittedDateInt = new int[3];

                            // The text must split into at least three numeric fields. Fewer fields
                            // or a non-number throws, and the outer catch prints the trace.
                            splittedDateInt[0] = Integer.parseInt(splittedDate[0]);
                            splittedDateInt[1] = Integer.parseInt(splittedDate[1]);
                            splittedDateInt[2] = Integer.parseInt(splittedDate[2]);

                            // Calendar.set takes year, month, day, the reverse of the stored
                            // order. The month stays zero-based, and the time of day stays at the
                            // current time.
                            dateMarker.set(splittedDateInt[2], splittedDateInt[1], splittedDateInt[0]);
                        }
                    }
                } catch (IOException | NullPointerException e) {
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateMarker;
    }

    /**
     * Returns true only when storage is mounted and both the directory and the marker file exist;
     * every other path returns false.
     */
    public static boolean dateMarkerExists(Context con) {
        try {
            final String state = Environment.getExternalStorageState();
            boolean mExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);

            if (mExternalStorageAvailable)
                try {
                    File root = new File(Environment.getExternalStorageDirectory(), "floating_notifications");

                    if (root.exists()) {
                        File gpxfile = new File(root.getAbsolutePath() + "/DONOTDELETE");

                        if (gpxfile.exists()) {
                            return true;
                        } else
                            return false;
                    } else
                        return false;
                } catch (NullPointerException e) {
                    return false;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
