/*
 * Holds one TCP connection to an ActiveMQ broker and uses it to send a single text message. The
 * constructor builds the factory from the given address and port, starts the connection, and opens
 * a non-transacted, auto-acknowledge session with a producer that has no fixed destination. send
 * then targets topic1 and always closes the connection afterwards, so each instance sends once.
 * Constructor failures are rethrown as RuntimeException.
 */
package com.drarivik.activemq;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

public class Publish {
    private ConnectionFactory factory = null;
    private Connection connection = null;
    private Session session = null;
    private MessageProducer producer = null;
    static  String address = null;
    static  String port = null;

    public Publish(String address, String port){
        try {
            factory = new ActiveMQConnectionFactory("USERNAME", "PASSWORD", "tcp://"+address+":"+port);
            connection = factory.createConnection();//创建JMS连接
            connection.start();//启动JMS连接
            session = connection.createSession(Boolean.FALSE, Session.AUTO_ACKNOWLEDGE);//创建会话
            // A null destination means every send call must name its destination.
            producer = session.createProducer(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends one text message to topic1 and closes the connection; a JMSException is rethrown unchecked.
     */
    public void send() {
        try {
            Destination destination = session.createTopic("topic1");
            TextMessage textMessage = session.createTextMessage("Publish发布的测试消息");

            producer.send(destination, textMessage);//发布消息
        } catch (JMSException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // Runs whether or not sending succeeded, and closing the connection also closes
                // its session and producer.
                connection.close();
            } catch (JMSException e) {
                e.printStackTrace();
            }
        }
    }


    public static void main(String[] args) {
        Publish publish = new Publish("localhost", "61616");
        publish.send();
    }
}
