package com.elletix.vpnpoc.transport.tcp;

import com.elletix.vpnpoc.transport.ITransportHeader;

/**
 * The TCP header that follows the IPv4 header.
 */
public class TCPHeader implements ITransportHeader {
    private final int sourcePort;
    private final int destinationPort;

    private TCPHeader(int sourcePort, int destinationPort) {
        this.sourcePort = sourcePort;
        this.destinationPort = destinationPort;
    }

    /**
     * Reads the header at offset, or returns null when data is too short for one.
     */
    public static TCPHeader parse(byte[] data, int offset) {
        if (data.length < offset + 20) {
            return null;
        }
        return new TCPHeader((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff,
                (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff);
    }

    @Override
    public int getSourcePort() {
        return sourcePort;
    }

    @Override
    public int getDestinationPort() {
        return destinationPort;
    }
}
