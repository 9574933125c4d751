// Stands in for the FaceUnity demo's media muxer (under the name the app calls): creates the output file, writes no media.
package com.faceunity.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class d {
    private final List<c_2> encoders = new ArrayList<>();

    public d(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        new FileOutputStream(file).close();
    }

    void add(c_2 encoder) {
        encoders.add(encoder);
    }

    public void a() {
        for (c_2 encoder : encoders) {
            encoder.prepared();
        }
    }

    public void b() {
    }

    public void c() {
        for (c_2 encoder : encoders) {
            encoder.stopped();
        }
    }
}
