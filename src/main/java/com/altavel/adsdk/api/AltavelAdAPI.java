/*
 * Posts the appid, the slotid and the host package name as JSON to the sign-in endpoint and keeps
 * the parsed reply. signIn queues the request on HttpUtil, and onResult, which runs on the main
 * thread, replaces signInEntity. So getSignInEntity returns null until the first successful reply
 * and the latest reply after that. Errors are only logged, which leaves any earlier entity in
 * place.
 */
package com.altavel.adsdk.api;

import android.content.Context;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.BaseParser;
import com.altavel.adsdk.entity.SignInEntity;
import com.altavel.adsdk.utils.SDKLog;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Registers the app with the ad server and keeps the reply.
 */
public class AltavelAdAPI implements TaskEntity.OnResultListener {
    private static final String SIGN_IN_URL = "http://api.adserver.example/phone/signin.php";
    private static AltavelAdAPI instance;
    /**
     * Written by onResult on the main thread and read by getSignInEntity.
     */
    private SignInEntity signInEntity;

    public static synchronized AltavelAdAPI getInstance() {
        if (instance == null) {
            instance = new AltavelAdAPI();
        }
        return instance;
    }

    public SignInEntity getSignInEntity() {
        return signInEntity;
    }

    public void signIn(Context context, String appid, String slotid) {
        try {
            JSONObject json = new JSONObject();
            json.put("appid", appid);
            json.put("slotid", slotid);
            json.put("pkg", context.getPackageName());
            // Queued at the head of HttpUtil's queue, ahead of older pending requests.
            HttpUtil.AddTaskToQueueHead(SIGN_IN_URL, new StringEntity(json.toString(), "utf-8"), 261,
                    new SignInParser(), this);
        } catch (Exception e) {
            SDKLog.e("AltavelAdAPI", "signIn:" + e);
        }
    }

    @Override
    public void onResult(Object result) {
        signInEntity = (SignInEntity) ((TaskEntity) result).outObject;
        SDKLog.e("AltavelAdAPI", "signIn:" + signInEntity);
    }

    @Override
    public void onError(Object result) {
        SDKLog.e("AltavelAdAPI", "signIn failed:" + ((TaskEntity) result).errorMsg.errorMessage);
    }

    private static class SignInParser extends BaseParser {
        @Override
        public Object parse(String body) throws Exception {
            JSONObject json = new JSONObject(body);
            SignInEntity entity = new SignInEntity();
            // Missing fields don't fail parsing: ret defaults to -1 and the strings default to
            // empty.
            entity.setRet(json.optInt("ret", -1));
            entity.setAid(json.optString("aid"));
            entity.setRid(json.optString("rid"));
            entity.setUrl(json.optString("url"));
            entity.setSlf(json.optString("slf"));
            ArrayList<String> pkgList = new ArrayList<String>();
            JSONArray pkgs = json.optJSONArray("pkgList");
            // A missing pkgList gives an empty list, never null. A body that is not JSON throws
            // from the constructor above, and HttpUtil reports it as an error.
            for (int i = 0; pkgs != null && i < pkgs.length(); i++) {
                pkgList.add(pkgs.optString(i));
            }
            entity.setPkgList(pkgList);
            return entity;
        }
    }
}
