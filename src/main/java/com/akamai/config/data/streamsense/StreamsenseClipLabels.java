package com.akamai.config.data.streamsense;

import com.akamai.config.data.GenericData;

/**
 * The labels of a clip: content id, length, program and episode titles are mandatory.
 */
public class StreamsenseClipLabels extends GenericData {

    public StreamsenseClipLabels() {
        // The four label keys that the class comment calls mandatory, passed to the GenericData
        // constructor.
        super("ns_st_ci", "ns_st_cl", "ns_st_pr", "ns_st_ep");
    }
}
