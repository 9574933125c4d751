// Stands in for a FaceUnity demo utility run before the beauty screen is set up (under the name the app calls): nothing to prepare here.
package com.faceunity.fulivedemo.a;

import android.app.Activity;

public class a_2 {

    public static void a(Activity activity) {
    }
}
