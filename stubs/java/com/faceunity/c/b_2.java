// Stands in for the FaceUnity demo's OES texture program (under the name the app calls): draws nothing.
package com.faceunity.c;

public class b_2 {

    public void a(int texture, float[] texMatrix, float[] mvpMatrix) {
    }

    public void c() {
    }
}
