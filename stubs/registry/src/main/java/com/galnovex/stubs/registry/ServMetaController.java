package com.galnovex.stubs.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the servmeta server: app check, RPC token refresh and check, and the upload of
 * service metadata. Every call must carry a YYCtoken that {@link Apps#verify} accepts. Answers are
 * JSON written by hand (string values), so that no XML converter picks them up.
 */
@RestController
@RequestMapping("/servmeta/servidl/auth")
public class ServMetaController {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json;charset=UTF-8";

    @Autowired
    private Apps apps;

    @Value("${registry.servmetadir:target/servmeta}")
    private String servMetaDir;

    /** The caller must sign with the app's own key pair. */
    @PostMapping(value = "/checkapp/{appId:.+}", produces = JSON)
    public String checkApp(@PathVariable String appId, HttpServletRequest req) {
        if (!appId.equals(apps.verify(req))) {
            return status(false);
        }
        List<String> domains = new ArrayList<>();
        String domainList = apps.get(appId, "domains");
        for (String domain : (domainList == null ? "" : domainList).split(",")) {
            if (!domain.trim().isEmpty()) {
                domains.add(domain.trim());
            }
        }
        Map<String, Object> ret = new LinkedHashMap<>();
        ret.put("status", "true");
        ret.put("data", apps.get(appId, "providerId"));
        ret.put("domains", domains);
        ret.put("RPCToken", apps.rpcToken(appId));
        return GSON.toJson(ret);
    }

    @PostMapping(value = "/refreshToken/{appId}/{token:.+}", produces = JSON)
    public String refreshToken(@PathVariable String appId, @PathVariable String token, HttpServletRequest req) {
        return status(appId.equals(apps.verify(req)) && token.equals(apps.rpcToken(appId)));
    }

    /** Called by the serving app with its own key pair about a caller's token. */
    @PostMapping(value = "/checkRpcToken/{appId}/{token:.+}", produces = JSON)
    public String checkRpcToken(@PathVariable String appId, @PathVariable String token, HttpServletRequest req) {
        if (apps.verify(req) == null) {
            return status(false);
        }
        Map<String, String> ret = new LinkedHashMap<>();
        ret.put("status", "true");
        ret.put("data", String.valueOf(token.equals(apps.rpcToken(appId))));
        return GSON.toJson(ret);
    }

    /** Keeps the posted metadata in {@code <servmetadir>/<servName>.json}; answers the bare word true or false. */
    @PostMapping(value = "/regserv", produces = "text/plain;charset=UTF-8")
    public String regserv(@RequestParam String servName, @RequestBody(required = false) String body,
            HttpServletRequest req) throws IOException {
        if (apps.verify(req) == null || !servName.matches("[\\w.-]+")) {
            return "false";
        }
        File dir = new File(servMetaDir);
        dir.mkdirs();
        Files.write(new File(dir, servName + ".json").toPath(), (body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
        return "true";
    }

    private static String status(boolean ok) {
        return "{\"status\":\"" + ok + "\"}";
    }
}
