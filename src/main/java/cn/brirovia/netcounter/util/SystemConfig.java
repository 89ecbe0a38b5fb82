/*
 * Reads an interface's cumulative received and transmitted byte counts from the Linux sysfs files
 * under /sys/class/net/<device>/statistics, and treats an interface as present when its carrier
 * file can be read.
 */
package cn.brirovia.netcounter.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SystemConfig{

	private static final String RX_BYTES = "/statistics/rx_bytes";
	private static final String TX_BYTES = "/statistics/tx_bytes";
	private static final String SYS_CLASS_NET = "/sys/class/net/";
	private static final String CARRIER = "/carrier";

	public static boolean isexist(String device){
		StringBuilder s = new StringBuilder();
		s.append(SYS_CLASS_NET).append(device).append(CARRIER);
		return new File(s.toString()).canRead();
	}

	
	//获得文件流
	private static RandomAccessFile getFile(String path)throws FileNotFoundException{
		File f = new File(path);
		RandomAccessFile rf = new RandomAccessFile(f,"r");
		return rf;
	}
	
	/**
	 * Builds the path as SYS_CLASS_NET + device + suffix and parses the file's first line as a
	 * long. It returns 0 when opening, reading or parsing fails, including an empty file, where
	 * readLine gives null.
	 */
	private static long getBytes(String device,String t){
		StringBuilder sb = new StringBuilder();
		sb.append(SystemConfig.SYS_CLASS_NET).append(device).append(t);
		RandomAccessFile rf1 = null;
		long bytes = 0L;
		try {
			rf1 = getFile(sb.toString());
			bytes = Long.valueOf(rf1.readLine());
		} catch (Exception e) {
			// an unreadable counter counts as zero
		}finally{
			if(rf1 != null){
				try {
					rf1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}
	
	public static long getRxBytes(String device){
		return getBytes(device,RX_BYTES);
	}
	
	public static long getTxBytes(String device){
		return getBytes(device,TX_BYTES);
	}

}
