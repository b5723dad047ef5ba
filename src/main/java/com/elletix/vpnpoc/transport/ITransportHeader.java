package com.elletix.vpnpoc.transport;

/**
 * The ports of a packet's TCP or UDP header.
 */
public interface ITransportHeader {
    int getSourcePort();

    int getDestinationPort();
}
