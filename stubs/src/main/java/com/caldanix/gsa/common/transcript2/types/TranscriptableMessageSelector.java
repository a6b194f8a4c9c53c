// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.types): marks an object that selects transcript records.
package com.caldanix.gsa.common.transcript2.types;

public interface TranscriptableMessageSelector {
}
