// Stands in for the FaceUnity demo's misc helper (under the name the app calls): the current date for file names.
package com.faceunity.d;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class b_2 {

    public static String a() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
