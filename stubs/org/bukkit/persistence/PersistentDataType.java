// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.persistence;

/** The kind of a value kept in a PersistentDataContainer. */
public final class PersistentDataType<T, Z> {
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);

    final Class<Z> complexType;

    private PersistentDataType(Class<Z> complexType) { this.complexType = complexType; }
}
