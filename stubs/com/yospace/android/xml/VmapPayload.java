// Stand-in for the Yospace SDK's VmapPayload: a received VMAP timeline (nothing here reads it).
package com.yospace.android.xml;

public class VmapPayload {
}
