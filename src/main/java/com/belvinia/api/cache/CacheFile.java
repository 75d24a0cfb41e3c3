/*
 * Loads the cache configuration XML into the namespace maps and loads it again when a file monitor
 * calls back. loadCacheXml reads the file at the static filePath and logs the default servers. It
 * records each comp host's first cache server in compCS. For every qns entry it puts the table,
 * time, key and jid source into the maps obtained from CacheTable, CacheTime, CacheNodeKey and
 * CacheJid. addListener registers this object with a FileTask and MonitorTimer, and invoke, the
 * listener callback, runs loadCacheXml again.
 */
package com.belvinia.api.cache;

import com.belvinia.api.config.CacheConfiguration;
import com.belvinia.api.util.FileUtil;
import com.belvinia.common.monitor.file.FileListener;
import com.belvinia.common.monitor.file.FileTask;
import com.belvinia.common.monitor.file.MonitorTimer;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheFile implements FileListener {
    private static final Logger log = LoggerFactory.getLogger(CacheFile.class);

    private String version = "0";

    /**
     * These maps come from the static getters, so puts here land in the maps that Cache's lookups
     * read, as CacheJid's get shows for jidMap.
     */
    private ConcurrentHashMap<String, String> cTab = CacheTable.getTableMap();

    private ConcurrentHashMap<String, Integer> cTime = CacheTime.getTimeMap();

    private ConcurrentHashMap<String, String> cNode = CacheNodeKey.getNodeMap();

    private ConcurrentHashMap<String, String> cJid = CacheJid.getJidMap();

    /**
     * Unlike the maps above, this is per instance: it maps host to ip:port and is filled only for
     * comps that have a server entry.
     */
    private ConcurrentHashMap<String, String> compCS = new ConcurrentHashMap<String, String>();

    private static String filePath = CacheConfiguration.getMcacheFile();

    private static final FileUtil fu = new FileUtil();

    public void loadCacheXml() throws Exception {
        // The root needs a defServers element, and each comp needs mcacheServers and mcacheParas
        // elements, or this throws.
        Element et = fu.parseXML(fu.loadFile(getFilePath()));
        version = et.attributeValue("version");
        Element ds = et.element("defServers");
        Iterator<?> ids = ds.elementIterator();
        while(ids.hasNext()){
            Element ent = (Element) ids.next();
            String s = ent.attributeValue("ip") + ":" + ent.attributeValue("port");
            log.info("cache server: " + s);
        }
        Iterator<?> comp = et.elementIterator("comp");
        while(comp.hasNext()){
            Element ent = (Element) comp.next();
            if(ent.element("mcacheServers").element("server") != null){
                // init cache server
                String s = ent.element("mcacheServers").element(
                        "server")
                        .attributeValue("ip")
                        + ":"
                        + ent.element("mcacheServers").element(
                        "server").attributeValue(
                        "port");
                compCS.put(ent.attributeValue("host"),s);
                log.info(ent.attributeValue("host") + "'s cache server : " + s);
            }
            Iterator<?> cp = ent.element("mcacheParas").elementIterator("qns");
            while(cp.hasNext()){
                // Entries are added or overwritten but never removed, so a namespace deleted from
                // the file keeps its old values after a reload. Every qns needs all four
                // attributes and a numeric cacheTime, because ConcurrentHashMap rejects null
                // values and Integer.valueOf rejects non-numbers.
                Element elt = (Element) cp.next();
                cTab.put(elt.attributeValue("name"), elt.attributeValue("cacheTable"));
                cTime.put(elt.attributeValue("name"), Integer.valueOf(elt.attributeValue("cacheTime")));
                cNode.put(elt.attributeValue("name"), elt.attributeValue("cacheKey"));
                cJid.put(elt.attributeValue("name"), elt.attributeValue("cacheJid"));
                log.info(elt.attributeValue("name") + " : " + elt.attributeValue("cacheTable")
                        + "," + elt.attributeValue("cacheTime")
                        + "," + elt.attributeValue("cacheKey")
                        + "," + elt.attributeValue("cacheJid"));
            }
        }
    }

    public void addListener() {
        // Watches the same path that loadCacheXml reads, with this object as the listener whose
        // invoke reloads it.
        FileTask ft = new FileTask(this.getFilePath());
        ft.addlistener(this);
        MonitorTimer mt = new MonitorTimer();
        mt.setDate(new Date());
        mt.setSecond(2);
        mt.start(ft);
    }

    public void invoke() {
        try {
            // A failed reload is only printed. Puts made before the failure stay, so a file broken
            // partway leaves the earlier entries updated.
            this.loadCacheXml();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getFilePath() {
        return filePath;
    }

    /**
     * A new path affects later loads and addListener calls; a FileTask that is already running
     * keeps the path string it was given.
     */
    public static void setFilePath(String filePath) {
        CacheFile.filePath = filePath;
    }

    public ConcurrentHashMap<String, String> getCompCS() {
        return compCS;
    }

    public void setCompCS(ConcurrentHashMap<String, String> compCS) {
        this.compCS = compCS;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
