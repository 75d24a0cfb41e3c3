package com.belvinia.api.core.connection;

import com.belvinia.api.exception.ConnectionException;
import com.belvinia.api.packet.IQ;

import org.dom4j.Element;

/**
 * 连接接口
 *
 */

public interface Connection {
	
	/**
	 * 开启
	 * @throws Exception
	 */
	public void start() throws Exception;
	
	/**
	 * 关闭
	 * @throws Exception
	 */
	public void stop() throws Exception;
	
	/**
	 * 发送数据,并返回结果
	 * @param et
	 * @return
	 */
	public Element sendPacket(Element et)  throws ConnectionException;
	
	/**
	 * 发送数据,并返回结果
	 * @param et
	 * @param isUseCache 是否根据id缓存结果，即： true则根据id缓存结果，然后取出返回给程序员，  false 则不进行缓存
	 * @return
	 */
	public Element sendPacket(Element et,boolean isUseCache)  throws ConnectionException;
	
	/**
	 * 发送数据
	 * @param et
	 */
	public void send(Element et)  throws ConnectionException;
	

	/**
	 * 发送数据,并返回结果
	 * @param iq
	 * @return
	 */
	public Element sendPacket(IQ iq)  throws ConnectionException;
	/**
	 * 发送数据,并返回结果
	 * @param iq
	 * @param isUseCache 是否根据id缓存结果，即： true则根据id缓存结果，然后取出返回给程序员，  false 则不进行缓存
	 * @return
	 */
	public Element sendPacket(IQ iq,boolean isUseCache)  throws ConnectionException;
}
