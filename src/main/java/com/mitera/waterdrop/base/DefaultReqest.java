/*
 * Volley request that signs each call, parses the JSON reply into a given class with the shared
 * Gson mapper, and reacts to the server's result code. For GET, the constructor builds the query
 * string once from getParams, so the parameters and signature are fixed when the request is
 * created. getParams adds common fields, a clientInfo JSON string and the login ticket when one is
 * present, then an MD5 signature from getSig over the sorted, non-empty pairs.
 * parseNetworkResponse broadcasts USER_LOGOUT_NOTIFY on code 7 and passes other codes that are not
 * 1 to ProtocolManager.
 */
package com.mitera.waterdrop.base;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.utils.AppConfig;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.MD5Util;
import com.mitera.waterdrop.utils.ProtocolManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley adapter for JSON requests that will be parsed into Java objects by
 * Gson.
 */
public class DefaultReqest<T> extends Request<T> {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    public File mFile;
    private final Gson mGson;
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;
    private Map<String, String> paramMap;
    private String urlString;

    public DefaultReqest(int method, String url, Map<String, String> params,
            Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // 30 s timeout with one retry. With a backoff multiplier of 1.0, the retry's timeout
        // becomes 30000 + 30000 × 1.0 = 60000 ms.
        setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        mClazz = clazz;
        mListener = listener;
        paramMap = params;
        urlString = url;
        if (method == Method.GET) {
            try {
                // On failure the stack trace is printed and urlString stays the bare URL with no
                // query.
                urlString = getUrl(urlString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mGson = GsonMapper.getInstance();
    }

    @Override
    public String getUrl() {
        // Overrides Volley's URL, so the dispatched request uses the signed query string built in
        // the constructor.
        return urlString;
    }

    /**
     * Values are URL-encoded but keys are not, and the order follows map iteration. For example,
     * {a=1, b=x y} gives url?a=1&b=x+y.
     */
    protected String getUrl(String urlString) throws AuthFailureError, UnsupportedEncodingException {
        Map<String, String> tempMap = getParams();
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : tempMap.entrySet()) {
            sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
            sb.append("&");
        }
        String s = sb.toString();
        // Removes the trailing separator left by the loop.
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }
        return urlString + "?" + s;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsed;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger.i("服务器返回： " + urlString, json);
            // When mClazz is LinkedHashMap, Gson stores JSON numbers as Double, which is why the
            // map branch compares code with 7.0 and 1.0.
            T resultT = mGson.fromJson(json, mClazz);
            if (resultT instanceof BaseResponse) {
                // Code 7 marks a kicked user. The broadcast is sent, and the parsed object is
                // still delivered as a success below.
                if (((BaseResponse) resultT).getCode() == 7) {
                    // 被踢的用户
                    Intent intent = new Intent("USER_LOGOUT_NOTIFY");
                    App.getContext().sendBroadcast(intent);
                }else if (((BaseResponse) resultT).getCode()!=1){
                    ProtocolManager.sendRequestFaild(urlString,json);
                }
            }else if(resultT instanceof  LinkedHashMap){
               if (((LinkedHashMap) resultT).containsKey("code")){

                   Object value = ((LinkedHashMap) resultT).get("code");
                   if (value.equals(7.0)){
                       Intent intent = new Intent("USER_LOGOUT_NOTIFY");
                       App.getContext().sendBroadcast(intent);
                       // Unlike the BaseResponse branch, this returns without building a Response
                       // for the map reply.
                       return null;

                   }else if (!value.equals(1.0)){

                      ProtocolManager.sendRequestFaild(urlString,json);

                   }

               }
            }

            // Error codes other than 7 still reach the listener as a successful response; only
            // charset and JSON failures go to the error listener.
            parsed = Response.success(resultT,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            parsed = Response.error(new ParseError(e));
        }
        return parsed;
    }

    @Override
    protected void deliverResponse(T response) {

        mListener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        if (paramMap == null) {
            paramMap = new HashMap<String, String>();
        }
        // getParams can run more than once on the same map (the GET constructor, then Volley), so
        // the old signature is removed before the map is signed again.
        paramMap.remove("sig");
        paramMap.put("v", App.getSharePref().getString("version", ""));
        paramMap.put("appId", "2001");
        // reqTime changes on every call, so each call produces a different signature.
        paramMap.put("reqTime", String.valueOf(System.currentTimeMillis()));
        paramMap.put("uniqid", App.getSharePref().getString("uniqid", ""));

        Map<String, String> map = new HashMap<String, String>();
        map.put("model", Build.MODEL);
        map.put("version", Build.VERSION.RELEASE);
        map.put("os", "Android");

        map.put("startTime", AppConfig.getStartTimer(1));
        map.put("resumeTime", AppConfig.getStartTimer(2));
        map.put("channel", AppConfig.getChannel());
        String locString = AppConfig.getUserLocation();
        if (!TextUtils.isEmpty(locString)) {
            // Location is expected as "lon,lat"; a string with any other number of parts, such as
            // "1,2,3", is left out.
            String[] locs = locString.split(",");
            if (locs.length == 2) {
                map.put("lon", locs[0]);
                map.put("lat", locs[1]);
            }
        }
        // The device fields go in as one JSON string value, so they enter the signature as a
        // single pair.
        paramMap.put("clientInfo", GsonMapper.getInstance().toJson(map));

        String t = App.getUserInfo().getTicket();
        if (!TextUtils.isEmpty(t)) {
            paramMap.put("t", t);
        }

        // Signing includes the user's secret key unless the URL is in Configs.noneTokenList or the
        // params hold a non-empty value under the Configs.Non_Token_Value key.
        boolean sigType = needLogin();
        if (!TextUtils.isEmpty(paramMap.get(Configs.Non_Token_Value))) {
            sigType = false;
        }
        // Computed last, over every other parameter already in the map.
        paramMap.put("sig", getSig(paramMap, sigType));

        return paramMap;
    }

    protected String getSig(Map<String, String> params, boolean hasT) {
        if (null == params) {
            throw new NullPointerException("代签名键值对为空！( 详情见hkrt.icardpay.Utils.Sign.signNameValue() )");
        }
        String str = nameValuePairsToStr(params);
        // Only the first 5000 characters are hashed.
        if (str.length() > 5000) {
            str = str.substring(0, 5000);
        }
        if (hasT) {
            // The stored user's secret key is appended after SIGN_KEY before hashing.
            return MD5Util.getMD5String(str + SIGN_KEY + App.getUserInfo().getSecretKey());
        } else {
            return MD5Util.getMD5String(str + SIGN_KEY);
        }
    }

    /**
     * 将name和value的键值对转换成字符串
     */
    private String nameValuePairsToStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
                    params.entrySet());
            // 对所有传入的参数按照字段名从小到大排序
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    // String compareTo uses UTF-16 code order, so uppercase keys sort before
                    // lowercase ones. For example: appId, clientInfo, reqTime, t, uniqid, v.
                    return (o1.getKey()).toString().compareTo(o2.getKey());
                }
            });
            for (int i = 0; i < infoIds.size(); i++) {
                Map.Entry<String, String> entry = infoIds.get(i);
                // 不把登录票据写入日志
                String id = "t".equals(entry.getKey()) ? entry.getKey() + "=***" : entry.toString();
                Logger.i(id);
            }
            for (Map.Entry<String, String> item : infoIds) {
                // Null and empty values are skipped, and pairs are joined with no separator. For
                // example, a=1, b="" and c=3 give "a=1c=3".
                if (!TextUtils.isEmpty(item.getValue())) {
                    sb.append(item.getKey() + "=" + item.getValue());
                }
            }
        } else {
            return null;
        }
        return sb.toString();
    }

    private boolean needLogin() {
        // Matches the whole urlString exactly against the list.
        if (Configs.noneTokenList.contains(urlString)) {
            return false;
        }
        return true;
    }
}
