/*
 * Checks gray routing rules loaded from JSON. Each method entry is keyed by "name(parameter
 * types)", and each rule item names a parameter index, type, value, rule kind and version.
 * `getGrayRuleVersion` gives the version of the first item the call's arguments meet, or null. The
 * rules are written to a temporary file and loaded before every test; one test loads other rules
 * through `genGrayRuleJson` instead.
 */
package com.galnovex.cloud.middleware.gray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GrayConfHolderTest {

    /**
     * Single quotes are replaced with double quotes afterwards. The "all" entry's item has index
     * -1 and an empty rule, and the test expects it to give its version for every call.
     */
    private static final String RULES = ("{'GrayRuleMap':{"
            + "'pick(int,java.lang.String)':{'methodName':'pick','parameterTypes':['int','java.lang.String'],'ruleItems':["
            + "{'paramIndex':0,'type':'int','value':'100','rule':'bigger','version':'v2'},"
            + "{'paramIndex':1,'type':'java.lang.String','value':'VIP','rule':'startWith','version':'v3'}]},"
            + "'all(java.lang.String)':{'methodName':'all','parameterTypes':['java.lang.String'],'ruleItems':["
            + "{'paramIndex':-1,'type':'java.lang.String','value':'','rule':'','version':'g1'}]}}}").replace('\'', '"');

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void loadRuleFile() throws Exception {
        File file = tmp.newFile("gray.json");
        Files.write(file.toPath(), RULES.getBytes(StandardCharsets.UTF_8));
        GrayConfHolder.readLocalGrayRule(file.getPath());
    }

    private static String version(String method, Class<?>[] types, Object... args) {
        return GrayConfHolder.getGrayRuleVersion(new RemoteInvocation(method, types, args));
    }

    @Test
    public void firstMetRuleGivesVersion() {
        Class<?>[] pick = {int.class, String.class};
        // 200 is bigger than 100, so the first item gives v2. With 5 the first item is not met,
        // and "vip-1" starting with "VIP" gives v3, so the test expects this comparison to ignore
        // case.
        assertEquals("v2", version("pick", pick, 200, "vip-1"));
        assertEquals("v3", version("pick", pick, 5, "vip-1"));
        // Neither item is met, so there is no version.
        assertNull(version("pick", pick, 5, "guest"));
    }

    @Test
    public void globalRuleGivesVersionForEveryCall() {
        assertEquals("g1", version("all", new Class<?>[] {String.class}, "anything"));
    }

    @Test
    public void methodWithoutRulesOrTypesGivesNoVersion() {
        assertNull(version("other", new Class<?>[] {String.class}, "x"));
        // Without parameter types no rule key can be formed, so there is no version.
        assertNull(version("pick", null, 200, "vip-1"));
    }

    @Test
    public void ruleOfAnUnknownTypeIsNotMetAndTheNextRuleDecides() {
        // The type "String" is not a full class name, so the first item is not met and the second
        // gives v5.
        GrayConfHolder.genGrayRuleJson(("{'GrayRuleMap':{'tag(java.lang.String)':{'methodName':'tag','parameterTypes':['java.lang.String'],'ruleItems':["
                + "{'paramIndex':0,'type':'String','value':'VIP','rule':'startWith','version':'v4'},"
                + "{'paramIndex':0,'type':'java.lang.String','value':'VIP','rule':'startWith','version':'v5'}]}}}").replace('\'', '"'));
        assertEquals("v5", version("tag", new Class<?>[] {String.class}, "vip-1"));
    }
}
