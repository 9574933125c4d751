// Stands in for the FaceUnity demo's media muxer (under the name the app calls): writes an MP4 without samples, only the take's duration.
package com.faceunity.a;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * c overwrites the file with just ftyp and a sample-free moov whose mvhd timescale is 1000, so the
 * duration is the milliseconds since b (2.5 s gives 2500), where a real muxer writes encoded
 * tracks.
 */
public class d {
    private final List<c_2> encoders = new ArrayList<>();
    private final File file;
    private long started;

    public d(String path) throws IOException {
        file = new File(path);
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
        started = System.currentTimeMillis();
    }

    public void c() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.write(new byte[12]);
            out.writeInt(1000);
            out.writeInt((int) (System.currentTimeMillis() - started));
            out.writeInt(0x10000);
            out.writeShort(0x100);
            out.write(new byte[10]);
            for (int i = 0; i < 9; i++) {
                out.writeInt(i == 0 || i == 4 ? 0x10000 : i == 8 ? 0x40000000 : 0);
            }
            out.write(new byte[24]);
            out.writeInt(1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (c_2 encoder : encoders) {
            encoder.stopped();
        }
    }
}
