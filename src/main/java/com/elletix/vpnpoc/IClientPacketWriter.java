/*
 * Abstracts where packet bytes go: a whole array or one slice of it.
 */
package com.elletix.vpnpoc;

import java.io.IOException;

public interface IClientPacketWriter {
    void write(byte[] data) throws IOException;

    void write(byte[] data, int byteOffset, int byteCount) throws IOException;
}
