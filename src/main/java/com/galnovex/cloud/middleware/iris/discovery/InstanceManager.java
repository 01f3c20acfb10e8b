/*
 * Keeps one Eureka client and one ApplicationInfoManager per class loader in static fields, both
 * built lazily by start under the class lock and reused by later calls. getEurekaClient is the
 * single read path: it returns the client start built, or, when start never ran, the unwrapped
 * EurekaClient bean from the Spring context. getInstanceInfo and markInstantceInfo pass that
 * client with a vipAddress to LoadBalancerFactory and work through the returned balancer. offline
 * marks the instance OUT_OF_SERVICE both locally and as the server-side override, and
 * MwHealthCheck then keeps reporting that status. stop needs a prior start.
 */
package com.galnovex.cloud.middleware.iris.discovery;

import com.netflix.appinfo.ApplicationInfoManager;
import com.netflix.appinfo.EurekaInstanceConfig;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.appinfo.providers.EurekaConfigBasedInstanceInfoProvider;
import com.netflix.discovery.AbstractDiscoveryClientOptionalArgs;
import com.netflix.discovery.DefaultEurekaClientConfig;
import com.netflix.discovery.DiscoveryClient;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;
import com.galnovex.cloud.bean.ConfigBean;
import com.galnovex.cloud.middleware.AppSpringApplicationContextHolder;
import com.galnovex.cloud.middleware.iris.loadbalancer.BaseLoadBalancer;
import com.galnovex.cloud.middleware.iris.loadbalancer.Server;
import com.galnovex.cloud.middleware.iris.loadbalancer.factory.LoadBalancerFactory;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mw.serv.ServFactory;

import org.springframework.aop.framework.Advised;
import org.springframework.cloud.netflix.eureka.CloudEurekaClient;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

/**
 * 封装服务发现客户端API，封装获取或标识租约等方法
 */
public class InstanceManager {
    static ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(InstanceManager.class);
    /**
     * Set once by initializeEurekaClient; stop leaves it set, so a start after stop builds no new
     * client.
     */
    private static EurekaClient eurekaClient;
    /**
     * Built from the first GalnovexDataCenterInstanceConfig passed to start.
     */
    private static ApplicationInfoManager applicationInfoManager;
    /**
     * Created once and registered with the client on every initializeEurekaClient call.
     */
    private static MwHealthCheck healthCheck;
    /**
     * 客户端的缓存刷新事件无人接收
     */
    private static final ApplicationEventPublisher NO_EVENTS = new ApplicationEventPublisher() {
        @Override
        public void publishEvent(ApplicationEvent event) {
        }

        @Override
        public void publishEvent(Object event) {
        }
    };

    /**
     * First call wins; later configs are ignored once applicationInfoManager is set.
     */
    private static synchronized ApplicationInfoManager initializeApplicationInfoManager(
        EurekaInstanceConfig instanceConfig) {
        // The check runs under the class lock, so two concurrent starts still build only one
        // manager.
        if (applicationInfoManager == null) {
            // The provider turns the instance config into the InstanceInfo that the manager owns
            // and the client registers.
            InstanceInfo instanceInfo = new EurekaConfigBasedInstanceInfoProvider(instanceConfig).get();
            applicationInfoManager = new ApplicationInfoManager(instanceConfig, instanceInfo);
        }
        return applicationInfoManager;
    }

