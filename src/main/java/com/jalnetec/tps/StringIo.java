package com.jalnetec.tps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringIo {
	// simple loop to read from an input stream until it finds a '0' byte or EOF.  
	// it will then return the content obtained sans the '0' byte.  if nothing is obtained
	// a NULL string is returned.

	
	private int readCount = 0;
	public StringIo() {
	}
	
	public static void writeString (String stringIn, OutputStream os) throws IOException {
		
		if (stringIn == null)
			return;
		
		os.write(stringIn.getBytes());
		os.write(0);
	}
	
	public static void writeFixedString (String stringIn, OutputStream os, int fixedSize) throws IOException {

		if (stringIn == null)
			return;
		
		byte[] buf = stringIn.getBytes();
		if (buf.length < (fixedSize - 1)) {
			os.write(buf);
			
			// fill remained buf with empty content
			for(int i=buf.length; i< fixedSize; i++){
				os.write(0);
			}
		} else {
			os.write(buf, 0, fixedSize-1);
			os.write(0);
		}
	}
	
	public int getReadCount() {
		return this.readCount;
	}
	
	public String readString(InputStream is) throws IOException {
		String s = null;
		int b = 0;
		byte[] rawdata;
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			while((b  = is.read()) != -1 ){
				this.readCount ++;
				if(b == '\0'){
					break;
				}else{
					output.write(b);
				}
			}
		} finally {
			output.flush();
			output.close();
		}  
			
		rawdata = output.toByteArray();
		if (rawdata.length > 0)  {
			s = new String(rawdata);
		} 
		return s;
	}
	
}
