/*
 * Opens configuration from a path that may be a classpath: reference, an absolute path, a URL, or
 * a plain name tried as a resource and then as a file. getInputStreamFromPath picks the source;
 * genPropFormPath loads the stream as Properties, in XML form when the file name ends in .xml, and
 * genYamlObjFormPath parses it with SnakeYAML. Both close the stream after reading and return null
 * when no source could be opened.
 */
package com.galnovex.cloud.middleware;

import com.galnovex.cloud.mwclient.MwClientStartUp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.yaml.snakeyaml.Yaml;

public class PropertyUtils {
    private static final Logger logger = LoggerFactory.getLogger(PropertyUtils.class);
    public static Properties genPropFormPath(String path) throws InvalidPropertiesFormatException, IOException {
        Properties prop =new Properties();
        // Normalizing first lets the .xml check below see the actual file name.
        path = StringUtils.cleanPath(path);
        String filename = StringUtils.getFilename(path);
        InputStream in = getInputStreamFromPath(path);
        // A missing source yields null rather than an empty Properties.
        if (in == null) return null;
        try {
            if (filename != null && filename.endsWith(".xml")) {
                prop.loadFromXML(in);
            } else {
                prop.load(in);
            }
            return prop;
        } finally {
            in.close();
        }
    }
    public static Object genYamlObjFormPath(String path){
        Yaml yaml = new Yaml();
        Object obj = null;
        InputStream in = getInputStreamFromPath(path);
        if (in != null) {
            try {
                obj = yaml.load(in);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        return obj;
    }
    /**
     * 支持文件路径/classpath/http
     * @param path
     * @return
     */
    public static InputStream getInputStreamFromPath(String path){
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        String realpath = path;
        if (path.startsWith("classpath:")) {
            // realpath is used only by the classpath: branch below; the other branches work on the
            // raw path.
            realpath = path.substring("classpath:".length());
            if(MwClientStartUp.isSpringboot() && realpath.startsWith("/")){
                //springboot classpath 读取为无/模式，jar包为带/模式
                realpath = realpath.substring(1);
            }
        }
        InputStream in = null;
        // Tested on the raw path, so classpath:/x goes to the next branch, while /x goes to the
        // class loader with its name unchanged and then to the file system.
        if (path.startsWith("/")) {
            //在jar包运行时读取classpath下会读getResource不到，所以需要判断in是否为空
            in = cl.getResourceAsStream(path);
            if(in == null) {
                in = readFromFile(path);
            }
        } else if (path.startsWith("classpath:")) {
            in = cl.getResourceAsStream(realpath);
        } else {
            // Any other path is tried as a URL first; a plain name makes the URL constructor throw
            // MalformedURLException, an IOException, which sends it to the class loader and then
            // the file system.
            try {
                URL url = new URL(path);
                in = url.openConnection().getInputStream();
            } catch (IOException ex) {
                try {
                    in = cl.getResourceAsStream(path);
                } catch (Exception e) {
                    //ignore 从文件读取
                }
                if(in == null) {
                    in = readFromFile(path);
                }
            }
        }
        return in;
    }

    /**
     * Returns null and logs an error when the file does not exist or cannot be opened.
     */
    private static InputStream readFromFile(String path){
        InputStream in = null;
        File file = new File(path);
        if(file.exists()){
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                logger.error("配置文件:"+path+"不存在");
            }
        }else{
            logger.error("配置文件:"+path+"读取失败");
        }
        return in;
    }
}
