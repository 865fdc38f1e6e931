// Stand-in for the Yospace SDK's VastPayload: a received VAST document (nothing here reads it).
package com.yospace.android.xml;

public class VastPayload {
}
