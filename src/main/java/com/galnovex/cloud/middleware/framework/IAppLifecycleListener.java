package com.galnovex.cloud.middleware.framework;

/**
 * Only onContextInitialling may throw PreventAppStartException to stop startup. Listeners with a
 * lower orderby value run first.
 */
public interface IAppLifecycleListener {

	/**
	 * Context环境正在初始化，此时还无法获取一些组件的能力状态，如disconf
	 * 
	 * @param event
	 * @throws PreventAppStartException
	 */
	void onContextInitialling(AppLifecycleEvent event)throws PreventAppStartException;
	
	/**
	 * Context环境已经初始化，此事可以读disconf了，但是服务等可能还再初始化中
	 * @param event
	 */
	void onContextInitialed(AppLifecycleEvent event);
	
	/**
	 * 服务已经初始化，启动完成
	 * @param event
	 */
	void onAppStarted(AppLifecycleEvent event);
	
	/**
	 * App销毁事件
	 * @param event
	 */
	void onAppDestory(AppLifecycleEvent event);

	/**
	 * listener调用顺序，数字越小，越优先
	 * @return
	 */
	int orderby();
}
