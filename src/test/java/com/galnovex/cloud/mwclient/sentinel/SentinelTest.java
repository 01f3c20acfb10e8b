/*
 * Drives incoming-call checks through the plug-in chain with requests shaped as RemoteCallExecutor
 * builds them. Rate and thread limits come in through StrategyListener, and access rules through
 * AuthorityConfigBean. before() runs the IBeforeExecute plug-ins and turns a refusal into its
 * error code: 4002 for a limit, 4001 for auth. after() runs IAfterExecute and must follow every
 * before(), refused or not, or the entry's thread count stays raised for later calls. Limits live
 * in entries keyed by API plus method signature and persist across tests, so most tests use a
 * method name of their own.
 */
package com.galnovex.cloud.mwclient.sentinel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.exception.PluginRuntimeException;
import com.galnovex.cloud.middleware.iris.IAfterExecute;
import com.galnovex.cloud.middleware.iris.IBeforeExecute;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.proteus.config.AuthorityConfigBean;
import com.galnovex.cloud.middleware.proteus.config.StrategyListener;
import com.galnovex.cloud.mwclient.sentinel.extention.SentinelBeforeExecute;
import com.galnovex.cloud.plugin.AbstractPluginManager;
import com.galnovex.cloud.plugin.IPlugin;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.plugin.PluginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rate limiting and API auth of incoming calls through the IBeforeExecute/IAfterExecute plug-ins,
 * with the request RemoteCallExecutor builds; limits and access come through the listeners of
 * strategy.json and authority.json.
 */
public class SentinelTest {

    /**
     * Signatures for the strategy and authority descriptors to target; nothing implements it,
     * since only the interface name, method names and parameter types reach the plug-ins.
     */
    public interface Api {
        String small(String s, int i);

        String burst(String s);

        String threads(String s);

        String open(String s);

        String mine(String s);

        String theirs(String s);

        String odd(String s);
    }

    /**
     * Prefix of every descriptor: "#" joins it to the method in strategy.json, "." in
     * authority.json and in EntryManager keys.
     */
    static final String API = Api.class.getName();

    @BeforeClass
    public static void startMiddleware() throws Exception {
        TestServer.startMiddleware();
    }

    /**
     * Reloads strategy.json with a single rule; for example strategy("burst(java.lang.String)",
     * 40, 100) yields
     * {"appName":"demoapp","strategy":[{"desc":"<API>#burst(java.lang.String)","qps":40,"threadCount":100}]}.
     */
    static void strategy(String desc, long qps, long threadCount) throws Exception {
        new StrategyListener().reload("{\"appName\":\"demoapp\",\"strategy\":[{\"desc\":\"" + API + "#" + desc + "\",\"qps\":" + qps
                + ",\"threadCount\":" + threadCount + "}]}");
    }

    /** The request of one incoming call, as RemoteCallExecutor fills it. */
    static InvokeRequest request(String method, Class<?>[] types, String rpcToken) {
        // Only the parameter types matter to the checks, so the argument array stays all null, one
        // slot per type.
        RemoteInvocation invocation = new RemoteInvocation(method, types, new Object[types.length]);
        invocation.addAttribute("ServiceInterface", API);
        invocation.addAttribute("providerId", TestServer.PROVIDER);
        invocation.addAttribute("appId", TestServer.APP);
        invocation.addAttribute("RPCToken", rpcToken);
        InvokeRequest request = InvokeRequest.get();
        // A placeholder target object, because the plug-ins read only the invocation's attributes
        // and signature here.
        request.setAttribute("target", new Object());
        request.setAttribute("method_invocation", invocation);
        return request;
    }

