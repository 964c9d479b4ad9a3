/*
 * Reads and writes ZIP archives with java.util.zip, copying data through 4096-byte buffers.
 * decompress unpacks every entry under a target directory, skipping empty names and names
 * containing "..". extractFile copies one exactly named entry, flattened, into an output folder.
 * zipFolder recurses through a directory, naming entries relative to its parent so the folder name
 * becomes the top level. zipFile builds a one-entry archive from a single file.
 */
package com.valtarix.android.foundation.utility;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class OBZipUtil {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Returns true once every entry is written; any exception is printed and gives false, and
     * files already written stay on disk. The trailing "/" lets entry names be appended directly:
     * "/x" plus "a/b.txt" gives "/x/a/b.txt".
     */
    public static boolean decompress(String zipPath, String targetPath) {
        if (!targetPath.endsWith("/")){
            targetPath += "/";
        }

        byte [] buffer = new byte[BUFFER_SIZE];
        try {
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null){
                String entryName = entry.getName();
                // A name containing ".." anywhere, even "a..b", is skipped without notice.
                if (entryName == null || entryName.length() == 0 || entryName.contains("..")){
                    continue;
                }

                File file = new File(targetPath + entryName);
                if (entry.isDirectory()){
                    file.mkdirs();
                    continue;
                }

                // Parent directories are made here because a file entry may come before its
                // directory entry, or have none at all.
                File parentDir = file.getParentFile();
                if (!parentDir.exists()){
                    parentDir.mkdirs();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                int count;

                // read returns only the current entry's bytes and ends at that entry's end, so
                // each file receives just its own data.
                while ((count = zipInputStream.read(buffer)) > 0){
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.close();
            }
            zipInputStream.closeEntry();
            zipInputStream.close();
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * @param zipFilePath     ZIP文件
     * @param inZipFilePath   ZIP文件中的相对路径
     * @param outFolded       输出路径
     * @throws IOException 解压失败
     */
    public static void extractFile(String zipFilePath, String inZipFilePath, String outFolded) throws IOException {
        // Names containing "../" are rejected before the archive is opened.
        if (inZipFilePath != null && inZipFilePath.contains("../")) {
            throw new IOException("inZipFilePath contains ../ !!!!!!");
        }

        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry entry = in.getNextEntry();

        while (entry != null) {
            // The match is an exact string comparison with the entry name. The first matching
            // non-directory entry is written and the scan stops; if nothing matches, nothing is
            // written and no error is raised.
            if (!entry.isDirectory() && inZipFilePath.equals(entry.getName())) {
                String outFileName = entry.getName();
                // Keeps only the part after the last File.separator, so "docs/a.pdf" is written as
                // outFolded/a.pdf.
                int slashIndex = outFileName.lastIndexOf(File.separator);
                if (slashIndex > -1) {
                    outFileName = outFileName.substring(slashIndex + 1, outFileName.length());
                }


                String outPath = outFolded + File.separator + outFileName;
                // The stream is positioned at the matched entry, so the helper copies exactly that
                // entry's bytes.
                extractFile(in, outPath);
                break;
            }
            in.closeEntry();
            entry = in.getNextEntry();
        }
        in.close();
    }

    /**
     * Creates or overwrites outPath; it does not close the zip stream, which its caller closes.
     */
    private static void extractFile(ZipInputStream in, String outPath) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outPath));

        byte[] buf = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.close();
    }

    /**
     * 压缩文件夹下所有文件及其子文件
     *
     * @param srcPath     文件夹路径
     * @param targetPath  输出路径
     * @throws IOException
     */
    public static void zipFolder(String srcPath, String targetPath) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(targetPath));
        File outFile = new File(srcPath);
        // Passing the parent with a trailing separator and the folder's own name makes every entry
        // start with that name: "/s/photos" produces entries like "photos/a.jpg".
        zipFiles(outFile.getParent() + File.separator, outFile.getName(), out);
        out.finish();
        out.close();
    }

    private static void zipFiles(String folder, String fileName, ZipOutputStream zOut) throws IOException {
        if (zOut == null) {
            return;
        }

        // A regular file becomes an entry named by its path relative to folder. A directory with
        // no children gets one entry ending in the separator, so it survives as an empty
        // directory; otherwise each child is recursed into.
        File file = new File(folder + fileName);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            FileInputStream inputStream = new FileInputStream(file);
            zOut.putNextEntry(zipEntry);

            int len;
            byte[] buf = new byte[BUFFER_SIZE];
            while ((len = inputStream.read(buf)) != -1) {
                zOut.write(buf, 0, len);
            }
            zOut.closeEntry();
            inputStream.close();
        } else {
            String fileList[] = file.list();
            // 如果没有子文件,则添加进去,形成空目录
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
                zOut.putNextEntry(zipEntry);
                zOut.closeEntry();
            }

            // 如果有子文件,遍历子文件
            for (int i = 0; i < fileList.length; i++) {
                zipFiles(folder, fileName + File.separator + fileList[i], zOut);
            }
        }
    }

    /**
     * 压缩文件
     * @param srcPath 文件路径
     * @param targetPath 目标压缩文件路径
     */
    public static void zipFile(String srcPath, String targetPath) throws IOException {
        // Empty arguments or a source that is not a regular file return quietly, without creating
        // any archive.
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(targetPath)) {
            return;
        }

        File file = new File(srcPath);
        if( !file.isFile()) {
            return;
        }

        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(targetPath));
        String fileName = file.getName();

        // The entry is named by the file's base name alone, with no directory part.
        ZipEntry zipEntry = new ZipEntry(fileName);
        FileInputStream inputStream = new FileInputStream(srcPath);
        out.putNextEntry(zipEntry);

        int len;
        byte[] buf = new byte[BUFFER_SIZE];
        while ((len = inputStream.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.closeEntry();
        inputStream.close();

        out.finish();
        out.close();
    }
}
