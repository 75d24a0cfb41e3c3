package com.belvinia.api.packet;

public interface XmppStanza { 
    /**
     * Obtain the XML representation of this stanza.
     *
     * @return The stanza as XML.
     */
    public String asXML();

}
