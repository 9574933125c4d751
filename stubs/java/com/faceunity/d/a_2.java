// Stands in for the FaceUnity demo's constants (under the names the app calls): output folder and ns-per-ms divisor.
package com.faceunity.d;

import android.os.Environment;

import java.io.File;

public class a_2 {
    public static final int a = 1000000;
    public static final String e = new File(Environment.getExternalStorageDirectory(), "FaceUnity").getAbsolutePath();
}
