// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.block;

/** A snapshot of a block. */
public class BlockState {
}
