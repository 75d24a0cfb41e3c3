package com.belvinia.api.core.connection;

import com.belvinia.api.cache.Cache;
import com.belvinia.api.cache.CacheParas;
import com.belvinia.api.config.ComponentConfBean;
import com.belvinia.api.config.ComponentConfiguration;
import com.belvinia.api.config.BelviniaConfiguration;
import com.belvinia.api.exception.ConnectionException;
import com.belvinia.api.packet.IQ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one started JabberComponent per configured router and picks one of them for each packet.
 * The choice is remembered per destination key in routeMap.
 */
public class MultiRouterConnection extends AbstractConnection {

	private static final Logger log = LoggerFactory.getLogger(MultiRouterConnection.class);
	
	private JabberComponent jabberComponent;

	/**
	 * Reads the configuration, then connects. Failures in either step are only printed, so the
	 * instance can end up with no components.
	 */
	public MultiRouterConnection() {
		parseConfiguration();
		connection();
	}
	
	/**
	 * Replaces the list held by ComponentConfiguration with the given one, then connects every
	 * entry.
	 */
	public MultiRouterConnection(List<ComponentConfBean> list) {
		ComponentConfiguration.setCompList(list);
		connection();
	}

	private void parseConfiguration() {
		try {
			ComponentConfiguration cc = new ComponentConfiguration();
			cc.parserConfiguration();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private List<JabberComponent> jcList = new ArrayList<JabberComponent>();

	/**
	 * A null configuration list leaves jcList empty. Each router is tried on its own: one that
	 * fails to start is printed and stays in jcList, where its restarter keeps trying, and the later
	 * routers are still connected. jabberComponent is left pointing at the last component created.
	 */
	private void connection() {
		try {
			if (null == ComponentConfiguration.getCompList()) {
				return;
			}
			for (ComponentConfBean ccb : ComponentConfiguration.getCompList()) {
				try {
					jabberComponent = new JabberComponent(ccb.getHost(), ccb.getPort(), ccb.getSecret(),
							ccb.getServiceName(), ccb.getServiceHost());
					jcList.add(jabberComponent);
					jabberComponent.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes through jabberComponent, the last component created by connection(). A failure, or
	 * having no component at all, is thrown as a ConnectionException.
	 */
	public void send(Element et) throws ConnectionException {
		try {
			jabberComponent.send(jabberComponent,et);
		} catch (Exception e) {
			throw new ConnectionException(e);
		}
	}
	
	/**
	 * Maps a destJid + "_" + to key to the component last used for it.
	 */
	private Map<String,JabberComponent> routeMap = new Hashtable<String,JabberComponent>();
	
	public Element sendPacket(Element et) throws ConnectionException {
		if(null==et){
			return null;
		}
		String destJid = getJid(et);
		String to = et.attributeValue("to");
		// For example, destJid "a@host" and to "svc" give "a@host_svc". When getJid finds nothing,
		// the key starts with "null_".
		String key = destJid + "_" + to;
		JabberComponent jc = null;
		List<JabberComponent> ll = null;
		if(routeMap.containsKey(key)){
			jc = routeMap.get(key);
			// A remembered component whose session has closed is swapped for an open one. The loop
			// has no break, so the last open component in jcList wins.
			if(!jc.getDomTransformer().getSession().isOpen()){
				for(JabberComponent jc1:jcList){
					if(jc1.getDomTransformer().getSession().isOpen()){
						jc = jc1;
					}
				}
			}
			Map<String,JabberComponent> gc = jc.getCompMap();
			// If the remembered component lists the target in its compMap, it is kept and all of
			// jcList becomes the candidate list.
			if(gc.containsKey(to)){
				ll = jcList;
			}
			else{
				// Shuffling a copy with a time seed varies which router is tried first, and leaves
				// the shared jcList untouched for other threads.
				ll = new ArrayList<JabberComponent>(jcList);
				Collections.shuffle(ll,new Random(System.currentTimeMillis()));
				Map<String,JabberComponent> m = null;
				if("iq".equals(et.getName())){
					// An iq stops at the first component whose compMap holds the target. If none
					// does, m is the last map tried, m.get(to) is null, and the packet is dropped
					// below.
					for(int i=0;i<ll.size();i++){
						 m = ll.get(i).getCompMap();
						if(m.containsKey(to)){
							break;
						}
					}
					if(null==m){
						return null;
					}
					jc = m.get(to);
				}
				else if("message".equals(et.getName())){
					// A message goes to whichever component the shuffle put first, and to none when
					// there is no component.
					jc = ll.isEmpty() ? null : ll.get(0);
				}
				if(null==jc){
					log.info(to+" is unavailable");
					return null;
				}
				if(!jc.getDomTransformer().getSession().isOpen()){
					for(JabberComponent jc1:jcList){
						if(jc1.getDomTransformer().getSession().isOpen()){
							jc = jc1;
						}
					}
				}
				routeMap.put(key, jc);
			}
		}
		else{
			ll = new ArrayList<JabberComponent>(jcList);
			Collections.shuffle(ll,new Random(System.currentTimeMillis()));
			Map<String,JabberComponent> m = null;
			if("iq".equals(et.getName())){
				for(int i=0;i<ll.size();i++){
					 m = ll.get(i).getCompMap();
					if(m.containsKey(to)){
						break;
					}
				}
				if(null==m){
					return null;
				}
				jc = m.get(to);
			}
			else if("message".equals(et.getName())){
				jc = ll.isEmpty() ? null : ll.get(0);
			}
			if(null==jc){
				log.info(to+" is unavailable");
				return null;
			}
			if(!jc.getDomTransformer().getSession().isOpen()){
				for(JabberComponent jc1:jcList){
					if(jc1.getDomTransformer().getSession().isOpen()){
						jc = jc1;
					}
				}
			}
			routeMap.put(key, jc);
		}
		// The chosen component is handed the candidate list before anything is sent.
		jc.setJcList(ll);
		Element elt = null;
		// With caching on, a "query" result is wrapped in an iq of type result, with the id copied
		// and from/to swapped. Example: a request id 7 from A to B gets back iq id 7 from B to A.
		// Any other result is returned as is. If the cache or the send throws, a ConnectionException
		// is thrown.
		if (BelviniaConfiguration.getBelviniaConfBean().isCache()) {

			Cache c = Cache.getInstance();
			c.initialize();
			CacheParas cp = new CacheParas();
			Element ent = DocumentFactory.getInstance().createElement("iq");
			ent.addAttribute("id", et.attributeValue("id"));
			ent.addAttribute("from", et.attributeValue("to"));
			ent.addAttribute("to", et.attributeValue("from"));

			try {
				elt = c.cacheStrategy(et, Cache.Type.GETCACHE, cp, jc);
				if (elt == null || !elt.getName().equals("query")) {
					return elt;
				}
				ent.addAttribute("type", "result");
				ent.add(elt);
				return ent;
			} catch (Exception e) {
				throw new ConnectionException(e);
			}
		} else {
			try {
				elt = jc.sendPacket(jc ,et);
			} catch (Exception e) {
				throw new ConnectionException(e);
			}
		}

		return elt;
	}

	/**
	 * For an iq, the first match wins, in this order: query/item/destJid, query/destJid,
	 * query/item/username, query/username, query/item/jid; a missing query or item matches none of
	 * its paths. For a message, "to" and then "from" are used if they contain the domain literal.
	 */
	public String getJid(Element et) {
		if(null!=et && "iq".equals(et.getName())){
			Element q = et.element("query");
			Element qi = null == q ? null : q.element("item");
			Element qid = null == qi ? null : qi.element("destJid");
			if(null!=qid){
				return qid.getText();
			}
			Element  qd = null == q ? null : q.element("destJid");
			if(null!=qd){
				return qd.getText();
			}
			Element  elt = null == qi ? null : qi.element("username");
			if(null!=elt){
				return elt.getText();
			}
			Element  qu = null == q ? null : q.element("username");
			if(null!=qu){
				return qu.getText();
			}
			Element  qij = null == qi ? null : qi.element("jid");
			if(null!=qij){
				return qij.getText();
			}
		}
		if(null!=et && "message".equals(et.getName())){
			String to = et.attributeValue("to");
			if(null!=to && to.indexOf("@corpchat.example")>-1){
				return to;
			}
			String from = et.attributeValue("from");
			if(null!=from && from.indexOf("@corpchat.example")>-1){
				return from;
			}
		}
		
		return null;
	}
	
	/**
	 * Starts every component again.
	 */
	public void start() throws Exception {
		if (null != jcList && jcList.size() > 0)
			for (JabberComponent jc : jcList) {
				jc.start();
			}
	}

	public void stop() throws Exception {
		if (null != jcList && jcList.size() > 0)
			for (JabberComponent jc : jcList) {
				jc.stop();
			}
	}

	/**
	 * Routes exactly like sendPacket(Element), but a null packet throws instead of returning null.
	 * The cache is used only when isUseCache and the global cache flag are both true.
	 */
	@Override
	public Element sendPacket(Element et, boolean isUseCache)
			throws ConnectionException {
		if (null == et) {
			throw new IllegalArgumentException("packet cannot be null");
		}
		
		String destJid = getJid(et);
		String to = et.attributeValue("to");
		String key = destJid + "_" + to;
		JabberComponent jc = null;
		List<JabberComponent> ll = null;
		if(routeMap.containsKey(key)){
			jc = routeMap.get(key);
			if(!jc.getDomTransformer().getSession().isOpen()){
				for(JabberComponent jc1:jcList){
					if(jc1.getDomTransformer().getSession().isOpen()){
						jc = jc1;
					}
				}
			}
			Map<String,JabberComponent> gc = jc.getCompMap();
			if(gc.containsKey(to)){
				ll = jcList;
			}
			else{
				ll = new ArrayList<JabberComponent>(jcList);
				Collections.shuffle(ll,new Random(System.currentTimeMillis()));
				Map<String,JabberComponent> m = null;
				if("iq".equals(et.getName())){
					for(int i=0;i<ll.size();i++){
						 m = ll.get(i).getCompMap();
						if(m.containsKey(to)){
							break;
						}
					}
					if(null==m){
						return null;
					}
					jc = m.get(to);
				}
				else if("message".equals(et.getName())){
					jc = ll.isEmpty() ? null : ll.get(0);
				}
				if(null==jc){
					return null;
				}
				if(!jc.getDomTransformer().getSession().isOpen()){
					for(JabberComponent jc1:jcList){
						if(jc1.getDomTransformer().getSession().isOpen()){
							jc = jc1;
						}
					}
				}
				routeMap.put(key, jc);
			}
		}
		else{
			ll = new ArrayList<JabberComponent>(jcList);
			Collections.shuffle(ll,new Random(System.currentTimeMillis()));
			Map<String,JabberComponent> m = null;
			if("iq".equals(et.getName())){
				for(int i=0;i<ll.size();i++){
					 m = ll.get(i).getCompMap();
					if(m.containsKey(to)){
						break;
					}
				}
				if(null==m){
					return null;
				}
				jc = m.get(to);
			}
			else if("message".equals(et.getName())){
				jc = ll.isEmpty() ? null : ll.get(0);
			}
			if(null==jc){
				return null;
			}
			if(!jc.getDomTransformer().getSession().isOpen()){
				for(JabberComponent jc1:jcList){
					if(jc1.getDomTransformer().getSession().isOpen()){
						jc = jc1;
					}
				}
			}
			routeMap.put(key, jc);
		}
		jc.setJcList(ll);
		Element elt = null;
		if (isUseCache && BelviniaConfiguration.getBelviniaConfBean().isCache()) {
			Cache c = Cache.getInstance();
			c.initialize();
			CacheParas cp = new CacheParas();
			Element ent = DocumentFactory.getInstance().createElement("iq");
			ent.addAttribute("id", et.attributeValue("id"));
			ent.addAttribute("from", et.attributeValue("to"));
			ent.addAttribute("to", et.attributeValue("from"));
			
			try {
				elt = c.cacheStrategy(et, Cache.Type.GETCACHE, cp, jc);
				if (elt == null || !elt.getName().equals("query")) {
					return elt;
				}
				ent.addAttribute("type", "result");
				ent.add(elt);
				return ent;
			} catch (Exception e) {
				throw new ConnectionException(e);
			}
		} else {
			try {
				elt = jc.sendPacket(jc ,et);
			} catch (Exception e) {
				throw new ConnectionException(e);
			}
		}
		return elt;
	}

	public Element sendPacket(IQ iq) throws ConnectionException {
		return sendPacket(iq.getPack());
	}

	@Override
	public Element sendPacket(IQ iq, boolean isUseCache) throws ConnectionException {
		return sendPacket(iq.getPack(), isUseCache);
	}

	

}
