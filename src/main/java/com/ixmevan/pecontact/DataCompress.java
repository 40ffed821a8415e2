/*
 * Zlib (deflate) helpers for byte arrays plus a text-file writer, with a main that writes a sample
 * JSON-like string compressed to one file and plain to another, then inflates the first back and
 * prints it. compressData and decompressData are inverses, and both close the stream they are
 * given.
 */
package com.ixmevan.pecontact;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class DataCompress {
	//压缩函数 
	public  void  compressData(byte [] data,OutputStream os)throws  IOException 
	{    
		Deflater def  =  new  Deflater();// 压缩 
		DeflaterOutputStream dos  =  new  DeflaterOutputStream(os, def);          
		dos.write(data);// 把对象进行压缩写入 
		// Closing also finishes the deflate output and closes the caller's stream os.
		dos.close();
		// A Deflater that the stream was given is not ended by close.
		def.end();
	}
	public byte[] decompressData(InputStream is) throws IOException { 

		InflaterInputStream iis = new InflaterInputStream(is); 
		ByteArrayOutputStream baos = new ByteArrayOutputStream(512); 

		int c; 
		// Reads one byte per call until -1 marks the end; the 512-byte buffer grows as needed.
		while ((c = iis.read()) !=  -1) {  
			baos.write(c); 
		} 
		iis.close(); 
		baos.close(); 

		return baos.toByteArray(); 
	} 
	public static void output2file(String buffer, String filepath) { 
		BufferedWriter output = null; 
		try { 
			// FileWriter uses the platform default charset and overwrites any existing file.
			output = new BufferedWriter(new FileWriter(filepath)); 
			output.write(buffer); 
		} catch (IOException ioe) { 
			ioe.printStackTrace(); 
			System.out.println(ioe.toString()); 
		} finally { 
			try { 
				if (output != null) {
					output.flush(); 
					output.close(); 
				}
			} catch (IOException ioe) { 
				ioe.printStackTrace(); 
				System.out.println(ioe.toString()); 
			} 
		} 
	} 
	public static void main(String[] args) throws Exception {
		String json = "{'姓名':'张三'," +
				"'phone':'13800000001'," +
				"'符合':';,';" +
				"'姓名':'李四'," +
				"'phone':'13800000002'," +
				"'符合':';,';" +
				"'姓名':'王五'," +
				"'phone':'13800000003'," +
				"'符合':';,';" +
				"'姓名':'赵六'," +
				"'phone':'13800000004'," +
				"'符合':';,'" +
				"}"; 
		String zipname="d:\\t.txt";
		String destname="d:\\t2.txt";
		OutputStream out=new FileOutputStream(zipname);

		DataCompress test = new DataCompress(); 
		// getBytes here and new String below both use the default charset, so the round trip
		// prints the same text only when that charset covers the Chinese keys.
		test.compressData(json.getBytes(), out); 

		output2file(json, destname); 

		InputStream in=new FileInputStream(zipname);

		byte[] debyte=test.decompressData(in); 
		String deStr=new String(debyte); 
		System.out.println(deStr); 
	} 
}
