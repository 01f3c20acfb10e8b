/*
 * Keeps one process-wide map of Entry objects, plus a root Entry per thread. addEntry stores each
 * entry under its general name: rootDesc#desc, or just desc when there is no root. The
 * two-argument getEntry builds the same key, while statTrace and the one-argument getEntry use the
 * exact string given. setRoot works only while the current thread has no root, so clearRoot must
 * run before another root can be set.
 */
package com.galnovex.cloud.mwclient.sentinel;

import com.galnovex.cloud.mwclient.sentinel.model.Entry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局实体管理器
 */
public class EntryManager {
    private Map<String, Entry> entryMap = new ConcurrentHashMap<>();
    /**
     * Each thread sees only its own root, and a reused thread keeps its previous root until
     * clearRoot runs.
     */
    private ThreadLocal<Entry> rootEntry = new ThreadLocal<>();

    private static EntryManager instance = new EntryManager();

    /**
     * 添加记录
     * @param entry
     */
    public static void addEntry(Entry entry){
        // A second entry with the same general name replaces the first.
        instance.entryMap.put(getGeneralName(entry), entry);
    }

    /**
     * 根据去掉Root的描述获取某一实体的数据
     * @param desc
     * @return
     */
    public static Entry getEntry(String desc){
        return instance.entryMap.get(desc);
    }
    
    /**
     * 根据描述 和 root描述获取某一实体的数据
     * @param desc
     * @param rootDesc
     * @return
     */
    public static Entry getEntry(String desc,String rootDesc){
        return instance.entryMap.get(getGeneralName(desc,rootDesc));
    }

    /**
     * 设置当前调用链路的根节点
     * @param entry
     */
    public static void setRoot(Entry entry){
        if(instance.rootEntry.get() == null){
            instance.rootEntry.set(entry);
        }
    }

    /**
     * 清空Root
     */
    public static void clearRoot(){
        instance.rootEntry.remove();
    }

    /**
     * 记录一次实体的数据
     * @param desc
     */
    public static void statTrace(String desc,String key){
        if(instance.entryMap.get(desc)!=null) {
            instance.entryMap.get(desc).statTrace(key);
        }
    }

    /**
     * 获取实体的全名，desc加上rootDesc
     * @return
     */
    public static String getGeneralName(Entry entry){
        // For example, rootDesc "A" with desc "b" gives "A#b"; a null rootDesc gives just "b".
        if(entry.getRootDesc() != null){
            return entry.getRootDesc() + "#" + entry.getDesc();
        }else{
            return entry.getDesc();
        }
    }
    public static String getGeneralName(String desc,String rootDesc){
        if(rootDesc != null){
            return rootDesc + "#" + desc;
        }else{
            return desc;
        }
    }
}
