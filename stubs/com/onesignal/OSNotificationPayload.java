// Stand-in for the OneSignal 2.x notification payload (served 3.6+ has other signatures): the message text.
package com.onesignal;

public class OSNotificationPayload {

  public String message;
}
