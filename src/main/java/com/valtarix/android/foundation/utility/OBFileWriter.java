/*
 * Keeps one file open for appending and counts the bytes written since the last close. open
 * creates the file if needed and opens the stream in append mode; write calls need a prior
 * successful open, flush after every call, and add to the count; close releases the stream and
 * resets the count, after which open may be called again.
 */
package com.valtarix.android.foundation.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OBFileWriter {
	private String filePath = null;
	private FileOutputStream outputStream = null;
	private long writeSize = 0L;

	public OBFileWriter(){
		filePath = null;
		writeSize = 0L;
		outputStream = null;
	}
	
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	
	public boolean open(){
		return open(this.filePath);
	}
	
	public boolean open(String filePath){
		if(filePath != null){
			try {
				File f = new File(filePath);
				if(!f.exists()){
					f.createNewFile();
				}				
				this.filePath = filePath;
				// The true argument appends, so data already in the file is kept.
				this.outputStream = new FileOutputStream(filePath,true);
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
		
		return (this.outputStream == null ? false : true);
	}
	
	public boolean isOpened(){
		return (this.outputStream == null ? false : true);
	}
	
	/**
	 * Calling this before a successful open throws NullPointerException, because only IOException
	 * is caught.
	 */
	public void write(byte[] b){
		try {
			this.outputStream.write(b);
			this.outputStream.flush();
			// The count grows only after write and flush both succeed.
			this.writeSize += b.length;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void write(byte[] b, int off, int len){
		try {
			this.outputStream.write(b, off, len);
			this.outputStream.flush();
			this.writeSize += len;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void close(){
		
		// The count is reset even when no stream was open.
		writeSize = 0L;
		if (this.outputStream != null) {
			try {
				this.outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 			
			this.outputStream = null;			
		}
	}

	public String getFilePath(){
		return this.filePath;
	}
	
	public long getWritedSize(){
		return this.writeSize;
	}
}
