/*
 * Sends an HTTP request whose headers and optional JSON body are fixed at construction, and turns
 * the reply into an object of the requested class with JsonUtil. A good reply is decoded, logged
 * in 400-character pieces, parsed to mClass and later handed to the listener by deliverResponse.
 * An error reply is parsed as a ResponseStruct so that the server's result code goes into the
 * NetworkError that is returned.
 */
package com.samsung.android.globalroaming.roamingnetwork.network;

import android.content.Context;

import com.samsung.android.globalroaming.roamingnetwork.Json.JsonUtil;
import com.samsung.android.globalroaming.roamingnetwork.Json.exception.JsonSyntaxException;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;
import com.samsung.android.globalroaming.roamingnetwork.network.base.HttpHeaderParser;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkResponse;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ParseError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * GsonRequestfor263 is a subclass of NetworkRequest.
 *
 * @param <T> Type of the request result
 */
public class GsonRequestfor263<T> extends NetworkRequest<T> {
    private final String TAG = getClass().getSimpleName();
    private final Class<T> mClass;
    private final JsonUtil mGson;
    private Context mContext;
    private final Response.Listener<T> mListener;
    private final String requestBody;
    /**
     * getHeaders returns this same map, so anything put into it later is part of what the request
     * reports.
     */
    private Map<String, String> requestHeaders= new HashMap<String, String>();

    public GsonRequestfor263(int method, String url, Map<String, String> header, String jsonRequest,
                         Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = clazz;
        mListener = listener;

        LogUtil.d(TAG+" requestURL: "+url);

        // Entries are copied, so changes to the caller's map after construction are not seen here.
        requestHeaders.putAll(header);

        LogUtil.d(TAG+" requestHeaders: "+requestHeaders);
         
        // A null body stays null, which makes getBody return null as well.
        this.requestBody = (jsonRequest == null) ? null : jsonRequest.toString();
        
        if(requestBody != null)
        	LogUtil.d(TAG+" requestBody: "+requestBody);

        mGson = new JsonUtil();

    }

    public GsonRequestfor263(int method, String url, Map<String, String> header, JSONObject jsonRequest,
                         Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = clazz;
        mListener = listener;

        requestHeaders.putAll(header);

        // The JSONObject is turned into text once here, so later edits to it do not change the
        // body.
        this.requestBody = jsonRequest.toString();
        
        mGson = new JsonUtil();
               	
    }
    
    /**
     * This function is used to set Context
     *
     * @param context Context        
     */
    public void setContext(Context context){
    	mContext = context;
    }

    @Override
    public Map<String, String> getHeaders()  {
        return requestHeaders;
    }
    
    @Override
    public byte[] getBody() {
        try {
        	// The body is always encoded as UTF-8; if that encoding is unsupported, null is
        	// returned just as for a missing body.
        	return requestBody == null ? null : requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
    	try {
            // The charset is read from the response headers; an unknown charset name throws
            // UnsupportedEncodingException, which becomes a ParseError below.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Log the response in chunks of 400 characters
            int part = json.length();
            // Example: a 950-character reply is logged as [0,400), then [400,800), then [800,950),
            // where 800+400 >= 950 ends the loop.
            for(int k = 0; k < part; k = k+400){
            	if(k+400 >= part){
            		LogUtil.d(TAG+" Response is: "+json.subSequence(k, part));
            		break;
            	}
            	else
            		LogUtil.d(TAG+" Response is: "+json.subSequence(k, k+400));
            }
            // JSON that does not fit mClass throws JsonSyntaxException, which is caught below and
            // returned as a ParseError instead of a success.
            return Response.success(mGson.fromJson(json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }catch (JsonSyntaxException e) {
        	System.out.println(TAG+"JsonSyntaxException Occured ");
    		 e.printStackTrace();
             return Response.error(new ParseError(e));
         }
    }
    
    @Override
    protected NetworkError parseNetworkError(NetworkError error){
    	
        try {
        	// When the error carries no response, an empty NetworkError is returned and nothing is
        	// parsed.
        	if(error.networkResponse == null){
        		NetworkError tmp = new NetworkError();
        		return tmp;
        	}

        	NetworkResponse	networkResponse = error.networkResponse;
        	
            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            LogUtil.d(TAG+" Response is: "+ json);
                      
        	// The error body is read as a ResponseStruct, not as mClass.
        	ResponseStruct responseStruct = mGson.fromJson(json,ResponseStruct.class);

        	if(responseStruct != null){
        		  
        		  LogUtil.d(TAG+" result code is: "+responseStruct.getResultCode());
        		  LogUtil.d(TAG+" result message is: "+responseStruct.getResultMessage());
        		  // The numeric result code is passed to NetworkError as text, e.g. 4001 becomes
        		  // "4001".
        		  NetworkError tmp = new NetworkError(Integer.toString(responseStruct.getResultCode()));
        		  return tmp;
        	}
        	else{	
        		LogUtil.d(TAG+" ResponseStruct is null");
        		
        		// A null parse result gives a fixed text instead of a result code.
        		NetworkError tmp = new NetworkError("ResponseStruct is null");
        		return tmp;
        	}			
	
        } catch (UnsupportedEncodingException e) {
        	NetworkError tmp = new NetworkError("UnsupportedEncodingException");
    		return tmp;
        }catch (JsonSyntaxException e) {
        	System.out.println(TAG+"JsonSyntaxException Occured ");
    		 e.printStackTrace();
             // Each failure kind gives its own fixed text, so callers can tell it apart from a
             // server result code.
             NetworkError tmp = new NetworkError("JsonSyntaxException");
     		 return tmp;
         }
    }
    
    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
