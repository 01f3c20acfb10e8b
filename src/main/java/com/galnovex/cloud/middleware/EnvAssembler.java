/*
 * Publishes the application's base information as the runtime Environment at startup. start
 * fetches the record from AppBaseInfoHelper, transform2Environment builds an Environment from it
 * reflectively, and set stores that object in the private static field that
 * AppRuntimeEnvironment's getters read. Every failure reaches the caller as
 * PreventAppStartException.
 */
package com.galnovex.cloud.middleware;

import com.galnovex.cloud.constant.HelixConstants;
import com.galnovex.cloud.middleware.framework.PreventAppStartException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class EnvAssembler {

    public static void start() throws PreventAppStartException {
        AppBaseInfo inf = AppBaseInfoHelper.get();

        // A missing record or provider id stops startup before anything is stored, so
        // AppRuntimeEnvironment is left unchanged.
        if (inf == null || inf.getProviderid() == null) {
            /** 抛出异常,阻止应用启动 **/
            throw new PreventAppStartException("can't find app in " + MicURLUtil.getServMetaURL());
        }

        try {
            set(transform2Environment(inf));
        } catch (Exception e) {
            // Reflection and construction errors are wrapped here, including a renamed field or a
            // mismatched constructor.
            throw new PreventAppStartException(e);
        }
    }


    static Environment transform2Environment(AppBaseInfo inf) throws Exception {
        Constructor<?>[] constructors = Environment.class.getDeclaredConstructors();
        /**强制获取访问权限**/
        constructors[0].setAccessible(true);
        Environment env = null;

        // Arguments are positional, so constructors[0] must be the thirteen-parameter constructor
        // in exactly this order. The last three come from metainfo and are null when their keys
        // are absent.
        env = (Environment) constructors[0].newInstance(
                inf.getAppId(),
                inf.getProviderid(),
                inf.getAk(),
                inf.getAs(),
                inf.getContext(),
                inf.getProfile(),
                inf.getPort(),
                inf.getDomains(),
                inf.getSslEnabled(),
                inf.getZone(),
                inf.getMetainfo().get(HelixConstants.RPC_RETRY_FLAG_KEY),
                inf.getMetainfo().get(HelixConstants.RPC_RETRY_TIMES_KEY),
                inf.getMetainfo().get(HelixConstants.PROTEUS_SCAN_PACKAGE_KEY)
        );
        // Every metainfo entry is copied as well, so AppRuntimeEnvironment.getMetainfo also sees
        // keys beyond the three passed above.
        env.getMetainfo().putAll(inf.getMetainfo());
        return env;
    }


    static AppBaseInfo set(Environment environment) throws Exception {
        Field environmentField = AppRuntimeEnvironment.class.getDeclaredField("environment");
        /**强制获取访问权限**/
        environmentField.setAccessible(true);

        // The null target works because the field is static.
        environmentField.set(null, environment);
        return null;
    }


}
