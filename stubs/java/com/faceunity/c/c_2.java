// Stands in for the FaceUnity demo's 2D texture program (under the name the app calls): draws nothing.
package com.faceunity.c;

public class c_2 {

    public void a(int texture, float[] texMatrix, float[] mvpMatrix) {
    }
}
