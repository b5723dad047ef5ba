package com.elletix.vpnpoc.transport.udp;

import com.elletix.vpnpoc.transport.ITransportHeader;

/**
 * The UDP header that follows the IPv4 header.
 */
public class UDPHeader implements ITransportHeader {
    public static final int HEADER_LENGTH = 8;

    private final int sourcePort;
    private final int destinationPort;
    private final int length;

    private UDPHeader(int sourcePort, int destinationPort, int length) {
        this.sourcePort = sourcePort;
        this.destinationPort = destinationPort;
        this.length = length;
    }

    /**
     * Reads the header at offset, or returns null when data is too short for one.
     */
    public static UDPHeader parse(byte[] data, int offset) {
        if (data.length < offset + HEADER_LENGTH) {
            return null;
        }
        return new UDPHeader((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff,
                (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff,
                (data[offset + 4] & 0xff) << 8 | data[offset + 5] & 0xff);
    }

    @Override
    public int getSourcePort() {
        return sourcePort;
    }

    @Override
    public int getDestinationPort() {
        return destinationPort;
    }

    /**
     * Header plus payload, in bytes.
     */
    public int getLength() {
        return length;
    }
}
