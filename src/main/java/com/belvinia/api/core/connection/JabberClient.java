package com.belvinia.api.core.connection;

/**
 * jabber客户端连接工具类
 *
 */

public class JabberClient {

}
