/*
 * Holds the app's push message permission name, which PushData uses when registering its broadcast
 * receiver.
 */
package com.dravotro.lwp.app217;

//
//  C2DM
//
public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.dravotro.lwp.app217.permission.C2D_MESSAGE";
  }
}
