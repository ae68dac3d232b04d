/*
 * Builds MD5 request signatures and checks URL syntax. Both getSignString overloads sort
 * parameters by key, URL-encode each name and value in UTF-8, and join them as name=value pairs
 * with '&'. They then append a suffix chosen by id and return the lowercase hex digest from
 * byteToString. They differ in how the "baoyanghui" id is handled and how values containing '='
 * are split. isUrl is an independent regex check.
 */
package com.belleren.baoyanghuimerchant.util;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class StringUtil {


	/**
	 * Masking with 0xff stops negative bytes from sign-extending, and one-digit results are
	 * zero-padded. Example: byte -1 gives "ff", byte 10 gives "0a". A 16-byte MD5 digest becomes
	 * 32 characters.
	 */
	public static String byteToString(byte[] digest) {
		String str = "";
        String tempStr = "";
        
        for (int i = 0; i < digest.length; i++) 
        {
            tempStr = (Integer.toHexString(digest[i] & 0xff));
           
            String hex = tempStr;
            if(tempStr.length() == 1) hex = "0" + tempStr;
            str += hex;
        }
        return str.toLowerCase();

	}
	
	
	// MD5 over the key-sorted, URL-encoded params joined with '&', plus id and/or the sign key
	public static String getSignString(Map<String, String> map,String id){		
		
		List<Map.Entry<String, String>> infoIds =
		    new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {   
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {      
               return (o1.getKey().compareTo(o2.getKey()));
            }
        });   
 

		String signStr = "";
		try{
		for(int i=0;i<infoIds.size();i++){
			// The name is the text before the first '='. The value is everything after it, so
			// entry a=b=c gives name "a" and value "b=c".
			String name = infoIds.get(i).toString().split("=")[0];
			String value = infoIds.get(i).toString().split("=", 2).length==1?"":infoIds.get(i).toString().split("=", 2)[1];
			
			
			// URLEncoder turns spaces into '+', so value "a b" is signed as "a+b".
			String str = URLEncoder.encode(name, "UTF-8")+"="+URLEncoder.encode(value, "UTF-8")+"&";
			signStr = signStr +str;
		}
		}catch(Exception e){}

		// This substring is outside the try, so an empty map throws here; at least one parameter
		// is required.
		System.out.println(signStr.substring(0, signStr.length() - 1));
		
		
        MessageDigest md5 = null; 
        byte[] digest;
        String outStr = "";
        try { 
            md5 = MessageDigest.getInstance("MD5"); 
           
            // Suffix rules: a null or empty id appends only the sign key; "baoyanghui" appends the
            // id alone; any other id appends the id, then the sign key. Example: params b=2, a=1
            // with id "x" hash "a=1&b=2x" followed by the sign key.
            if(TextUtils.isEmpty(id))
            {
            	digest = md5.digest((signStr.substring(0, signStr.length() - 1)+"YOUR_SIGN_KEY").getBytes("utf-8"));
            	outStr = byteToString(digest);
			}
            else if(id.equals("baoyanghui"))
            {
            	digest = md5.digest((signStr.substring(0, signStr.length() - 1)+id).getBytes("utf-8"));
            	outStr = byteToString(digest);
            }
            else
            {
            	digest = md5.digest((signStr.substring(0, signStr.length() - 1)+id+"YOUR_SIGN_KEY").getBytes("utf-8"));
            	outStr = byteToString(digest);
            }
            
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        System.out.println(outStr);

		
		return outStr;
	}
	
	
	
	
	// Same as above, but the "baoyanghui" id is not appended
		public static String getSignString(List<NameValuePair> infoIds,String id){		
			


			// Duplicate names collapse, because a later pair overwrites an earlier one in the
			// HashMap. A null value shows in the entry string as "null" and is signed as that
			// text.
			Map<String,String>  map = new HashMap<String,String>();
			for (NameValuePair nameValuePair : infoIds) {
				map.put(nameValuePair.getName(),nameValuePair.getValue());				
			}
			List<Map.Entry<String, String>> infoIds1 =
			    new ArrayList<Map.Entry<String, String>>(map.entrySet());

	        Collections.sort(infoIds1, new Comparator<Map.Entry<String, String>>() {   
	           public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {      
	               return (o1.getKey().compareTo(o2.getKey()));
	            }
	        });  
	
			String signStr = "";
			try{
			for(int i=0;i<infoIds1.size();i++){
	
				// A limit of -1 keeps trailing empty parts, so "k=v=" splits into k, v and "".
				String[] strArr = infoIds1.get(i).toString().split("=", -1);
			
				// More than one '=': the parts after the name are rejoined with '='. Example:
				// "k=a=b" gives value "a=b".
				if(strArr.length>2)
				{
					String name = infoIds1.get(i).toString().split("=")[0];
					String value = "";
					for (int j = 1; j < strArr.length; j++) {
						
						value = value + strArr[j] +"=";
					}
					value = value.substring(0, value.length()-1);
					String str = URLEncoder.encode(name, "UTF-8")+"="+URLEncoder.encode(value, "UTF-8")+"&";
					signStr = signStr +str;	
					
					
				}
				else{
					String name = infoIds1.get(i).toString().split("=")[0];
					// Split without a limit drops trailing empty parts, so "k=" has length 1 and
					// signs an empty value.
					String value = infoIds1.get(i).toString().split("=").length==1?"":infoIds1.get(i).toString().split("=")[1];
					String str = URLEncoder.encode(name, "UTF-8")+"="+URLEncoder.encode(value, "UTF-8")+"&";
					signStr = signStr +str;	
				}
				
			}
			}catch(Exception e){}

			System.out.println(signStr.substring(0, signStr.length() - 1));
			
	        MessageDigest md5 = null; 
	        byte[] digest;
	        String outStr = "";
	        try { 
	            md5 = MessageDigest.getInstance("MD5"); 
	           
	            if(TextUtils.isEmpty(id))
	            {
	            	digest = md5.digest((signStr.substring(0, signStr.length() - 1)+"YOUR_SIGN_KEY").getBytes("utf-8"));
	            	outStr = byteToString(digest);
				}
	            else if(id.equals("baoyanghui"))
	            {
	            	digest = md5.digest((signStr.substring(0, signStr.length() - 1)).getBytes("utf-8"));
	            	outStr = byteToString(digest);
	            }
	            else
	            {
	            	digest = md5.digest((signStr.substring(0, signStr.length() - 1)+id+"YOUR_SIGN_KEY").getBytes("utf-8"));
	            	outStr = byteToString(digest);
	            }
	            
	        } catch (Exception e) { 
	            e.printStackTrace(); 
	        } 
	        System.out.println("outStr============="+outStr);

			
			return outStr;
		}
	
	
	public static boolean isUrl(String url) {
		String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
		Pattern patt = Pattern.compile(regex);
		Matcher matcher = patt.matcher(url);
		return matcher.matches();
	}
}
