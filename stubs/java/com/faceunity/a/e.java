// Stands in for the FaceUnity demo's video encoder (under the name the app calls): takes frames and encodes none.
package com.faceunity.a;

import android.opengl.EGLContext;

public class e extends c_2 {

    public e(d muxer, c_2.a_2 listener, int width, int height) {
        super(muxer, listener);
    }

    public void a(EGLContext sharedContext) {
    }

    public void a(int texture, float[] texMatrix) {
    }
}
