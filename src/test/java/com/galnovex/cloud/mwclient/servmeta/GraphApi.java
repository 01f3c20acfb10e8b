package com.galnovex.cloud.mwclient.servmeta;

/**
 * A remote interface whose result classes refer to each other.
 */
public interface GraphApi {

    Node walk(Node from);

    class Node {
        public String name;
        public Edge out;
    }

    class Edge {
        public Node to;
    }
}
