/*
 * Volley POST that uploads one file as a multipart part named "file", together with signed form
 * fields, and parses the JSON reply into the given class. Parameters are added lazily: the first
 * getBody call runs setParams, which fills the common fields, clientInfo and the ticket, signs
 * them, and adds every pair as a UTF-8 text part. mParamsSet stops later getBody calls from adding
 * the parts again. getBodyContentType reads its boundary-bearing type from the same entity, so the
 * header matches the body. Unlike DefaultReqest, the reply's result code is not inspected.
 */
package com.mitera.waterdrop.base;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.utils.AppConfig;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest<T> extends Request<T> {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private final Gson mGson;
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;
    private Map<String, String> paramMap;
    private final String urlString;
    public File mFile;
    /**
     * One entity holds the file and text parts for the whole life of the request.
     */
    private MultipartEntity entity = new MultipartEntity();
    private boolean mParamsSet = false;

    public MultipartRequest(File file, String url, Map<String, String> params,
            Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        urlString = url;
        mClazz = clazz;
        mListener = listener;
        paramMap = params;
        mGson = GsonMapper.getInstance();
        FileBody fileBody = new FileBody(file);
        // Added in the constructor, so the file part comes before every text part.
        entity.addPart("file", fileBody);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsed;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger.i("服务器返回： ", json);
            // Any reply that parses is delivered as a success, whatever its code.
            parsed = Response.success(mGson.fromJson(json, mClazz),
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


    protected void setParams() throws Exception {
        if (paramMap == null) {
            paramMap = new HashMap<String, String>();
        }
        // Needs no removal of an old sig, since mParamsSet lets setParams complete only once per
        // request.
        paramMap.put("v", App.getSharePref().getString("version", ""));
        paramMap.put("appId", "2001");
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
            String[] locs = locString.split(",");
            if (locs.length == 2) {
                map.put("lon", locs[0]);
                map.put("lat", locs[1]);
            }
        }
        paramMap.put("clientInfo", GsonMapper.getInstance().toJson(map));

        String t = App.getUserInfo().getTicket();
        if (!TextUtils.isEmpty(t)) {
            paramMap.put("t", t);
        }
        // Always signed without the user's secret key (hasT false), whatever the login state.
        paramMap.put("sig", getSig(paramMap, false));

        Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Every pair, including sig and t, becomes a UTF-8 text part, in map iteration order.
            entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
        }
    }

    protected String getSig(Map<String, String> params, boolean hasT) {
        if (null == params) {
            throw new NullPointerException("代签名键值对为空！( 详情见hkrt.icardpay.Utils.Sign.signNameValue() )");
        }
        String str = nameValuePairsToStr(params);
        if (str.length() > 5000) {
            str = str.substring(0, 5000);
        }
        if (hasT) {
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
                // Unlike DefaultReqest, empty values are kept. For example, a=1, b="" and c=3 give
                // "a=1b=c=3".
                sb.append(item.getKey() + "=" + item.getValue());
            }
        } else {
            return null;
        }
        return sb.toString();
    }

    @Override
    public String getBodyContentType() {
        // The value includes the multipart boundary of this entity.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        try {
            // The flag is set only after setParams completes. If it throws, the exception is
            // printed and the body is still written with whatever parts the entity holds.
            if (!mParamsSet) {
                setParams();
                mParamsSet = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The whole entity, including the file contents, is buffered in memory. On IOException
            // the error is logged and the bytes written so far are returned.
            entity.writeTo(bos);
        } catch (IOException e) {
            Logger.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }
}