    /** Runs the before plug-ins; 0 when the call may go on, else the refusal's code. */
    static int before(InvokeRequest request) {
        try {
            PluginManager.invoke(IBeforeExecute.class, request, InvokeResponse.get());
            return 0;
        } catch (PluginRuntimeException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Gives back what before() took; tests call it after refusals too, and check below that the
     * thread count returns to 0.
     */
    static void after(InvokeRequest request) {
        PluginManager.invoke(IAfterExecute.class, request, InvokeResponse.get());
    }

    /** One whole call: before, then after as RemoteCallExecutor's finally does. */
    static int call(String method, String rpcToken) {
        InvokeRequest request = request(method, new Class<?>[] {String.class}, rpcToken);
        // The finally keeps after() running when before() refuses, as RemoteCallExecutor's own
        // finally does.
        try {
            return before(request);
        } finally {
            after(request);
        }
    }

    @Test
    public void qpsUnder20CountsOverASecondAndABlockedCallGivesBackItsThread() throws Exception {
        // the blank after the comma is not in real signatures
        strategy("small(java.lang.String, int)", 5, 1);
        long start = System.currentTimeMillis();
        int admitted = 0;
        while (System.currentTimeMillis() - start < 800) {
            InvokeRequest request = request("small", new Class<?>[] {String.class, int.class}, TestServer.RPC_TOKEN);
            int code = before(request);
            after(request);
            // Each attempt ends in admission or a limit refusal, never an auth refusal, since the
            // token is valid.
            assertTrue(code == 0 || code == 4002);
            admitted += code == 0 ? 1 : 0;
            Thread.sleep(10);
        }
        assertEquals(5, admitted);
        // Every attempt ran after() right away, so refused calls must also have given their thread
        // back.
        assertEquals(0, EntryManager.getEntry(API + ".small(java.lang.String,int)").getThreadCount().get());
        // Sleeps until 1100 ms after the start (for example 295 ms if 805 ms have passed), so the
        // next call falls in a fresh second and is admitted.
        Thread.sleep(1100 - (System.currentTimeMillis() - start));
        InvokeRequest request = request("small", new Class<?>[] {String.class, int.class}, TestServer.RPC_TOKEN);
        assertEquals(0, before(request));
        after(request);
    }

    @Test
    public void qpsOf20AndMoreIsSharedOutPer50msSlot() throws Exception {
        // 40 qps shared over twenty 50 ms slots gives 2 calls per slot; ten back-to-back calls may
        // cross into the next slot or two, hence the 2 to 4 range.
        strategy("burst(java.lang.String)", 40, 100);
        int admitted = 0;
        for (int i = 0; i < 10; i++) {
            admitted += call("burst", TestServer.RPC_TOKEN) == 0 ? 1 : 0;
        }
        assertTrue("admitted " + admitted, admitted >= 2 && admitted <= 4);
    }

    @Test
    public void threadLimitRefusesACallUntilARunningOneEnds() throws Exception {
        // qps -1, so only the thread limit of 1 decides admission in this test.
        strategy("threads(java.lang.String)", -1, 1);
        InvokeRequest running = request("threads", new Class<?>[] {String.class}, TestServer.RPC_TOKEN);
        // running passes before() but has no after() yet, so it holds the single thread.
        assertEquals(0, before(running));
        assertEquals(4002, call("threads", TestServer.RPC_TOKEN));
        after(running);
        // After running exits, the thread is free again.
        assertEquals(0, call("threads", TestServer.RPC_TOKEN));
    }

    @Test
    public void apiAuthFollowsAuthorityJsonAndTheRpcToken() throws Exception {
        // Produces keys such as "<API>.open(java.lang.String)": for the authority JSON object.
        String sig = "\"" + API + ".%s(java.lang.String)\":";
        // Rules: open is public; mine is private with demoapp listed under demoprovider; theirs is
        // private with demoapp listed only under another provider; odd uses the access type
        // protected. The calls below expect open and mine admitted and the other two refused with
        // 4001.
        new AuthorityConfigBean().reload("{" + String.format(sig, "open") + "{\"accessType\":[\"public\"]},"
                + String.format(sig, "mine") + "{\"accessType\":[\"private\"],\"demoprovider\":[\"otherapp\",\"demoapp\"]},"
                + String.format(sig, "theirs") + "{\"accessType\":[\"private\"],\"demoprovider\":[\"otherapp\"],\"otherprovider\":[\"demoapp\"]},"
                + String.format(sig, "odd") + "{\"accessType\":[\"protected\"]}}");
        try {
            assertEquals(0, call("open", TestServer.RPC_TOKEN));
            assertEquals(0, call("mine", TestServer.RPC_TOKEN));
            assertEquals(4001, call("theirs", TestServer.RPC_TOKEN));
            assertEquals(4001, call("odd", TestServer.RPC_TOKEN));
            // A public method is still refused when the RPC token does not match.
            assertEquals(4001, call("open", "forged-token"));
        } finally {
            // Restores an empty authority config so these rules do not carry into later tests in
            // the same JVM.
            new AuthorityConfigBean().reload("{}");
        }
    }

    @Test
    public void aLaterPluginsRefusalReachesTheCallerUnwrapped() throws Exception {
        strategy("threads(java.lang.String)", -1, 1);
        // the second sentinel is refused by the first one's running call
        AbstractPluginManager twoSentinels = new AbstractPluginManager() {
            @Override
            protected List<IPlugin> lookupPlugins(Class<? extends IPlugin> clazz) {
                return new ArrayList<IPlugin>(Arrays.<IPlugin>asList(new SentinelBeforeExecute(), new SentinelBeforeExecute()));
            }
        };
        InvokeRequest request = request("threads", new Class<?>[] {String.class}, TestServer.RPC_TOKEN);
        try {
            twoSentinels.invoke(IBeforeExecute.class, request, InvokeResponse.get());
            // Reached only when the chain did not refuse the call.
            throw new AssertionError("not refused");
        } catch (PluginRuntimeException e) {
            assertEquals(4002, e.getErrorCode());
        } finally {
            after(request);
        }
        // The single after() must release the first sentinel's thread too, or this call would be
        // refused.
        assertEquals(0, call("threads", TestServer.RPC_TOKEN));
    }

    @Test
    public void apiAuthChecksATokenWithUrlCharactersWhole() throws Exception {
        // A valid token with "?" or "#2" appended must fail, so the token is compared as a whole
        // string.
        assertEquals(4001, call("open", TestServer.RPC_TOKEN + "?"));
        assertEquals(4001, call("open", TestServer.RPC_TOKEN + "#2"));
    }

    @Test
    public void callsWhileTheAutoSwitchIsOffKeepTheThreadCountAndAReopenedSwitchStaysOpen() throws Exception {
        // switched is not in Api; its entry is driven directly through Entry and EntryManager.
        strategy("switched(java.lang.String)", -1, 1);
        String name = API + ".switched(java.lang.String)";
        com.galnovex.cloud.mwclient.sentinel.model.Entry entry = EntryManager.getEntry(name);
        // more than 50 failures in one window turn the switch off
        for (int i = 0; i < 51; i++) {
            entry.getAutoSwitch().stat(false);
        }
        assertTrue(entry.getAutoSwitch().off());
        // While the switch is off, enter and exit three times under threadCount 1 and expect the
        // count to come back to 0.
        for (int i = 0; i < 3; i++) {
            com.galnovex.cloud.mwclient.sentinel.model.Entry.enter(name).exit();
        }
        assertEquals(0, entry.getThreadCount().get());
        // a success once the switch has been off for 5 s reopens it, and the next success keeps it open
        Thread.sleep(5100);
        entry.getAutoSwitch().stat(true);
        entry.getAutoSwitch().stat(true);
        assertTrue(!entry.getAutoSwitch().off());
        // Once reopened, threadCount 1 applies again: a second enter while running holds the
        // thread must throw SentinelBlockedException.
        com.galnovex.cloud.mwclient.sentinel.model.Entry running = com.galnovex.cloud.mwclient.sentinel.model.Entry.enter(name);
        try {
            com.galnovex.cloud.mwclient.sentinel.model.Entry.enter(name);
            throw new AssertionError("a second call ran beside the first under threadCount 1");
        } catch (com.galnovex.cloud.mwclient.sentinel.model.exception.SentinelBlockedException e) {
            // refused
        } finally {
            running.exit();
        }
    }
}
