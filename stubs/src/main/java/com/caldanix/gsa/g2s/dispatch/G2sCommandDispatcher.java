// Stand-in for the maker's G2S library: hands each incoming G2S command to the handler registered for its name.
package com.caldanix.gsa.g2s.dispatch;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class G2sCommandDispatcher<H extends G2sCommandHandler> {

    private final Map<String, H> handlers = new ConcurrentHashMap<>();

    /** @param qualifiedCommandName e.g. "cabinet.setCabinetState" */
    public void register(final String qualifiedCommandName, final H handler) {
        this.handlers.put(qualifiedCommandName, handler);
    }

    public Optional<H> getHandler(final String qualifiedCommandName) {
        return Optional.ofNullable(this.handlers.get(qualifiedCommandName));
    }
}
