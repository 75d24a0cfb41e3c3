package com.belvinia.api.core.dom;

import com.belvinia.api.core.XmppSession;
import com.belvinia.api.core.XmppSessionListener;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a DOM document for each incoming packet from SAX events. When the document ends, it
 * passes the root element to the listeners.
 */
public class Xmpp2DomTransformer extends SAXContentHandler {
    
    protected List<PacketListener> listeners = new ArrayList<PacketListener>();
    protected XmppSession session;
    
    /*
     * Controls where to put a listener in the list.
     */
    public static final int HEAD = 0;
    public static final int TAIL = 1;
    



    public Xmpp2DomTransformer(XmppSession xmppSession) {
        session = xmppSession;
        session.addTransformer(this);
    }
    
    public XmppSession getSession() {
        return session;
    }

    @Override
    public void startElement(String sUri, String sLocalName, String sQName, Attributes attributes) throws SAXException {
        // An empty local name is passed to the superclass as null.
        if (sLocalName != null && sLocalName.length()==0) sLocalName = null;
        super.startElement(sUri, sLocalName, sQName, attributes);
    }
    
    @Override
    public void endElement(String sUri, String sLocalName, String sQName) {
        if (sLocalName != null && sLocalName.length()==0) sLocalName = null;
        try {
			super.endElement(sUri, sLocalName, sQName);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Adds a PacketListener to this transformer. Listeners are notified
     * in the same order that they are added. New listeners are added to the tail of the
     * list.
     * @param listener the listener to add to the transformer.
     */
    public void addListener(PacketListener listener) {
        addListener(listener, TAIL);
    }
    
    /**
     * Adds a PacketListener to this transformer at a given position. Listeners
     * are notified from the head of the list to the tail of the list.
     * @param listener the listener to add to the transformer.
     * @param pos indicates where in the list to put the listener. If zero, add the listener
     * to the head of the list, all other values indicate the listener should be added to the tail
     * of the list.
     */
    public synchronized void addListener(PacketListener listener, int pos) {
        // HEAD (0) puts the listener in front. Any other value appends it.
        if (pos == HEAD) {
            listeners.add(0, listener);
        }
        else {
            listeners.add(listener);    //same as listeners.add(listeners.size(), listener);
        }
    }
    
    /**
     * Removes the given PacketListener from this transformer.
     * @param listener the listener to remove from the transformer.
     */
    public synchronized void removeListener(PacketListener listener) {
        listeners.remove(listener);
    }
    
    
    /**
     * Synchronized with addListener and removeListener, so the list does not change while it is
     * being walked from another thread.
     */
    public synchronized void endDocument() throws SAXException {
        super.endDocument();
        
        Document doc = getDocument();
        if (doc == null) {
            return;
        }
        
        Element root = doc.getRootElement();
        if (root == null) {
            return;
        }
        
        //notify listeners
        session.fireEvent(new XmppSessionListener.Event(XmppSessionListener.INCOMING_PACKET, root.asXML()));
        
        // The loop walks a copy, so a listener that removes itself from the same thread neither
        // causes a ConcurrentModificationException nor makes the next listener miss this packet.
        for (PacketListener listener : new ArrayList<PacketListener>(listeners)) {
            listener.incomingPacket(root);
        }
        
    }


}
