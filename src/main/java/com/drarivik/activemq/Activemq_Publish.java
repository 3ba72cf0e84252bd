/*
 * A JMeter Java sampler that publishes to an ActiveMQ broker. On each runTest call it reads the
 * address and port parameters, builds a Publish for that broker, sends one message, and records
 * the timing and the outcome in a SampleResult. setupTest and teardownTest do nothing, so every
 * sample opens and closes its own connection. main runs the setup, run and teardown cycle once
 * outside JMeter, using the same values that getDefaultParameters supplies.
 */
package com.drarivik.activemq;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

public class Activemq_Publish implements JavaSamplerClient {
    /**
     * Overwritten from the context at the start of every runTest call.
     */
    private String address;
    private String port;



    public static void main(String[] args) {
        Arguments params = new Arguments();
        params.addArgument("address", "localhost");
        params.addArgument("port", "61616");
        JavaSamplerContext context = new JavaSamplerContext(params);

        Activemq_Publish test = new Activemq_Publish();
        test.setupTest(context);
        test.runTest(context);
        test.teardownTest(context);
    }

    @Override
    public void setupTest(JavaSamplerContext context) {

    }

    @Override
    public SampleResult runTest(JavaSamplerContext context) {
        SampleResult results = new SampleResult();
        this.address = context.getParameter("address");
        this.port = context.getParameter("port");

        //记录此线程开始时间，访问服务器的操作执行结束后，我们要调用sampleResult.sampleEnd（）方法执行设置请求原数据的操作
        results.sampleStart();

        // Any Throwable marks the sample failed instead of propagating to JMeter, including the
        // RuntimeException that Publish wraps JMS errors in.
        try{
            // Construction connects and opens the session, so connect time falls inside the
            // measured span.
            Publish publish = new Publish(address, port);
            publish.send();

            //设置服务访问成功，如果设置为false，则下面listener中的看到不会有“Sample Count”，“Average”，“KB/Sec”等信息，可以看到“Error Count”为0
            results.setSuccessful(true);

            //设置相应数据的类型是text
            results.setDataType("text");
        }catch(Throwable e){
            results.setSuccessful(false);

            //“Error Count”设置为1，如果在调试过程中遇到一些异常并这里尚未被捕获，可以用下面的方法记录一下异常堆栈信息
            e.printStackTrace();
        }finally{
            //记录请求结束时间，并设置花费的时间
            results.sampleEnd();
        }
        return results;
    }

    @Override
    public void teardownTest(JavaSamplerContext context) {
    }

    @Override
    public Arguments getDefaultParameters() {
        // These defaults appear in the JMeter sampler form.
        Arguments params = new Arguments();
        params.addArgument("address", "localhost");
        params.addArgument("port", "61616");
        return params;
    }
}
