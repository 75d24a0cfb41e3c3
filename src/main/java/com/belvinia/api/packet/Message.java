/*
 * Abstract Packet subtype that adds no members of its own.
 */
package com.belvinia.api.packet;

public abstract class Message extends Packet{

}
