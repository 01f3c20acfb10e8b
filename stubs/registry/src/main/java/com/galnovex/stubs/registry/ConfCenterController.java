package com.galnovex.stubs.registry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the config centre: serves the bytes of {@code <confdir>/<app>/<env>/<version>/<key>},
 * or of {@code .../<version>/<group>/<key>} when a group is given and that file exists; 404 otherwise.
 */
@RestController
public class ConfCenterController {

    @Value("${registry.confdir:confcenter}")
    private String confDir;

    @GetMapping("/confcenter/api/config/file")
    public ResponseEntity<byte[]> file(@RequestParam String app, @RequestParam String env, @RequestParam String version,
            @RequestParam(required = false) String group, @RequestParam String key) throws IOException {
        File base = new File(confDir).getCanonicalFile();
        File dir = new File(base, app + "/" + env + "/" + version);
        File file = new File(dir, key);
        if (group != null && !group.isEmpty() && new File(dir, group + "/" + key).isFile()) {
            file = new File(dir, group + "/" + key);
        }
        file = file.getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile()) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM).body(Files.readAllBytes(file.toPath()));
    }
}
