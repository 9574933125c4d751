/*
 * Holds one image or video file's path, optional content URI, size, dimensions, type tags and
 * selection flag, and carries them between Android components as a Parcelable. On Android 10 and
 * later, when legacy external storage is off, a non-empty URI takes over from the raw path for
 * access, existence checks and display-path resolution. Equality looks only at the path, and a
 * plain String path also matches.
 */
package com.media.imagechoose.model;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.media.imagechoose.util.FileUtils;

import java.io.File;

/**
 * 图片、视频 文件模型
 */
public class FileBean implements Parcelable {

    /**
     * File system path; getName, getTitle and getFolderName build on it and throw if it is null.
     */
    private String path;
    /**
     * Content URI string, set only through setUri; under scoped storage a non-empty value is
     * preferred over path.
     */
    private String uri;
    private long size;
    private int width;
    private int height;
    private String type = "image";
    private String uploadType = "user_upload";
    /**
     * Selection state is parcelled too, so a chosen flag survives being passed between components.
     */
    private boolean selected;// 是否选中
    private boolean video;

    public FileBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean comes back from
     * one byte, and any non-zero byte means true.
     */
    protected FileBean(Parcel in) {
        path = in.readString();
        uri = in.readString();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        type = in.readString();
        uploadType = in.readString();
        selected = in.readByte() != 0;
        video = in.readByte() != 0;
    }

    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    public FileBean(String path, String type) {
        this.path = path;
        this.type = type;
    }

    public FileBean(String path, String type, String uploadType) {
        this.path = path;
        this.type = type;
        this.uploadType = uploadType;
    }

    /**
     * Only constructor that sets the video flag; path and uri stay null and type keeps "image".
     */
    public FileBean(boolean video) {
        this.video = video;
    }

    /**
     * Shorthand for an image entry; uploadType keeps its default.
     */
    public FileBean(String path) {
        this(path, "image");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor, so a new field goes at the same
        // position in both.
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(type);
        dest.writeString(uploadType);
        // Each boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (video ? 1 : 0));
    }

    public boolean isVideo() {
        return video;
    }

    public String getName() {
        return new File(path).getName();
    }

    /**
     * The file name without its extension.
     */
    public String getTitle() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        // A dot at index 0 keeps the whole name: "photo.jpg" gives "photo", "a.tar.gz" gives
        // "a.tar", ".nomedia" stays ".nomedia".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getFolderName() {
        String[] arrays = path.split("/");
        // "/sdcard/DCIM/a.jpg" splits into ["", "sdcard", "DCIM", "a.jpg"] and yields "DCIM"; a
        // bare "a.jpg" has one element and yields "".
        return arrays.length > 1 ? arrays[arrays.length - 2] : "";
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Deprecated
    public String getPath() {
        return path;
    }

    /**
     * 路径
     */
    public String getAccessPath() {
        // On Android 10+ with scoped storage, where direct file paths are restricted, a present
        // URI is returned; otherwise the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy() && !TextUtils.isEmpty(uri)) {
            return uri;
        }
        return path;
    }

    public String getDisplayPath(Context context) {
        String filePath = path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            // FileUtils.resolvePath is consulted, given both path and URI, only under scoped
            // storage with a URI; otherwise the stored path is returned as is.
            if (!TextUtils.isEmpty(uri))
                filePath = FileUtils.resolvePath(context, filePath, uri);
        }
        return filePath;
    }

    public boolean exists2() {
        // Under scoped storage a non-empty URI counts as existing without touching the file
        // system; otherwise File.exists on the path decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            if (!TextUtils.isEmpty(uri))
                return true;
        }
        File file = new File(path);
        return file.exists();
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only paths, against either a String or another FileBean; uri, size and
        // selection are ignored.
        String path = "";
        if (obj instanceof String) {
            path = (String) obj;
        } else if (obj instanceof FileBean) {
            path = ((FileBean) obj).path;
        }
        return path.equals(this.path);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUploadType() {
        return uploadType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "FileBean{" +
                "imagePath='" + path + '\'' +
                ", fileUri='" + uri + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
