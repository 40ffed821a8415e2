/*
 * Compresses a byte array into a zlib stream with Deflater and inflates such a stream back into a
 * byte array. output2file writes a string to a text file, and main round-trips a sample string
 * through both. The compress and decompress methods close the streams passed to them, so callers
 * cannot use those streams afterwards.
 */
package com.ixmevan.econtact;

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
     
    public void compressData(byte[] b, OutputStream os) throws IOException   
    {   
        //Initializing Deflater object   
        Deflater d = new Deflater();   
        //Initializing the DeflaterOutputStream   
        DeflaterOutputStream dos = new DeflaterOutputStream(os, d);   
        //compressing the data and writing it to the OutputStream   
        dos.write(b);   
        // Closing finishes the deflate stream by writing its remaining data and trailer, and also
        // closes os.
        dos.close();   
        // A Deflater that the stream was given is not ended by close.
        d.end();
    }   
     
    public byte[] decompressData(InputStream b) throws IOException   
    {   
        //Initializing the InflaterInputStream   
        InflaterInputStream iis = new InflaterInputStream(b);   
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);   
        int i = 0;   
        try {
            //Writing the InputStream to ByteArrayOutputStream   
            while((i = iis.read()) != -1)   
            {   
                baos.write(i);   
            }   
        } finally {
            // Closing the inflater stream also closes the caller's input stream b.
            iis.close();   
        }
        baos.close();   
        return baos.toByteArray();   
    }
    
    public static void output2file (String buffer, String filepath)
    {
        BufferedWriter bw = null;
        try 
        {
            // FileWriter uses the platform default charset and replaces any existing file content.
            bw = new BufferedWriter(new FileWriter(filepath));
            bw.write(buffer);
        } 
        catch (IOException e) 
        { 
            // Failures are only printed; the caller gets no exception.
            e.printStackTrace(); 
            System.out.println(e.toString());
        }
        finally 
        {
        	try {
        		// bw stays null when opening the file fails, so there is nothing to flush.
        		if (bw != null) {
        			bw.flush();
        			bw.close();
        		}
			} catch (IOException e) {
				e.printStackTrace();
				 System.out.println(e.toString());
			}
            
        }   
    } 
     
    public static void main(String[] args) throws Exception 
    {   
    	String json = "{'姓名':'张三','phone':'13800000001','符合':';,';'姓名':'李四','phone':'13800000002','符合':';,';'姓名':'王五','phone':'13800000003','符合':';,';'姓名':'赵六','phone':'13800000004','符合':';,'}";
        
    	String path = "d:\\t.txt";
    	String path2 = "d:\\t2.txt";
        OutputStream os = new FileOutputStream(path);   
        DataCompress test = new DataCompress();   
        test.compressData(json.getBytes(), os);
        output2file(json, path2);
        
        InputStream b = new FileInputStream(path);
        byte debyte[] = test.decompressData(b);
        // Both getBytes and new String use the default charset, so the printed text matches the
        // input when run on one platform.
        String deStr = new String(debyte);
        System.out.println(deStr);
    }   
    
}
