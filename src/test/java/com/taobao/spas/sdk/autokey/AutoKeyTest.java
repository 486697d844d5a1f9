/*
 * Tests the delivery facade against one task agent started in-process for the whole class. Sync
 * delivery and trigger succeed, while bad arguments and a wrong agent secret are refused. An async
 * delivery to 150 nodes maps every node to a task uid that can be queried.
 */
package com.taobao.spas.sdk.autokey;

import com.taobao.spas.sdk.common.autokey.AgentNodeType;
import com.taobao.spas.sdk.common.autokey.AgentTaskStatus;
import com.taobao.spas.sdk.common.autokey.CredentialPackage;
import com.taobao.spas.standin.TaskAgentServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AutoKeyTest {

    private static TaskAgentServer agent;

    private static final CredentialPackage PACKAGE = new CredentialPackage("app", "appAk", "appSk");

    @BeforeClass
    public static void startAgent() throws Exception {
        // A single agent serves every test and is stopped once after the last one.
        agent = new TaskAgentServer(0, "agentKey", "agentSecret");
    }

    @AfterClass
    public static void stopAgent() {
        agent.stop();
    }

    /**
     * The agent settings are static, and one test switches to a wrong secret, so the right ones
     * are restored before each test.
     */
    @Before
    public void init() {
        SpasSdkAutoKey.init(agent.getHost(), "agentKey", "agentSecret");
    }

    @Test
    public void deliverAndTriggerSucceed() {
        int version = SpasSdkAutoKey.getVersion();
        assertEquals(AgentTaskStatus.SUCCEEDED, SpasSdkAutoKey.deliver("host1", AgentNodeType.HOSTNAME, null, PACKAGE, version));
        assertEquals(AgentTaskStatus.SUCCEEDED, SpasSdkAutoKey.triggerRequest("10.0.0.1", AgentNodeType.IP, 9000));
    }

    @Test
    public void badArgumentsAndAWrongSecretAreRefused() {
        assertEquals(AgentTaskStatus.ERROR, SpasSdkAutoKey.deliver(" ", AgentNodeType.HOSTNAME, null, PACKAGE, 1));
        assertEquals(AgentTaskStatus.ERROR, SpasSdkAutoKey.deliver("host1", AgentNodeType.HOSTNAME, null, null, 1));
        assertEquals(AgentTaskStatus.ERROR, SpasSdkAutoKey.triggerRequest(null, AgentNodeType.IP, null));
        assertNull(SpasSdkAutoKey.deliverAsync(new ArrayList<String>(), AgentNodeType.IP, null, PACKAGE, 1));
        // With the wrong secret, the sync call gives ERROR and the async call gives null.
        SpasSdkAutoKey.init(agent.getHost(), "agentKey", "wrongSecret");
        assertEquals(AgentTaskStatus.ERROR, SpasSdkAutoKey.deliver("host1", AgentNodeType.HOSTNAME, null, PACKAGE, 1));
        assertNull(SpasSdkAutoKey.triggerRequestAsync(java.util.Arrays.asList("host1"), AgentNodeType.HOSTNAME, null));
    }

    @Test
    public void asyncDeliveryMapsEveryNodeAcrossBatchesAndTasksCanBeQueried() {
        List<String> nodes = new ArrayList<String>();
        // The 150 nodes take the async path across batches, and every node must still come back
        // with its own uid.
        for (int i = 0; i < 150; i++) {
            nodes.add("node" + i);
        }
        Map<String, String> uids = SpasSdkAutoKey.deliverAsync(nodes, AgentNodeType.SERVICETAG, 8204, PACKAGE, 1);
        assertEquals(150, uids.size());
        for (String node : nodes) {
            assertNotNull(uids.get(node));
        }
        // The last node's task has finished, and its result reads as success.
        assertEquals(AgentTaskStatus.SUCCEEDED, SpasSdkAutoKey.queryStatus(uids.get("node149")));
        // An unknown uid passes through queryStatus as NOTFOUND.
        assertEquals(AgentTaskStatus.NOTFOUND, SpasSdkAutoKey.queryStatus("no-such-uid"));
        assertEquals(2, SpasSdkAutoKey.triggerRequestAsync(nodes.subList(0, 2), AgentNodeType.SERVICETAG, null).size());
    }
}
