package com.belvinia.api.core.connection;

import com.belvinia.api.config.ComponentConfBean;
import com.belvinia.api.config.ComponentConfiguration;
import com.belvinia.api.exception.ConnectionException;
import com.belvinia.api.packet.IQ;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import org.dom4j.Element;

/**
 * The JabberComponent and its flag are static, so all instances share one component. Only the
 * first instance with a configuration creates and starts it, and later ones reuse it whatever
 * their own configuration, until stop() lets the next instance create a new one.
 */
public class ComponentConnection extends AbstractConnection {
	//私有componentConfBean属性
	private ComponentConfBean componentConfBean;
	//静态实例化jabberComponent
	private static JabberComponent jabberComponent;
	//静态标识，是否已经连接过
	private static boolean isConnection = false;
	/**
	 * 默认构造函数，解析组件配置
	 */
	public ComponentConnection() throws ConnectionException{
		//解析ComponentConfBean
		parseConfiguration();
		//连接
		connection();
	}
	
	/**
	 * @param ccb
	 * 根据指定的ComponentConf进行连接
	 */
	public ComponentConnection(ComponentConfBean ccb) throws ConnectionException{
		//设置ComponentConfBean
		this.componentConfBean = ccb;
		//连接
		connection();
	}
	
	/**
	 * 解析Configuration，并赋值给ComponentConfBean
	 */
	private void parseConfiguration(){
		try{
			//解析组件配置，并取第一个组件的参数
			ComponentConfiguration cc = new ComponentConfiguration();
			cc.parserConfiguration();	
			//检查是否为空
			if(null != ComponentConfiguration.getCompList()){
				// Only the first configured component is used. An empty list throws here; the
				// exception is caught and printed, and the bean stays null, so connection() throws.
				this.componentConfBean = ComponentConfiguration.getCompList().get(0);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 根据ComponentConfBean进行连接
	 */
	private void connection() throws ConnectionException{
		// No configuration, or a component that cannot be created or started, is thrown as a
		// ConnectionException. The shared flag is set only after start() returns, so a later
		// instance tries again.
		try{
			//检查配置是否为空
			if(null == componentConfBean){
				throw new ConnectionException("no component configured");
			}
			//判断是否已初始化
			if(!isConnection){
				//初始化实例
				jabberComponent = new JabberComponent(this.componentConfBean.getHost(),
						this.componentConfBean.getPort(), this.componentConfBean.getSecret(),
						this.componentConfBean.getServiceName(),this.componentConfBean.getServiceHost());
				// Replies are heard on the component's own transformer.
				jabberComponent.setJcList(Collections.singletonList(jabberComponent));
				//启动服务
				jabberComponent.start();
				//将连接标识设置为已连接
				isConnection = true;
			}
		}catch(IOException | NoSuchAlgorithmException e){
			throw new ConnectionException(e);
		}
	}
	
	public void send(Element et) throws ConnectionException {
		try {
			jabberComponent.send(jabberComponent, et);
		} catch (Exception e) {
			throw new ConnectionException(e);
		}
	}
	
	public Element sendPacket(Element et) throws ConnectionException {
		try {
			return jabberComponent.sendPacket(jabberComponent, et);
		} catch (Exception e) {
			throw new ConnectionException(e);
		}
	}
	
	/**
	 * Acts on the shared component, which the first connecting constructor has already started
	 * once.
	 */
	public void start() throws Exception {
		//启动服务
		jabberComponent.start();
		isConnection = true;
	}
	
	public void stop() throws Exception {
		//停止服务
		jabberComponent.stop();
		isConnection = false;
	}

	@Override
	public Element sendPacket(Element et, boolean isUseCache) throws ConnectionException {
		return sendPacket(et);
	}

	@Override
	public Element sendPacket(IQ iq) throws ConnectionException {
		return sendPacket(iq.getPack());
	}

	@Override
	public Element sendPacket(IQ iq, boolean isUseCache) throws ConnectionException {
		return sendPacket(iq.getPack());
	}
}
