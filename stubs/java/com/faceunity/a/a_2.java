// Stands in for the FaceUnity demo's audio encoder (under the name the app calls): records no audio.
package com.faceunity.a;

public class a_2 extends c_2 {

    public a_2(d muxer, c_2.a_2 listener) {
        super(muxer, listener);
    }
}
