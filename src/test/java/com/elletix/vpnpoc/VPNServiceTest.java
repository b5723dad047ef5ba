/*
 * Runs the dashboard start-up under Robolectric and checks the VPN's DNS handling end to end.
 * MainActivity starts VPNService, and the test then builds that service from the recorded intent
 * and feeds it hand-made IPv4/UDP DNS queries through handlePacket. A query for a name on the
 * saved site list is answered straight away with NXDOMAIN through the packet writer. Any other
 * query is forwarded to a loopback UDP socket that the test answers as the resolver, and that
 * answer comes back through the writer with headers added.
 */
package com.elletix.vpnpoc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.VpnService;

import org.robolectric.RuntimeEnvironment;

import com.pelbera.aidashboard.Activity.MainActivity;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.SerializeObject;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VPNServiceTest.ShadowProtectVpnService.class)
public class VPNServiceTest {

    /**
     * VpnService.protect(DatagramSocket) reads a libcore-only member the JVM lacks; the socket
     * needs no protecting here, as there is no tunnel.
     */
    @Implements(VpnService.class)
    public static class ShadowProtectVpnService extends ShadowVpnService {
        /**
         * Replaces protect for every test in this class, as set in the class's Config.
         */
        @Implementation
        protected boolean protect(DatagramSocket socket) {
            return true;
        }
    }

    /**
     * Builds an IPv4 packet carrying a UDP datagram that holds a DNS query for host, with id as
     * the 16-bit query id.
     */
    static byte[] dnsQueryPacket(String host, int id) {
        ByteArrayOutputStream dns = new ByteArrayOutputStream();
        // DNS header: the id in big-endian order, then flags with only recursion-desired set, a
        // question count of 1, and zero answer, authority and additional counts.
        dns.write(id >> 8); dns.write(id); dns.write(1); dns.write(0);
        dns.write(0); dns.write(1); for (int i = 0; i < 6; i++) dns.write(0);
        // Each dot-separated label is written as its length followed by its bytes, so
        // "allowed.example" becomes 7, allowed, 7, example.
        for (String label : host.split("\\.")) { dns.write(label.length()); dns.write(label.getBytes(), 0, label.length()); }
        // A zero-length label ends the name, followed by query type 1 and class 1.
        dns.write(0); dns.write(0); dns.write(1); dns.write(0); dns.write(1);
        byte[] q = dns.toByteArray();
        // 28 is a 20-byte IPv4 header without options plus an 8-byte UDP header.
        ByteBuffer b = ByteBuffer.allocate(28 + q.length);
        // 0x45 is version 4 with a five-word header, and protocol 17 is UDP; both checksums are
        // left at zero. The UDP source port is 40000, the destination port is 53 and the length is
        // 8 plus the query.
        b.put((byte) 0x45).put((byte) 0).putShort((short) (28 + q.length)).putInt(0)
                .put((byte) 64).put((byte) 17).putShort((short) 0)
                .put(new byte[]{10, 111, (byte) 222, 1}).put(new byte[]{10, 111, (byte) 222, 2})
                .putShort((short) 40000).putShort((short) 53).putShort((short) (8 + q.length)).putShort((short) 0).put(q);
        return b.array();
    }

    @Test
    public void afterStartVpnABlockedSiteGetsNxDomainAndOthersArePassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drops MySingletonClass's cached instance, so no block state from another test carries
        // over.
        TestServer.resetStatic(MySingletonClass.class, "instance");
        SessionManager.getInstance(app).setApplyBlockDomains(false);
        ArrayList<String> sites = new ArrayList<>(Arrays.asList("blocked.example"));
        SerializeObject.WriteSettings(app, SerializeObject.objectToString(sites), "block_domain_website_list.dat");
        DatagramSocket resolver = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Points the upstream DNS setting at the test socket's ephemeral loopback port.
        CustomDashboardApplication.setString(app, "vpn_dns_server", "127.0.0.1:" + resolver.getLocalPort());

        // The dashboard calls startVPN as it opens.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls until a service start has been recorded.
        TestServer.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VPNService.class.getName(), started.getComponent().getClassName());

        // Robolectric only records a started service, so the test builds it by hand from the same
        // intent.
        VPNService service = Robolectric.buildService(VPNService.class, started).create().get();
        assertSame(service, VPNService.Companion.getInstance());
        LinkedBlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
        // Collects each packet written back to the client in a blocking queue, so the test can
        // wait for replies produced on other threads.
        IClientPacketWriter writer = new IClientPacketWriter() {
            public void write(byte[] data) { written.add(data); }
            public void write(byte[] data, int off, int len) { written.add(Arrays.copyOfRange(data, off, off + len)); }
        };

        service.handlePacket(dnsQueryPacket("blocked.example", 7), writer);
        byte[] reply = written.poll(1, TimeUnit.SECONDS);
        assertNotNull(reply);
        Packet p = VPNService.parsePacket(reply);
        assertEquals(53, p.getSourcePort());
        assertEquals(40000, p.getDestinationPort());
        // Offset 28 skips the IP and UDP headers; DNS byte 1 is the low byte of the id, 7.
        assertEquals(7, reply[28 + 1]);
        // The top bit of the first flags byte marks a response.
        assertEquals((byte) 0x80, (byte) (reply[28 + 2] & 0x80));
        // The response code is the low four bits of the second flags byte.
        assertEquals(3, reply[28 + 3] & 0x0f); // NXDOMAIN

        service.handlePacket(dnsQueryPacket("allowed.example", 9), writer);
        byte[] buf = new byte[512];
        DatagramPacket got = new DatagramPacket(buf, buf.length);
        resolver.setSoTimeout(3000);
        resolver.receive(got);
        // The allowed query reaches the resolver with its id of 9 intact.
        assertEquals(9, buf[1]);
        byte[] answer = Arrays.copyOf(buf, got.getLength());
        // Sets the response bit and echoes the query back as the answer, to the address and port
        // the service's socket sent from.
        answer[2] |= (byte) 0x80;
        resolver.send(new DatagramPacket(answer, answer.length, got.getSocketAddress()));
        reply = written.poll(3, TimeUnit.SECONDS);
        assertNotNull(reply);
        // The reply is the resolver's payload plus 28 header bytes, so nothing was added to the
        // DNS message or trimmed from it.
        assertEquals(28 + answer.length, reply.length);
        assertEquals(0, reply[28 + 3] & 0x0f);

        // Stopping the service clears the instance that the companion holds.
        VPNService.Companion.stopService();
        assertNull(VPNService.Companion.getInstance());
        resolver.close();
    }
}
