/*
 * Combines package signatures, manifest meta-data and install-date checks into the booleans that
 * SecurityHandler and WindowStateChanged use to gate notification handling. hasInvalidSignature
 * compares the first signature of this package with that of a second package whose name is
 * decrypted at run time, and on a match defers to checkMetaData. isExpired only evaluates the date
 * marker and Global's time difference when hasInvalidSignature is false.
 */
package robj.floating.notifications.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.Calendar;

import robj.floating.notifications.Global;
import robj.floating.notifications.utils.PrefUtils;

public class Security {

    /**
     * Returns true only when both packages exist, their first signatures are equal, and
     * checkMetaData returns true. A missing package or any reflection error leaves false.
     */
    public static boolean hasInvalidSignature(Context con) {
        boolean ret = false;

        PackageInfo pInfo1;
        try {
            pInfo1 = con.getPackageManager().getPackageInfo(Global.PACKAGE_NAME, PackageManager.GET_SIGNATURES);
            PackageInfo pInfo;

            Class<?> pinfo = PackageInfo.class;
            // The PackageInfo field name is decrypted at run time and read through reflection, and
            // the same name is used for both packages.
            String fieldName = Crypto.decryptWithFixedKey("3hV48Khuo3HAzwUSZFxtmA==", con);

            Field field1;
            try {
                field1 = pinfo.getDeclaredField(fieldName);
                field1.setAccessible(true);
                // Only element 0 of each array is compared, using that element's equals.
                Object value1 = ((Object[]) field1.get(pInfo1))[0];

                String packageNme = Crypto.decryptWithFixedKey("rNtEMnQVYkjEZv6zheV+OrMlxZLn0fFDzBJbqbVVdd5phzEIrulKmhZ44gAeyEsX", con);
                pInfo = con.getPackageManager().getPackageInfo(packageNme, PackageManager.GET_SIGNATURES);

                Field field;

                field = pinfo.getDeclaredField(fieldName);
                field.setAccessible(true);

                Object value = ((Object[]) field.get(pInfo))[0];

                if (value1.equals(value)) {
                    ret = checkMetaData(con);
                } else {
                    ret = false;
                }

            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }

        } catch (PackageManager.NameNotFoundException e1) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns false outright when hasInvalidSignature is true. Otherwise it returns true if the
     * marker is missing, its day, month or year differs from now, or the time difference falls
     * outside 0 to MAX_TIME_DIFFERENCE.
     */
    public static boolean isExpired(Context con, Calendar now) {

        boolean result = false;
        Calendar dateMakerValue;

        if (!Security.hasInvalidSignature(con)) {
            dateMakerValue = BackupRestore.readDateMarker(con);

            // Existence is tested separately because readDateMarker returns the current time when
            // there is no file. For example, a marker of 5 March 2020 against a now of 5 March
            // 2021 differs in year, so the result is true.
            if (!(BackupRestore.dateMarkerExists(con) && now.get(Calendar.MONTH) == dateMakerValue.get(Calendar.MONTH) && now.get(Calendar.YEAR) == dateMakerValue.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_MONTH) == dateMakerValue.get(Calendar.DAY_OF_MONTH))) {
                result = true;
            } else {
                long milliseconds = Global.getTimeDifference(con, now);
                // A negative difference, a time before the reference, counts the same as one that
                // is too large.
                if (milliseconds > Global.MAX_TIME_DIFFERENCE || milliseconds < 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Returns true only when the second package's meta-data is present and newKey or oldKey equals
     * one of two constants; in that case it also stores false under a preference whose name is
     * decrypted. When there is no meta-data bundle, it stores true instead. All other paths return
     * false.
     */
    public static boolean checkMetaData(Context con) {
        try {
            boolean isDevKey = true;

            ApplicationInfo ai = con.getPackageManager().getApplicationInfo(Crypto.decryptWithFixedKey("rNtEMnQVYkjEZv6zheV+OrMlxZLn0fFDzBJbqbVVdd5phzEIrulKmhZ44gAeyEsX", con), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;

            if (aBundle != null) {

                String version = aBundle.getString("newKey");
                String oldVersion = aBundle.getString("oldKey");

                // Both getString calls are dereferenced, so both meta-data entries must be present
                // for the comparison to complete.
                if (version.equals("c4t8n954y089cty54980kxgy4xmgy98y4598xngy") || oldVersion.equals("c4t8n954y089cty54980kxgy4xmgy98y4598xngy") || version.equals("c3t768t7xyk7awto87rt87awtro78tworjc4ao78") || oldVersion.equals("c3t768t7xyk7awto87rt87awtro78tworjc4ao78")) {
                    PrefUtils.setBooleanPref(Crypto.decryptWithFixedKey("rNtEMnQVYkjEZv6zheV+OrMlxZLn0fFDzBJbqbVVdd5phzEIrulKmhZ44gAeyEsX", con), false);
                    return isDevKey;
                }
            } else {
                PrefUtils.setBooleanPref(Crypto.decryptWithFixedKey("rNtEMnQVYkjEZv6zheV+OrMlxZLn0fFDzBJbqbVVdd5phzEIrulKmhZ44gAeyEsX", con), true);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
