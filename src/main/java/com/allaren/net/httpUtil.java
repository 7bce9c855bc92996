/*
 * Builds and runs blocking Apache HttpClient requests against two base URLs: server plus the
 * sandbagapp path and a version segment, and bendiurl with nothing added. Each of the four query
 * methods assembles a URL and optionally adds the userLoginId and accessToken headers. It then
 * sends through getHttpResponse and returns a two-element array: either the status code as text
 * and the UTF-8 body, or "net_err" and the exception message. POST methods send the JSON object as
 * the body, while GET methods turn a map into a query string whose String values pass through
 * encode. The calls block until the body is read, so they must run off Android's main thread.
 */
package com.allaren.net;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class httpUtil {
	
    /**
     * Sits between strurl and the action, so queryStringForPost with action "login" posts to
     * server + "/sandbagapp/ver2.3/login"; the action needs no leading slash here.
     */
    private static String version = "/ver2.3/";
    // 服务器地址: 系统属性 sandbag.server, 全项目只在这里读取
    public static final String server = System.getProperty("sandbag.server", "http://203.0.113.10:8092");
     /**
      * Computed once at class load from server, so changing the system property afterwards does
      * not change it.
      */
     static String strurl=server+"/sandbagapp";
	 /**
	  * The Bendi methods append the action straight onto this with no separator or version
	  * segment, so their action must supply its own leading slash.
	  */
	 static String bendiurl="http://192.168.1.118:5000";
     public static HttpPost getHttpPost(String url) {

          HttpPost request = new HttpPost(url);



          return request;

        }



        public static HttpGet getHttpGet(String url) {

         HttpGet request = new HttpGet(url);

         return request;

        }



        /**
         * Each call builds a new DefaultHttpClient, so requests share no cookies or pooled
         * connections.
         */
        public static HttpResponse getHttpResponse(HttpPost request) throws ClientProtocolException, IOException {



         HttpResponse response = new DefaultHttpClient().execute(request);

         return response;

        }

        public static HttpResponse getHttpResponse(HttpGet request) throws ClientProtocolException, IOException {



         HttpResponse response = new DefaultHttpClient().execute(request);

         return response;

        }

        /**
         * Index 0 holds the HTTP status as a decimal string, such as "200", or "net_err"; index 1
         * holds the body or the exception message, which may be null. Non-2xx statuses are
         * returned like any other, so callers must check index 0 themselves.
         */
        public static String[] queryStringForPost(String action,JSONObject jsonbj,boolean isCheckHeader,String userLoginId,String accessToken) {

        	String[] result=new String[2];
             //http post请求
          StringBuilder url = new StringBuilder();
          url.append(strurl+version+action);
          
          Log.i("qwer", "url"+url);

          HttpPost request = getHttpPost(url.toString());

          StringBuilder builder = new StringBuilder();

        	try {

        		// StringEntity with a charset labels the body as UTF-8 text/plain; only the Accept
        		// header asks for JSON.
        		request.setEntity(new StringEntity(jsonbj.toString(), "UTF-8"));
        		request.addHeader("Accept", "application/json");
        	if(isCheckHeader){
        		request.addHeader("userLoginId", userLoginId);
        		request.addHeader("accessToken", accessToken);
        	}

        		 HttpResponse response = getHttpResponse(request);

        		Log.i("qwer", "tag aaaa="+response.getStatusLine().getStatusCode());

        		 result[0]=""+response.getStatusLine().getStatusCode();
        		 result[1]=EntityUtils.toString(response.getEntity(), "UTF-8");

        		} catch (ClientProtocolException e) {

        		   // ClientProtocolException extends IOException, so this catch and the next give
        		   // the same net_err pair; runtime exceptions are not caught and reach the
        		   // caller.
        		   result[0]="net_err";
        		   result[1]=e.getMessage();



        		} catch (IOException e) {

        		  result[0]="net_err";
        		   result[1]=e.getMessage();
        	}

         return result;

        }
        
        /**
         * Same body, headers and result layout as queryStringForPost, but the URL is bendiurl +
         * action and is not logged.
         */
        public static String[] queryStringForBendiPost(String action,JSONObject jsonbj,boolean isCheckHeader,String userLoginId,String accessToken) {

        	String[] result=new String[2];
             //http post请求
         String tmpurl=bendiurl+action;
          HttpPost request = getHttpPost(""+tmpurl);

          StringBuilder builder = new StringBuilder();

        	try {

        		request.setEntity(new StringEntity(jsonbj.toString(), "UTF-8"));
        		request.addHeader("Accept", "application/json");
        	if(isCheckHeader){
        		request.addHeader("userLoginId", userLoginId);
        		request.addHeader("accessToken", accessToken);
        	}

        		 HttpResponse response = getHttpResponse(request);

        		Log.i("qwer", "tag aaaa="+response.getStatusLine().getStatusCode());

        		 result[0]=""+response.getStatusLine().getStatusCode();
        		 result[1]=EntityUtils.toString(response.getEntity(), "UTF-8");

        		} catch (ClientProtocolException e) {

        		   result[0]="net_err";
        		   result[1]=e.getMessage();



        		} catch (IOException e) {

        		  result[0]="net_err";
        		   result[1]=e.getMessage();
        	}

         return result;

        }
        
        /**
         * Only String and Integer values become parameters. A String entry is skipped when its key
         * or trimmed value is blank; otherwise both are trimmed and the value passes through
         * encode. An Integer is written unencoded, and entries of any other type are dropped.
         * Parameter order follows the map's iteration order.
         */
        public static String[] allStringForGet(Map clientGroup,String action,boolean isCheckHeader,String userLoginId,String accessToken) {
            String url=strurl+version+action;
        	String[] result=new String[2];
           try {
        	   //http get请求
        	   
        	   if(!clientGroup.isEmpty()){
            	   
            	   url=url+"?";
               }
        	   Set<String> set = clientGroup.keySet();
               for (String key : set) {
                 Object para= clientGroup.get(key); 
                 if(para instanceof String){
              	   String param=(String)para;
              	   if (key!=null && !key.trim().equals("") &&param!=null && !param.trim().equals("")) {
              		   url+=key.trim()+"="+encode(param.trim())+"&";
              		 }
                 }else if(para instanceof Integer){
              	   int param=(Integer)para;
                     url=url+key.trim()+"="+param+"&";

                 }
                 
               }
               // Removes the trailing "&". If every entry was skipped, the last character is the
               // "?" added above and that goes instead: {"a":"x y","n":3} gives "...?a=x+y&n=3",
               // while {"a":" "} gives the bare URL.
               if(!clientGroup.isEmpty()){
            	   //去除最后一个字符
            	   int length=url.length()-1;
            	   url=url.substring(0, length);
               }
        	   
        	Log.i("qwer", "url"+url);
        		
        	HttpGet request = getHttpGet(url);

         	request.addHeader("Accept", "application/json");
        	if(isCheckHeader){
        		request.addHeader("userLoginId", userLoginId);
        		request.addHeader("accessToken", accessToken);
        	}
  				
  				HttpResponse response = getHttpResponse(request);
        		Log.i("qwer", "111"+response.getStatusLine().getStatusCode());
        		Log.i("qwer", "222"+response.getStatusLine().getReasonPhrase());
        		 result[0]=""+response.getStatusLine().getStatusCode();
        		 result[1]=	EntityUtils.toString(response.getEntity(),"UTF-8");	
        		} catch (ClientProtocolException e) {

        		  result[0]="net_err";
         		   result[1]=e.getMessage();


        		} catch (IOException e) {

        		  result[0]="net_err";
        		   result[1]=e.getMessage();
        	}
         return result;
        }
        
        /**
         * Same query building and result layout as allStringForGet, but the URL starts from
         * bendiurl + action with no version segment.
         */
        public static String[] allStringForBendiGet(Map clientGroup,String action,boolean isCheckHeader,String userLoginId,String accessToken) {
            String url=bendiurl+action;
        	String[] result=new String[2];
           try {
        	   //http get请求
        	   
        	   if(!clientGroup.isEmpty()){
            	   
            	   url=url+"?";
               }
        	   Set<String> set = clientGroup.keySet();
               for (String key : set) {
                 Object para= clientGroup.get(key); 
                 if(para instanceof String){
              	   String param=(String)para;
              	   if (key!=null && !key.trim().equals("") &&param!=null && !param.trim().equals("")) {
              		   url+=key.trim()+"="+encode(param.trim())+"&";
              		 }
                 }else if(para instanceof Integer){
              	   int param=(Integer)para;
                     url=url+key.trim()+"="+param+"&";

                 }
                 
               }
               if(!clientGroup.isEmpty()){
            	   //去除最后一个字符
            	   int length=url.length()-1;
            	   url=url.substring(0, length);
               }
        	   
        	Log.i("qwer", "url"+url);
        		
        	HttpGet request = getHttpGet(url);

         	request.addHeader("Accept", "application/json");
        	if(isCheckHeader){
        		request.addHeader("userLoginId", userLoginId);
        		request.addHeader("accessToken", accessToken);
        	}
  				
  				HttpResponse response = getHttpResponse(request);
        		Log.i("qwer", "111"+response.getStatusLine().getStatusCode());
        		Log.i("qwer", "222"+response.getStatusLine().getReasonPhrase());
        		 result[0]=""+response.getStatusLine().getStatusCode();
        		 result[1]=	EntityUtils.toString(response.getEntity(),"UTF-8");	
        		} catch (ClientProtocolException e) {

        		  result[0]="net_err";
         		   result[1]=e.getMessage();


        		} catch (IOException e) {

        		  result[0]="net_err";
        		   result[1]=e.getMessage();
        	}
         return result;
        }
        

        // 编码查询参数的值; 调用方已编码的 "%7c" 之类保持原样
        static String encode(String value) {
        	try {
        		// URLEncoder turns every "%" into "%25", and the replacement undoes that only
        		// where two hex digits follow. So "a b%7c" becomes "a+b%7c" rather than
        		// "a+b%257c", while a lone "%" still comes out as "%25".
        		return URLEncoder.encode(value, "UTF-8").replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
        	} catch (UnsupportedEncodingException e) {
        		// Java guarantees UTF-8 support, so this fallback returning the raw value is not
        		// reached in practice.
        		return value;
        	}
        }

}
