/*
 * Offers file-system helpers by path (copy, delete, rename, list, raw bytes, serialized objects)
 * plus instances that each hold one stream opened for reading or appending. An instance can only
 * come from fileHandleForReadAtPath or fileHandleForWriteAtPath. These run init and return null
 * when opening fails. Callers then use readData, or writeData and appendData, to match that mode,
 * and finish with close. Many static helpers catch exceptions and report failure as false or null
 * instead of throwing.
 */
package com.valtarix.android.foundation.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class OBFileHandle{
	private FileInputStream mIs;
	private FileOutputStream mOs;
	/**
	 * The mode decides which stream is open: readData works only when it is 0, and writeData only
	 * when it is not 0.
	 */
	private int iotype;//0=read ,1=write
	/**
	 * The file length recorded at open time; readData reads exactly this many bytes even if the
	 * file grows later.
	 */
	private int fsize;
	
	private OBFileHandle(){
		mIs = null;
		mOs = null;
		iotype = 0;
		fsize = 0;
	}
	
	/**
	 * Creates the file if it is missing, even for reading, so a read handle on a new path sees a
	 * size of 0. Any exception makes this return false.
	 */
	private boolean init(String filename, int _iotype){
		try {
			iotype = _iotype;
			File file = new File(filename);
			if(!file.exists()){
				file.createNewFile();
			}
			if(iotype==0){	//read
				mIs = new FileInputStream(filename);
				File f = new File(filename);
				fsize = (int) f.length();
			}else{					//write
				// Opening with append set to true keeps existing content and adds writes at the
				// end.
				mOs = new FileOutputStream(filename,true);
			}	
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static OBFileHandle fileHandleForReadAtPath(String name){
		OBFileHandle fh = new OBFileHandle();
		if(!fh.init(name,0)) return null;
		return fh;
	}
	
	public static OBFileHandle fileHandleForWriteAtPath(String name){
		OBFileHandle fh = new OBFileHandle();
		if(!fh.init(name,1)) return null;
		return fh;
	}
	
	/**
	 * Picks file or recursive folder deletion by the path's kind. It returns false for a missing
	 * path or any exception.
	 */
	public static boolean removeFileAtPath(String name){
		boolean ret = false;
		try {
			File file = new File(name);
			if (file.exists()) { //文件或者文件夹存在
		        if (file.isFile()) { //文件
		        	ret = deleteFile(name);
		        } else { //文件夹
		        	ret = deleteDirectory(name);
		        }
		     }
		} catch (Exception e) {
		}	
	    return ret;
	}
	
    /**
     * Returns false when the path is not an existing regular file.
     */
    private static boolean deleteFile(String name) {  
        boolean ret = false;  
        File file = new File(name);  
        if (file.isFile() && file.exists()) {  
            file.delete();  
            ret = true;  
        }  
        return ret;  
    }  
    
    public static boolean isDirFileExist(String path) {
    	if(path == null || path.length() == 0) return false;
        File dFile = new File(path);
        return dFile.exists();
    }
    
    /**
     * Deletes depth-first and stops at the first child that cannot be removed. The folder itself
     * is deleted only when every child was removed.
     */
    public static boolean deleteDirectory(String name) {
        boolean ret = false;  
        // The trailing separator is added before the existence and kind checks run.
        if (!name.endsWith(File.separator)) {  
            name = name + File.separator;  
        }  
        File dirFile = new File(name);  
        if (!dirFile.exists() || !dirFile.isDirectory()) {  
            return ret;  
        }  
        ret = true;
        File[] subfiles = dirFile.listFiles();  
        for (int i=0; i<subfiles.length; i++) {   
            if (subfiles[i].isFile()) {  
                ret = deleteFile(subfiles[i].getAbsolutePath());  
                if (!ret){
                	break;  
                }
            }else{
            	ret = deleteDirectory(subfiles[i].getAbsolutePath());  
                if (!ret){
                	break;  
                }
            }
        }
        if (!ret){
            return ret;  
        } 
        // At this point ret only reflects the children, so it is reset to track the folder's own
        // delete result.
        ret = false;
        if (dirFile.delete()) {  
            ret = true;   
        }  
        return ret;  
    } 
    
    public static boolean containFileAtPath(String name){
		File file = new File(name);
		return file.exists()?true:false;
	}
    
    
    /**
     * Copies in 1024-byte chunks. It returns false when the source does not exist or any exception
     * occurs.
     */
    public static boolean copyFile(String from, String to){
    	try {
			if(new File(from).exists()){
				FileInputStream fis = new FileInputStream(from);
				FileOutputStream fos = new FileOutputStream(to);
				byte[] b = new byte[1024];  
				int l;
				while ((l = fis.read(b)) != -1){  
					fos.write(b, 0, l);
				}
			    fis.close();
			    fos.close();
			    return true;
	    	}
		} catch (Exception e) {
		}
    	return false;
    }
    
    public static long getFileSize(String name){
    	File file = new File(name);
    	return file.length();
    }
    
    /**
     * Deletes direct entries whose names end with tailName, such as ".tmp". Subfolders are not
     * searched.
     */
    public static void removeFilesAtDirPath(String name, String tailName){
    	File f = new File(name);
		String[] contents = f.list();
		for(String str: contents){
			if(str.endsWith(tailName)){
				File file = new File(name, str);
				file.delete();
			}
		}
    }
    
    public static  String[] getContentsbyDir(String path){
    	File f = new File(path);
    	return f.list();
	}
    
    public static long getFileModificationDate(String name){
    	return new File(name).lastModified();
    }
    
	public static boolean createDirs(String name){
		boolean ret = new File(name).mkdirs();
		return ret;
	}
	
	public static boolean rename(String oldName, String newName){
		return new File(oldName).renameTo(new File(newName));
	}
	
	public static boolean writeDataToPath(byte[] data, String pathName){
		boolean ret = false;
		try {
			FileOutputStream fos = new FileOutputStream(pathName);
			fos.write(data, 0, data.length);
			fos.close();
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static boolean writeObjectToPath(Object o, String pathName){
		boolean ret = false;
		try {
			FileOutputStream fos = new FileOutputStream(pathName);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);
	    	oos.writeObject(o);
	    	oos.close();
	    	fos.close();
	    	ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Unlike writeObjectToPath, this deletes an existing file first and then writes a fresh
	 * serialized object.
	 */
	public static boolean writeObjectToFilePath(Object o, String pathName){
		boolean ret = false;
		try {
			File f = new File(pathName);
			if(f.exists()){
				f.delete();
			}
			FileOutputStream fos = new FileOutputStream(pathName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(o);
			oos.close();
			fos.close();
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * The buffer is one byte longer than the file, so a 10-byte file returns an 11-byte array
	 * whose last byte b[10] is 0. An empty or missing file returns null.
	 */
	public static byte[] readDataFromPath(String name){
		byte[] b = null;
		File f = new File(name);
		int fsize = (int) f.length();
		if(fsize != 0){
			b =  new byte[fsize+1];
			try {
				FileInputStream fis = new FileInputStream(name);
				fis.read(b, 0, fsize);
				fis.close();
			} catch (Exception e) {
				b =  null;
			}	
		}
		return b;
	}
	
	/**
	 * Returns null for a null path, a missing file or a failed deserialization.
	 */
	public static Object readObjectFromPath(String pathName){
		Object o = null;
		if (pathName != null) {
			try {
				if(new File(pathName).exists()){
					FileInputStream fis = new FileInputStream(pathName);
			    	ObjectInputStream ois = new ObjectInputStream(fis);
			    	o = ois.readObject();
			    	ois.close();
			    	fis.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return o;
	}
	
	/**
	 * A null o means read: the stored object is returned. Otherwise o is written and null is
	 * returned. Because the method is static synchronized, calls to it are serialized on the
	 * class.
	 */
	public static synchronized Object synchronized_RW_Object(String pathName, Object o){
		Object ret = null;
		if (o == null) {
			ret = OBFileHandle.readObjectFromPath(pathName);
		}else{
			OBFileHandle.writeObjectToFilePath(o, pathName);
		}
		return ret;
	}
	
	public void appendData(byte[] data){
		writeData(data);
	}
	
	/**
	 * In read mode the data is dropped without any error.
	 */
	public void writeData(byte[] data){
		if(iotype!=0) //不是读模式
		{
			try {
				mOs.write(data, 0, data.length);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns null in write mode or on an I/O failure.
	 */
	public byte[] readData(){
		byte[] ret = null;
		if(iotype==0){
			byte[] b =  new byte[fsize];
			try {
				mIs.read(b, 0, fsize);
				ret = b;
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * Nulls each stream after closing it, so a second close does nothing.
	 */
	public void close(){
		try {
			if(mIs != null){
				mIs.close();
				mIs = null;
			}
			if(mOs != null){
				mOs.close();
				mOs = null;
			}
		} catch (IOException e) {
		}
	}
}
