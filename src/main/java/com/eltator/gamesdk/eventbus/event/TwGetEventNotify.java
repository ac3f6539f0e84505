/*
 * Event object that carries one message string, set once and read back through getMsg.
 */
package com.eltator.gamesdk.eventbus.event;

public class TwGetEventNotify {

  private final String mMsg;

  public TwGetEventNotify(String msg) {
    this.mMsg = msg;
  }

  public String getMsg() {
    return mMsg;
  }

}