    private static synchronized EurekaClient initializeEurekaClient(ApplicationInfoManager applicationInfoManager,
            EurekaClientConfig clientConfig, AbstractDiscoveryClientOptionalArgs<?> discoveryClientOptionalArgs) {
        //给一个健康检查的默认实现
        if (healthCheck == null) {
            healthCheck = new MwHealthCheck();
        }

        if (eurekaClient == null) {
            // The caller's loader is saved here so the finally block can put it back.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try{
                // The client (a DiscoveryClient that can also set the server-side status) is built
                // with ServFactory.loader as the context loader. The caller's loader comes back in
                // finally, even if construction throws.
                Thread.currentThread().setContextClassLoader(ServFactory.loader);
                eurekaClient =
                        new CloudEurekaClient(applicationInfoManager, clientConfig, discoveryClientOptionalArgs, NO_EVENTS);
            }finally {
                Thread.currentThread().setContextClassLoader(cl);
            }
        }
        // This runs even when the client already existed, so each start registers the same handler
        // again.
        eurekaClient.registerHealthCheck(healthCheck);
        return eurekaClient;
    }

    /**
     * 启动服务发现，且注册当前IP:PORT到注册中心
     */
    public synchronized static EurekaClient start(
        DiscoveryClient.DiscoveryClientOptionalArgs discoveryClientOptionalArgs, ConfigBean configBean) {
        // A new config is built on each call, but initializeApplicationInfoManager uses it only
        // the first time.
        GalnovexDataCenterInstanceConfig instanceConfig = new GalnovexDataCenterInstanceConfig(new InetUtils(), configBean);
        // The return value is dropped; the next line reads the static field, which now holds
        // either this manager or the first one.
        initializeApplicationInfoManager(instanceConfig);
        // A fresh client config is built each time but only used when no client exists yet.
        DefaultEurekaClientConfig clientConfig = new DefaultEurekaClientConfig();
        initializeEurekaClient(applicationInfoManager, clientConfig, discoveryClientOptionalArgs);
        return eurekaClient;
    }

    /**
     * 停止服务发现，且取消注册当前IP:PORT到注册中心
     */
    public synchronized static void stop() {
        // Throws if start was never called, since eurekaClient is null.
        eurekaClient.shutdown();
    }

    /**
     * 将当前实例下线: 本地状态与注册中心的覆盖状态都置为OUT_OF_SERVICE
     * (注册中心不接受客户端重新注册带来的OUT_OF_SERVICE)
     */
    public synchronized static void offline() {
        // getEurekaClient has already unwrapped any Spring proxy, so the cast sees the target
        // object rather than the proxy.
        CloudEurekaClient client = (CloudEurekaClient) getEurekaClient();
        // Local status is set first, so registrations and heartbeats from this client carry
        // OUT_OF_SERVICE, and MwHealthCheck no longer turns it back to UP.
        client.getApplicationInfoManager().setInstanceStatus(InstanceInfo.InstanceStatus.OUT_OF_SERVICE);
        // The same status is then sent to the server as an override, using the InstanceInfo the
        // manager holds.
        client.setStatus(InstanceInfo.InstanceStatus.OUT_OF_SERVICE, client.getApplicationInfoManager().getInfo());
    }

    /**
     * 自身的Eureka客户端; 未启动时(discovery=springcloud)取Spring Cloud的EurekaClient bean
     * (refresh scope的代理背后的CloudEurekaClient)
     */
    private static EurekaClient getEurekaClient() {
        // With no started client and no Spring context, neither branch finds a client and null is
        // returned.
        if (eurekaClient == null && AppSpringApplicationContextHolder.getCtx() != null) {
            EurekaClient bean = AppSpringApplicationContextHolder.getCtx().getBean(EurekaClient.class);
            try {
                // A proxied bean is unwrapped through its TargetSource so callers get the object
                // behind the proxy.
                return bean instanceof Advised ? (EurekaClient) ((Advised) bean).getTargetSource().getTarget() : bean;
            } catch (Exception e) {
                // getTarget declares a checked exception, which is rethrown unchecked here.
                throw new IllegalStateException(e);
            }
        }
        return eurekaClient;
    }

    /**
     * 通过负载均衡器，根据vipAddress选取一个实例信息，找不到时返回null
     */
    public static InstanceInfo getInstanceInfo(String vipAddress) {
        // Not synchronized, and outside the try, so a failure here reaches the caller.
        BaseLoadBalancer balancer = LoadBalancerFactory.getLoadBalancer(getEurekaClient(), vipAddress);

        InstanceInfo nextServerInfo = null;
        try {
            // Errors while choosing are logged, and the method then returns null.
            Server server = balancer.chooseServer(vipAddress);
            if (server != null) {
                nextServerInfo = server.getInstanceInfo();
            }
        } catch (Throwable e) {
            logger.warn("find Instance Info error :" + vipAddress + ";exception : " + e.getMessage(), e);
        }

        // This catches both outcomes: no server chosen, or an error caught above, in which case
        // two warnings are logged.
        if (nextServerInfo == null) {
            logger.warn("Can not find avaliable server intance for " + vipAddress);
        }
        return nextServerInfo;
    }

    /**
     * The registered VIP is already appCode-providerId, the key getInstanceInfo uses.
     */
    public static void markInstantceInfo(InstanceInfo instance) {
        // 负载均衡器以 vipAddress (appCode-providerId) 为键查找
        BaseLoadBalancer balancer = LoadBalancerFactory.getLoadBalancer(getEurekaClient(),
                instance.getVIPAddress()); 
        // Logged at error level on every mark.
        logger.error(String.format("client instance %s has been mark error one time!", instance.getInstanceId()));
        // The mark goes to the balancer that LoadBalancerFactory returns for this instance's VIP,
        // the same one getInstanceInfo asks for that address.
        balancer.markInstance(instance);
    }

}
