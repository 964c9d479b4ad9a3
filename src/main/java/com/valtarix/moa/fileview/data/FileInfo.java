/*
 * A snapshot of one file or folder, taken from a java.io.File when the object is built. Name,
 * path, size and type are read once and never refreshed, so a later change on disk is not seen.
 * Equality and hash use only the absolute path, so set lookups match the same file even across
 * separate listings.
 */
package com.valtarix.moa.fileview.data;

import java.io.File;
import java.io.Serializable;

/**
 * 文件管理中的一个文件或文件夹
 * Two infos are equal when they name the same path, so a set of picked files holds each file once.
 */
public class FileInfo implements Serializable {
    private final String fileName;
    private final String filePath;
    /**
     * Always 0 for folders.
     */
    private final long fileSize;
    private final boolean directory;

    public FileInfo(File file) {
        fileName = file.getName();
        filePath = file.getAbsolutePath();
        directory = file.isDirectory();
        // length is read only for files, and only once, here.
        fileSize = directory ? 0 : file.length();
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * The text after the last dot, e.g. "pdf" for "a.b.pdf"; empty when the name has no dot.
     */
    public String getSuffix() {
        int dot = fileName.lastIndexOf('.');
        // A trailing dot gives an empty suffix ("note." gives ""), and ".bashrc" gives "bashrc".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    @Override
    public boolean equals(Object o) {
        // Name, size and type are ignored, so two snapshots of one path are equal even after the
        // file changed.
        return o instanceof FileInfo && filePath.equals(((FileInfo) o).filePath);
    }

    @Override
    public int hashCode() {
        // Built from the path, as equals is, so equal infos land in the same hash bucket.
        return filePath.hashCode();
    }
}
