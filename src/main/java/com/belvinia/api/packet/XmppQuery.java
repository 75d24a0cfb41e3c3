package com.belvinia.api.packet;

public interface XmppQuery extends XmppStanza{
    /**
     * Obtain the unique id of this stanza.
     *
     * @return the id of this stanza, or null
     */
    public String getId();
}
