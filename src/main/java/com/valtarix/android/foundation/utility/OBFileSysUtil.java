/*
 * Static helpers over java.io.File for deleting files and whole directory trees, checking and
 * creating directories, copying and renaming, querying size and modification time, and storing raw
 * bytes or Java-serialized objects in files. The methods share no state. removeFileAtPath
 * dispatches to deleteFile or the recursive deleteDirectory, makeSureDirExist combines
 * isDirFileExist with createDir, and readDataFromFile sizes its buffer with getFileSize. Most
 * methods catch exceptions and report failure as false or null instead of throwing.
 */
package com.valtarix.android.foundation.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class OBFileSysUtil {
    /**
     * 文件删除
     * @param filePath
     *            文件删除
     */
    public static boolean removeFileAtPath(String filePath) {
        // Stays false when the path does not exist or an exception occurs, such as the
        // NullPointerException that new File throws for a null path.
        boolean result = false;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.isFile()) {
                    // A regular file is deleted directly, and anything else that exists goes
                    // through the recursive directory removal.
                    result = deleteFile(filePath);
                } else {
                    result = deleteDirectory(filePath);
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * 删除指定文件
     * @param filePath
     *            要删除的文件路径
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        File file = new File(filePath);
        if (file.isFile() == true && file.exists() == true) {
            // The result of delete is not checked, so true means only that a regular file was
            // found at the path.
            file.delete();
            result = true;
        }
        return result;
    }

    /**
     * 删除指定目录（包括目录中的文件）
     * @param path 要删除的路径
     */
    public static boolean deleteDirectory(String path) {
        boolean result = false;
        String dir;
        // A trailing separator is added when missing, so "cache" and "cache/" name the same
        // directory.
        if (path.endsWith(File.separator) == false) {
            dir = path + File.separator;
        } else {
           dir = path;
        }
        File file = new File(dir);

        if (file.exists() == true && file.isDirectory() == true) {
            boolean flag = true;
            // listFiles returns null on an I/O error or for a non-directory; the loop is then
            // skipped and only the final delete of the directory itself is tried.
            File[] files = file.listFiles();
            if (files != null) {
                // Removal is depth-first and stops at the first child that fails, leaving the
                // remaining entries in place.
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isFile() == true) {
                        flag = deleteFile(files[i].getAbsolutePath());
                        if (flag == false) {
                            break;
                        }
                    } else {
                        flag = deleteDirectory(files[i].getAbsolutePath());
                        if (flag == false) {
                            break;
                        }
                    }
                }
            }
            // A directory can be deleted only once it is empty, so it is removed only when every
            // child succeeded; the order of the two checks matters, because delete is skipped once
            // flag is false.
            if (flag == true && file.delete() == true) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 如果目录不存在则创建该目录（包括所有父目录）
     * */
    public static void makeSureDirExist(String dirPath) {
        // Nothing is created when the path already exists, even if it is a regular file rather
        // than a directory.
        if (isDirFileExist(dirPath) == false) {
            createDir(dirPath);
        }
    }

    /**
     * 功能：文件（目录）是否存在
     * @return 文件存在返回true，否则返回false
     */
    public static boolean isDirFileExist(final String name) {
        boolean result = false;
        try {
            // A null or empty name counts as not existing instead of throwing.
            if (name != null && name.length() != 0) {
                File temp = new File(name);
                result = temp.exists();
                temp = null;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 拷贝文件
     * 
     * @param srcPath
     * @param dstPath
     * @return boolean
     */
    static public boolean copyFile(String srcPath, String dstPath) {
        boolean result = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File srcFile = new File(srcPath);
            // When the source is missing the method returns false without creating or truncating
            // the destination.
            if (srcFile.exists()) { // 文件存在时
                inputStream = new FileInputStream(srcPath); // 读入原文件
                // An existing destination is truncated and overwritten, not appended to.
                outputStream = new FileOutputStream(dstPath);
                byte[] buffer = new byte[1024];
                int byteread = 0;
                // Copies in 1024-byte chunks until read reports end of stream with -1; result is
                // set only after the whole file has been copied.
                while ((byteread = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, byteread);
                }
                result = true;
            }
        } catch (Exception ex) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 持取文件的大小
     * 
     * @param filePath
     * @return long
     */
    static public long getFileSize(String filePath) {
        long fileSize = 0;
        File file = new File(filePath);
        // File.length returns 0 for a missing path, so a missing file and an empty file give the
        // same size.
        fileSize = file.length();
        return fileSize;
    }

    /**
     * 将path指定的文件内的某个字符串为结尾的所有文件删除
     * */
    static public void deleteFilesByExtName(String path, String name) {
        File dir = new File(path);
        // Only direct entries are matched; subdirectories are not searched. The path must name an
        // existing directory, because list returns null otherwise.
        String[] fileName = dir.list();
        int len = fileName.length;
        for (int i = 0; i < len; i++) {
            // Plain suffix match on the entry name, so name ".tmp" deletes "a.tmp" and also
            // "x.tmp" inside no subfolder.
            if (fileName[i].endsWith(name)) {
                File file = new File(dir, fileName[i]);
                file.delete();
            }
        }
    }

    /**
     * 获得指定文件夹下面的文件名称列表 用于调用
     * */
    static public String[] getFileListInDir(String dirPath) {
        File file = new File(dirPath);
        // Returns bare names rather than full paths, and null when the path is not a readable
        // directory.
        String[] files = file.list();
        return files;
    }

    /**
     * function: 取得文件的修改时间 return : 返回1970.1.1以来的毫秒数
     * */
    static public long getFileModifiedDate(String fileName) {
        long modifiedDate = 0;
        File file = new File(fileName);
        // File.lastModified returns 0 for a missing file.
        modifiedDate = file.lastModified();
        return modifiedDate;
    }

    /**
     * 创建目录 并创建其子目录
     * 
     * @return boolean 成功返回true；失败返回false
     */
    static public boolean createDir(String pathName) {
        File file = new File(pathName);
        // mkdirs also creates missing parents but returns false when the directory already exists.
        boolean r = file.mkdirs();// 多层目录被创建
        return r;
    }

    /**
     * 文件重命名
     * 
     * @param oldName
     * @param newName
     * @return
     */
    static public boolean rename(String oldName, String newName) {
        File oldFile = new File(oldName);
        File newFile = new File(newName);
        if (oldFile.renameTo(newFile)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 功能：将数据写入文件 param: path:文件路径 data:数据引用 return: boolean 成功返回true 失败返回false
     * */
    static public boolean writeDataToFile(byte[] data, String path) {
        boolean result = false;
        FileOutputStream outputStream = null;
        try {
            // Opening the stream truncates or creates the file; a null array or unwritable path
            // ends up in the catch and yields false.
            outputStream = new FileOutputStream(path);
            outputStream.write(data, 0, data.length);
            result = true;
        } catch (Exception e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 功能：从文件读数据 param: path:文件路径 return: 无异常则返回文件数据 有异常则返回null
     * 注意：文件为空时，返回null
     */
    static public byte[] readDataFromFile(String path) {
        byte[] data = null;
        FileInputStream inputStream = null;

        // A missing or empty file has length 0, so both cases return null without opening a
        // stream.
        int fileLen = (int) getFileSize(path);
        if (fileLen != 0) {
            try {
                // The array is one byte longer than the file, so a 10-byte file gives an 11-byte
                // array whose last element stays 0.
                data = new byte[fileLen + 1];
                inputStream = new FileInputStream(path);
                inputStream.read(data, 0, fileLen);
            } catch (Exception e) {// 文件不存在（及读取异常），返回null
                data = null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }
        return data;
    }

    /**
     * 功能：将对象写入文件 param: path:文件路径 object:数据引用 return: boolean 成功返回true 失败返回false
     * */
    static public boolean writeObjectToFile(Object object, String path) {
        File f = new File(path);
        // 先把原文件删了，再重建
        if (f.exists()) {
            f.delete();
        }

        File fparent = f.getParentFile();
        // 检查上一层父目录是否已经创建
        if (fparent.exists() == false) {
            // Missing parent directories are created so the FileOutputStream can be opened.
            fparent.mkdirs();
        }
        FileOutputStream outputStream = null;
        OutputStream output = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            output = outputStream;
            objectOutputStream = new ObjectOutputStream(output);
            // The object graph must be Serializable; otherwise writeObject throws and the
            // exception is only printed.
            objectOutputStream.writeObject(object);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception acdException) {
            acdException.printStackTrace();
        }finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 功能：从文件读对象 param: path:文件路径 return: 无异常则返回文件对象 注意：文件为空时，返回null对谅
     */
    static public Object readObjectFromFile(String path) {
        Object object = null;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        // A null path, a missing file, or any deserialization error such as an unknown class all
        // yield null.
        if(path != null){
            try {
                File f = new File(path);
                if(!f.exists()){
                    return null;
                }
                fileInputStream = new FileInputStream(path);
                objectInputStream = new ObjectInputStream(fileInputStream);
                object = objectInputStream.readObject();
            } catch (Exception e) {// 读取异常时返回null
                e.printStackTrace();
                object = null;
            } finally {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }
        return object;
    }
}
