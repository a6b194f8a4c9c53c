// Stand-in for the maker's G2S library: marks a command that carries a transaction the host started.
package com.caldanix.gsa.g2s.commands;

public interface HostOriginatingTransactionCommand {
}
