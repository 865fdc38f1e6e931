// Stand-in for the Google Cast framework's SessionProvider: a provider of extra kinds of session (none are made here).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
