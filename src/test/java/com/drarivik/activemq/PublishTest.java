/*
 * Tests the Activemq_Publish sampler and Publish.main against an embedded, non-persistent broker
 * started before and stopped after each test. A subscriber on topic1, attached over the in-VM
 * connector, checks that TEXT arrives. Failure cases point the sampler at a port with no listener,
 * or set rejectSends so the broker plugin refuses every send. Broker client counts confirm the
 * sampler leaves no connection open.
 */
package com.drarivik.activemq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ProducerBrokerExchange;
import org.apache.activemq.command.Message;
import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the publishers against an embedded broker on localhost:61616, the defaults the code uses,
 * with a subscriber on topic1.
 */
public class PublishTest {
    private static final String TEXT = "Publish发布的测试消息";

    private BrokerService broker;
    private Connection subscriber;
    private MessageConsumer consumer;
    /**
     * Volatile because the plugin reads it on broker threads while the test thread sets it.
     */
    private volatile boolean rejectSends;

    @Before
    public void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // The filter wraps the broker chain; throwing here fails the producer's send, otherwise
        // the message passes on unchanged.
        broker.setPlugins(new BrokerPlugin[] {next -> new BrokerFilter(next) {
            @Override
            public void send(ProducerBrokerExchange exchange, Message message) throws Exception {
                if (rejectSends) {
                    throw new SecurityException("publish rejected");
                }
                super.send(exchange, message);
            }
        }});
        broker.addConnector("tcp://localhost:61616");
        broker.start();
        broker.waitUntilStarted();
        subscriber = new ActiveMQConnectionFactory(broker.getVmConnectorURI()).createConnection();
        subscriber.start();
        Session session = subscriber.createSession(false, Session.AUTO_ACKNOWLEDGE);
        consumer = session.createConsumer(session.createTopic("topic1"));
    }

    @After
    public void stopBroker() throws Exception {
        subscriber.close();
        broker.stop();
        broker.waitUntilStopped();
    }

    private void assertDelivered() throws Exception {
        // Waits up to five seconds; a timeout returns null, which then fails as a
        // NullPointerException on getText rather than an assertion.
        TextMessage message = (TextMessage) consumer.receive(5000);
        assertEquals(TEXT, message.getText());
    }

    @Test
    public void eachSamplePublishesAndClosesItsConnection() throws Exception {
        Activemq_Publish sampler = new Activemq_Publish();
        JavaSamplerContext context = new JavaSamplerContext(sampler.getDefaultParameters());
        sampler.setupTest(context);
        // Two runs with one setup show that each sample connects and publishes again on its own.
        for (int i = 0; i < 2; i++) {
            SampleResult result = sampler.runTest(context);
            assertTrue(result.isSuccessful());
            assertEquals("text", result.getDataType());
            assertDelivered();
        }
        sampler.teardownTest(context);
        // A short wait that receives nothing shows teardown publishes nothing extra.
        assertNull(consumer.receive(500));
        // The subscriber's own connection is the only client left, so every sample closed its
        // connection.
        assertEquals(1, broker.getBroker().getClients().length);
    }

    @Test
    public void sampleFailsWhenNoBrokerAnswers() throws Exception {
        int port;
        // Binding port 0 picks a free port; closing the socket leaves it with no listener, so the
        // connection attempt is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Arguments params = new Arguments();
        params.addArgument("address", "localhost");
        params.addArgument("port", String.valueOf(port));
        assertFalse(new Activemq_Publish().runTest(new JavaSamplerContext(params)).isSuccessful());
    }

    @Test
    public void sampleFailsAndClosesItsConnectionWhenTheBrokerRejectsThePublish() throws Exception {
        rejectSends = true;
        Activemq_Publish sampler = new Activemq_Publish();
        SampleResult result = sampler.runTest(new JavaSamplerContext(sampler.getDefaultParameters()));
        assertFalse(result.isSuccessful());
        // Even after the rejected send, only the subscriber stays connected.
        assertEquals(1, broker.getBroker().getClients().length);
    }

    @Test
    public void publishMainDelivers() throws Exception {
        // Delivery to the topic1 consumer shows main publishes TEXT using the same defaults.
        Publish.main(new String[0]);
        assertDelivered();
    }

    @Test
    public void samplerMainDelivers() throws Exception {
        Activemq_Publish.main(new String[0]);
        assertDelivered();
    }
}
