/*
 * Fetches card details for a card number from a web service and returns the JSON reply as a
 * DataCollection. getBankInfo builds the URL, then getpost performs the GET and parses the UTF-8
 * body with JSONTools.toCollection. Every failure, including a non-200 status, yields null rather
 * than an exception.
 */
package com.selvator.lock.utils;

import com.raldato.core.parse.DataCollection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class GetBankCardInfo {


	//通过get请求，返回DataCollection
	public static DataCollection getpost(String path){
		URL url =null;
		InputStream in = null;
		HttpURLConnection conn =null;
		BufferedReader br =null;
		try {
			url= new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.connect();
			int responseCode = conn.getResponseCode();
			DataCollection data = null;
			if(responseCode !=200){
				// A status other than 200 returns null, and the finally block still disconnects.
				return data;
			}else{
				in = conn.getInputStream();//得到输入流
				br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
				StringBuffer sb = new StringBuffer();
				String line = null;
				while((line = br.readLine()) !=null){
					sb.append(line);
					// The trailing CRLF is only whitespace to the JSON parser.
					sb.append("\r\n");
				}
				String json = sb.toString();
				data = JSONTools.toCollection(json);
			}
			return data;
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(br!=null){try {br.close();} catch (IOException e) {	e.printStackTrace();}}
			if(in !=null){try {in.close();} catch (IOException e) { e.printStackTrace();}}
			if(conn!=null){
				conn.disconnect();
			}
		}
		return null;
	}

	public static DataCollection getBankInfo(String cardNumber){
		// The lock.cardinfo.url system property can override the base URL, and the card number is
		// appended as the cardNo query parameter.
		String url_str=System.getProperty("lock.cardinfo.url", "https://ccdcapi.alipay.com/validateAndCacheCardInfo.json")+"?_input_charset=utf-8&cardNo="+ cardNumber+ "&cardBinCheck=true";
		return getpost(url_str);
		
	}
	
}
