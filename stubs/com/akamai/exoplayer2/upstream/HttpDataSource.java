// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): HTTP loading errors.
package com.akamai.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource {
    class InvalidResponseCodeException extends IOException {
        public final int responseCode;

        /**
         * ExoPlayer's also takes headers, DataSpec.
         */
        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }
}
