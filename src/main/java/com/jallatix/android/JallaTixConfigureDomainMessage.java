/*
 * Builds an HTTP POST to the URL in the "cfgurl" parameter. The body is a JSON object with a fixed
 * "key" value and command "c" set to "svrinfo", plus "f" set to "version" when "isupdate" is true.
 * createMessageRunnable hands this message to a JallaTixConfigureDomainRunnable. Any failure while
 * building returns null instead of a request.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixConfigureDomainMessage extends JallaTixReqMessage {
    @Override
    public HttpRequestBase createHttpRequest() {
        HttpRequestBase request = null;
        try{
            request = new HttpPost(params.getString("cfgurl"));
            request.setHeader("Connection", "close");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            JSONObject jobj = new JSONObject();
            jobj.put("key", "abcdefghijklmnopqrstuvwxyz012345");
            jobj.put("c", "svrinfo");
            boolean updated = params.getBoolean("isupdate");
            if (updated != false) {
                jobj.put("f", "version");
            }
            ((HttpPost)request).setEntity(new StringEntity(jobj.toString()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return request;
    }
    @Override
    public Runnable createMessageRunnable() {
        return new JallaTixConfigureDomainRunnable(this);
    }
}
