package com.belvinia.api.packet;

public class Presence extends Packet{		
	
	public enum Type {
	    /**
	     * The entity is available for communication.
	     */
		available,
		
		 /**
	     * The entity is no longer available for communication.
	     */
		unavailable,
		
		 /**
	     * The sender wishes to subscribe to the recipient's presence. 
	     */
		subscribe,

	    /**
	     * The sender has allowed the recipient to receive their presence.
	     */
		subscribed,

	    /**
	     * The sender is unsubscribing from another entity's presence.
	     */
		unsubscribe,

	    /**
	     * The subscription request has been denied or a previously-granted subscription has been cancelled.
	     */
		unsubscribed,

	    /**
	     * An error has occurred related to a previously-sent presence stanza; the error stanza MUST include 
	     * the presence value of the <presence/> stanza that triggered the error.
	     */
		error
	};
		
	public enum Show {
	    /**
	     * The entity or resource is actively interested in chatting.
	     */
	    chat,

	    /**
	     * The entity or resource is temporarily away.
	     */
	    away,

	    /**
	     * The entity or resource is away for an extended period (xa = "eXtended Away").
	     */
	    xa,

	    /**
	     * The entity or resource is busy (dnd = "Do Not Disturb").
	     */
	    dnd

	};
	
}
