/*
 * Resolves host names or dotted IPv4 strings to InetAddress. Name lookups are recorded in
 * ip.properties in the working directory, and that file serves as a fallback when a later lookup
 * fails. Literal IPs bypass the file entirely.
 */
package net.galvelix.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class InetAddressUtils {
	
	private Properties prop = null;
	
	private static InetAddressUtils mInstance = null;
	
	public static InetAddressUtils getInstance(){
		if(mInstance == null){
			mInstance = new InetAddressUtils();
		}
		return mInstance;
	}
	

	private void loadProperties() {
		// prop is set before the file check, so a missing or unreadable file leaves it empty and
		// loading is never retried; read errors are ignored.
		if(prop == null){
			prop = new Properties();
			File propFile = new File("ip.properties");
			if(!propFile.exists()){
				return ;
			}
			InputStream in = null;
			try{
				FileInputStream fin = new FileInputStream(propFile);
				in = new BufferedInputStream(fin);
				prop.load(in);
			}catch(Exception e){
				
			}finally{
				try {
					if(in!=null)in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private boolean isIP(String addr)
	{   
	   if(addr.length() < 7 || addr.length() > 15 || "".equals(addr))
	   {
	    return false;
	   }
	   /**
	    * 判断IP格式和范围
	    */
	   String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
	   
	   Pattern pat = Pattern.compile(rexp);  
	   
	   Matcher mat = pat.matcher(addr);

	    return mat.find();
	}
	
	public void writeProperties(String keyname,String keyvalue) {
		OutputStream fos = null;
		try {
			// Rewrites the whole file from prop, so prop must already be loaded; getInetAddress
			// ensures this by calling loadProperties first.
			fos = new FileOutputStream("ip.properties");
			prop.setProperty(keyname, keyvalue); 
			prop.store(fos, "Update '" + keyname + "' value");
		} catch (IOException e) {
			
			System.err.println("属性文件更新错误");
		}finally{
			try {
				if(fos!=null)fos.close();
			} catch (IOException e) {
			}
		}
	}
	
	public InetAddress getInetAddress(String addr){
		StringBuffer ip = new StringBuffer();
		if(!isIP(addr)){
			loadProperties();
			try {
				InetAddress newIp = InetAddress.getByName(addr);
				// Entries are keyed by the resolved host name and are written only when addr has
				// no entry yet.
				if(StringUtils.isBlank(prop.getProperty(addr))){
					writeProperties(newIp.getHostName(),newIp.getHostAddress());
				}
				return newIp;
			} catch (UnknownHostException e) {
				Log.err("UnknownHostException:" + e.getMessage());
				if(StringUtils.isNotBlank(prop.getProperty(addr))){
					Log.debug(Log.API_INFO,"从缓存中获取域名地址对应的IP：" + addr + "(" + prop.getProperty(addr) + ")");
					ip.append(prop.getProperty(addr));
				}else{
					return null;
				}
			}
		}else{
			ip.append(addr);
		}
		// ip now holds a literal address, either addr itself or the cached one, and is parsed into
		// the result.
		try {
			return InetAddress.getByName(ip.toString());
		} catch (UnknownHostException e) {
			Log.err("UnknownHostException:" + e.getMessage());
			return null;
		}
	}
	
	public static void main(String[] args) {
		System.out.println(getInstance().getInetAddress("test-server.example"));
	}
}
