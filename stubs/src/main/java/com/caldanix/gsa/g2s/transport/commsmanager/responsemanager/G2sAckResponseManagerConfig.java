// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager.responsemanager): the planned transport-level answers.
package com.caldanix.gsa.g2s.transport.commsmanager.responsemanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class G2sAckResponseManagerConfig {
    private final String name;
    private final String title;
    private final List<G2sAckResponseSkeleton> responses = new ArrayList<>();

    private G2sAckResponseManagerConfig(final String name, final String title) {
        this.name = name;
        this.title = title;
    }

    public static G2sAckResponseManagerConfig newInstance(final String name, final String title) {
        return new G2sAckResponseManagerConfig(name, title);
    }

    public synchronized void add(final G2sAckResponseSkeleton response) {
        responses.add(response);
    }

    public synchronized Collection<G2sAckResponseSkeleton> getResponses() {
        return new ArrayList<>(responses);
    }

    /** The first planned answer for the command, or null. */
    public synchronized G2sAckResponseSkeleton find(final String qualifiedCommandName) {
        for (final G2sAckResponseSkeleton r : responses) {
            if (r.matches(qualifiedCommandName)) {
                return r;
            }
        }
        return null;
    }

    public synchronized boolean isEmpty() {
        return responses.isEmpty();
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "G2sAckResponseManagerConfig( " + name + ", " + responses + " )";
    }
}
