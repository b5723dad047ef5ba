/*
 * Bundles a parsed IPv4 header, its transport header and the raw packet bytes. The protocol and
 * port getters forward to the matching header.
 */
package com.elletix.vpnpoc;

import com.elletix.vpnpoc.ip.IPv4Header;
import com.elletix.vpnpoc.transport.ITransportHeader;

public class Packet {
   private final IPv4Header ipHeader;
   private final ITransportHeader transportHeader;
   /**
    * The array is kept and returned as passed in, so callers of getBuffer work on the same bytes
    * as this object.
    */
   private final byte[] buffer;

   public Packet(IPv4Header ipHeader, ITransportHeader transportHeader, byte[] buffer) {
      this.ipHeader = ipHeader;
      this.transportHeader = transportHeader;
      this.buffer = buffer;
   }

   public byte getProtocol() {
      return this.ipHeader.getProtocol();
   }

   public ITransportHeader getTransportHeader() {
      return this.transportHeader;
   }

   public int getSourcePort() {
      return this.transportHeader.getSourcePort();
   }

   public int getDestinationPort() {
      return this.transportHeader.getDestinationPort();
   }

   public IPv4Header getIpHeader() {
      return this.ipHeader;
   }

   public byte[] getBuffer() {
      return this.buffer;
   }

}
