package com.galnovex.stubs.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the access centre's sign-key endpoint. It takes the form of either verifier
 * (YYCaccessKey/YYCaccessUrl/YYCaccessTs or _yyc_accessKey/_yyc_accessUrl/_yyc_accessTs) and
 * answers the sign key that the client SDK derives from the same app's key pair.
 */
@RestController
public class AccessCenterController {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    @Autowired
    private Apps apps;

    @PostMapping(value = "/accesscenter/api/v1/access/signkey", produces = "application/json;charset=UTF-8")
    public String signKey(HttpServletRequest req) {
        String accessKey = param(req, "accessKey");
        String url = param(req, "accessUrl");
        String ts = param(req, "accessTs");
        String appId = accessKey == null ? null : apps.appIdByAccessKey(accessKey);
        Map<String, String> ret = new LinkedHashMap<>();
        if (appId == null || url == null || ts == null) {
            ret.put("status", "false");
            ret.put("msg", "unknown access key or missing parameter");
            return GSON.toJson(ret);
        }
        ret.put("status", "true");
        ret.put("data", Apps.signKey(accessKey, apps.get(appId, "accessSecret"), ts, url));
        ret.put("providerId", apps.get(appId, "providerId"));
        ret.put("userCode", appId);
        return GSON.toJson(ret);
    }

    private static String param(HttpServletRequest req, String name) {
        String value = req.getParameter("YYC" + name);
        return value != null ? value : req.getParameter("_yyc_" + name);
    }
}
