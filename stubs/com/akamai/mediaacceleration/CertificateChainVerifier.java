// Stand-in for the media acceleration SDK's verifier of server certificate chains, which an app
// can give the SDK in place of the system's.
package com.akamai.mediaacceleration;

public interface CertificateChainVerifier {
}
