/*
 * Wraps a FileOutputStream so every packet write goes through one lock per writer object, which
 * keeps concurrent callers from mixing the bytes of separate write calls.
 */
package com.elletix.vpnpoc;

import java.io.FileOutputStream;
import java.io.IOException;

class ClientPacketWriterImpl implements IClientPacketWriter {
    private FileOutputStream clientWriter;

    ClientPacketWriterImpl(FileOutputStream clientWriter) {
        this.clientWriter = clientWriter;
    }

    @Override
    public synchronized void write(byte[] data) throws IOException {
        clientWriter.write(data);
    }

    @Override
    public synchronized void write(byte[] data, int byteOffset, int byteCount) throws IOException {
        clientWriter.write(data, byteOffset, byteCount);
    }
}
