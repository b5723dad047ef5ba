/*
 * Reads the fixed fields of an IPv4 header from raw packet bytes into an immutable value. parse is
 * the only way to build one and returns null for bytes that are not a whole IPv4 header, and
 * addresses are kept as big-endian ints that buildReply writes back unchanged.
 */
package com.elletix.vpnpoc.ip;

/**
 * The IPv4 header at the start of a packet read from the tunnel.
 */
public class IPv4Header {
    private final int ipHeaderLength;
    private final int totalLength;
    private final byte protocol;
    private final int sourceIP;
    private final int destinationIP;

    private IPv4Header(int ipHeaderLength, int totalLength, byte protocol, int sourceIP, int destinationIP) {
        this.ipHeaderLength = ipHeaderLength;
        this.totalLength = totalLength;
        this.protocol = protocol;
        this.sourceIP = sourceIP;
        this.destinationIP = destinationIP;
    }

    /**
     * Reads the header from data, or returns null when data holds no whole IPv4 header.
     */
    public static IPv4Header parse(byte[] data) {
        // The high nibble of byte 0 is the version; anything other than 4, or fewer than 20 bytes,
        // is rejected.
        if (data.length < 20 || (data[0] >> 4 & 0x0f) != 4) {
            return null;
        }
        // The low nibble counts 32-bit words, e.g. 0x45 gives 5 × 4 = 20 bytes and 0x4F gives 60.
        int ipHeaderLength = (data[0] & 0x0f) * 4;
        // Under 20 bytes is not a valid header, and the whole header must lie within data.
        if (ipHeaderLength < 20 || ipHeaderLength > data.length) {
            return null;
        }
        // Total length from bytes 2 and 3, high byte first; it is kept as read and not checked
        // against data.length.
        int totalLength = (data[2] & 0xff) << 8 | data[3] & 0xff;
        return new IPv4Header(ipHeaderLength, totalLength, data[9], readInt(data, 12), readInt(data, 16));
    }

    private static int readInt(byte[] data, int offset) {
        // Each byte is masked with 0xff before shifting; unmasked, a low byte of 0x80 would widen
        // to 0xFFFFFF80 and overwrite the higher bytes in the OR.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16
                | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    public byte getProtocol() {
        return protocol;
    }

    public int getIPHeaderLength() {
        return ipHeaderLength;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getSourceIP() {
        return sourceIP;
    }

    public int getDestinationIP() {
        return destinationIP;
    }
}
