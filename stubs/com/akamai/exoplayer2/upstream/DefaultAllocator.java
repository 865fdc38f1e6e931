// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the buffer allocator. It allocates nothing.
package com.akamai.exoplayer2.upstream;

public final class DefaultAllocator {
    /**
     * Both arguments are ignored; ExoPlayer's allocator pools buffers of that size.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
