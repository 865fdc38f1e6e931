/*
 * comScore labels with no declared keys, using GenericData unchanged.
 */
package com.akamai.config.data.streamsense;

import com.akamai.config.data.GenericData;

public class StreamsensePersistentLabels extends GenericData {
}
