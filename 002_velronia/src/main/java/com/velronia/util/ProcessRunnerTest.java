/*
 * JUnit 3 tests for ProcessRunner. The first runs a six-part command with one input line, expects
 * exit code 5 and prints the captured output. The second expects 0 from an untimed run and -100
 * from a run limited to five seconds whose command does not end in time.
 */
package com.velronia.util;

import java.io.ByteArrayOutputStream;

import junit.framework.TestCase;

public class ProcessRunnerTest extends TestCase {

  /*
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
  }
  public void testOutput() {
    String[] cmds = {unnamed.Strings.decode(""), unnamed.Strings.decode(""), unnamed.Strings.decode(""), unnamed.Strings.decode(""), unnamed.Strings.decode(""), unnamed.Strings.decode("")};
    ProcessRunner runner = new ProcessRunner();
    
    ByteArrayOutputStream bao = new ByteArrayOutputStream();
    ByteArrayOutputStream bae = new ByteArrayOutputStream();
    // The input line is written about a second after the start, and the call returns only when the
    // child exits.
    assertEquals(5, runner.runCommandWithEnv(cmds, bao, bae, null, new String[] {unnamed.Strings.decode("")}, 0));
    
    String output = new String(bao.toByteArray());
    String errput = new String(bae.toByteArray());
    
    try {
      Thread.sleep(500);
    } 
    catch(InterruptedException e) {
      e.printStackTrace();
    }
    System.out.println(unnamed.Strings.decode("") + output);
    System.out.println(unnamed.Strings.decode("") + errput);

  }
  
  public void testTimeout() {
    String[] cmds = {unnamed.Strings.decode(""), unnamed.Strings.decode(""), unnamed.Strings.decode("")};
    int nWrongReturnCode = 0;
    assertEquals(nWrongReturnCode, new ProcessRunner().runCaptureArgs(cmds, new StringBuffer(), new StringBuffer()));
    
    String[] cmds2 = {unnamed.Strings.decode(""), unnamed.Strings.decode(""), unnamed.Strings.decode("")};
    // 5 * 1000 = 5000 ms; -100 is the timeout status from runCommandWithEnv.
    assertEquals(-100, new ProcessRunner().runCaptureWithTimeout(cmds2, new StringBuffer(), new StringBuffer(), 5 * 1000));
  }


  /*
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    super.tearDown();
  }

}
