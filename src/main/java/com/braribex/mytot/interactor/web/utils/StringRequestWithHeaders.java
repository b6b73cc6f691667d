/*
 * Volley string request whose headers can be set one at a time before it is queued; the map built
 * by setHeader replaces, rather than adds to, the headers Volley would otherwise send.
 */
package com.braribex.mytot.interactor.web.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class StringRequestWithHeaders extends StringRequest{

    /**
     * Stays null until the first setHeader call, which keeps the superclass headers in use.
     */
    protected Map<String,String> headers;

    public StringRequestWithHeaders(String url, Response.Listener<String> response_listener, Response.ErrorListener error_listener){
        super(url,response_listener,error_listener);
    }

    public StringRequestWithHeaders(int method, String url, Response.Listener<String> response_listener,
                                    Response.ErrorListener error_listener){
        super(method,url,response_listener,error_listener);
    }

    @Override
    public Map<String,String> getHeaders() throws AuthFailureError{
        // With no header set, this falls back to the superclass map; once any header is set, only
        // the set ones are returned.
        return headers!=null ? headers : super.getHeaders();
    }

    public void setHeader(String key,String value){
        if(headers==null){
            headers= new HashMap<>();
        }
        // A repeated key overwrites the earlier value.
        headers.put(key,value);
    }
}
