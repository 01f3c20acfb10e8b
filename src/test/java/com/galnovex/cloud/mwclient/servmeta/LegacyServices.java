/*
 * Gives the older metadata client's scan a few shapes to read. Orders overloads find on one path,
 * one version with GET and one with POST. It inherits status from a Base that has no @RemoteCall
 * and takes nested generic List parameters. Ping is an annotated interface with no implementation.
 * ServMetaTest reads only the signatures, parameter names and mapping URLs.
 */
package com.galnovex.cloud.mwclient.servmeta;

import com.galnovex.cloud.servmeta.client.annotation.RemoteCall;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Services of the older service-metadata client (its own @RemoteCall): a controller with an overload, an inherited
 * method and generic parameters, and an interface.
 */
public class LegacyServices {

    @RemoteCall
    @RequestMapping("/legacy")
    public static class Orders extends Base {

        @GetMapping("/orders")
        public List<GraphApi.Node> find(String owner) {
            return null;
        }

        @PostMapping("/orders")
        public String find(String owner, int page) {
            return owner + page;
        }

        /**
         * The three List forms are an interface element, a wildcard bound and a nested Map;
         * ServMetaTest expects the generics null, GraphApi, OrderApi.Part and java.util.Map.
         */
        @PostMapping("/shapes")
        public String shapes(List<GraphApi> apis, List<? extends OrderApi.Part> parts,
                List<Map<String, OrderApi.Part>> nested) {
            return null;
        }
    }

    public static class Base {

        @GetMapping("/status")
        public String status(String region) {
            return region;
        }
    }

    @RemoteCall
    public interface Ping {

        @GetMapping("/ping")
        String ping(String who);
    }
}
