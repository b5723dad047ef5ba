/*
 * Runs a VPN whose tunnel routes only the virtual DNS address, so the tunnel thread in run reads
 * just the DNS packets sent there. Each packet goes through handlePacket: parsePacket reads the
 * IPv4 and UDP headers, questionEnd and questionName read the first question, and MySingletonClass
 * decides whether that host is blocked. A blocked host gets an NXDOMAIN built by nxDomainAnswer.
 * Any other query is sent by forward on a pool thread to the resolver from getDnsServer. Either
 * answer is wrapped by buildReply and written back into the tunnel. The static instance is set
 * while the service runs, and stopVpn or onDestroy close the tunnel and clear it.
 */
package com.elletix.vpnpoc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elletix.vpnpoc.ip.IPv4Header;
import com.elletix.vpnpoc.transport.ITransportHeader;
import com.elletix.vpnpoc.transport.tcp.TCPHeader;
import com.elletix.vpnpoc.transport.udp.UDPHeader;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Website blocking by DNS: the tunnel carries only the device's DNS queries (sent to a virtual
 * DNS address). A query for a host MySingletonClass blocks is answered NXDOMAIN; any other goes
 * to the resolver set by vpn_dns_server over a protected socket, and its reply is written back
 * through the tunnel.
 */
public class VPNService extends VpnService implements Runnable {
    private static final String TAG = "VPNService";
    private static final String CHANNEL_ID = "vpn_service";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * IP protocol number for UDP, compared with byte 9 of the IPv4 header and written into each
     * reply.
     */
    private static final byte PROTOCOL_UDP = 17;
    private static final int DNS_PORT = 53;
    /**
     * Receive timeout of each forwarded query; when it passes, receive throws a
     * SocketTimeoutException and that query gets no answer.
     */
    private static final int DNS_TIMEOUT_MS = 5000;

    /**
     * Used by Java callers as VPNService.Companion.getInstance() / stopService().
     */
    public static final Companion Companion = new Companion();

    /**
     * Volatile because the service lifecycle writes it while Companion callers may read it from
     * any thread.
     */
    private static volatile VPNService instance;

    /**
     * Null until establish succeeds and again after closeTunnel; onStartCommand uses null to know
     * that no tunnel is running yet.
     */
    private ParcelFileDescriptor vpnInterface;
    private Thread tunnelThread;
    /**
     * Each forwarded query waits up to DNS_TIMEOUT_MS on its own pool thread, so a slow resolver
     * never stalls the loop that reads the tunnel.
     */
    private final ExecutorService forwardExecutor = Executors.newCachedThreadPool();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The running service, or null when it is not running.
         */
        public VPNService getInstance() {
            return instance;
        }

        public void stopService() {
            VPNService service = instance;
            // Read into a local once, so a concurrent stop that nulls instance cannot make the
            // call below fail halfway.
            if (service != null) {
                service.stopVpn();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        // Promoted to the foreground before the tunnel is built, so the notification shows even
        // when establish fails.
        startForeground(NOTIFICATION_ID, buildNotification());
        // A repeated start command reuses the running tunnel instead of opening a second one and a
        // second reader thread.
        if (vpnInterface == null) {
            try {
                vpnInterface = new Builder()
                        .setSession(getString(R.string.app_name))
                        .addAddress(getString(R.string.vpn_address), 32)
                        .addDnsServer(getString(R.string.vpn_virtual_dns))
                        .addRoute(getString(R.string.vpn_virtual_dns), 32)
                        .setBlocking(true)
                        .establish();
            } catch (Exception e) {
                Log.e(TAG, "establish: " + e);
            }
            if (vpnInterface == null) {
                // Not prepared (no VPN consent) or refused by the system.
                stopVpn();
                // Not sticky, so the system does not restart a service that could not get a
                // tunnel.
                return START_NOT_STICKY;
            }
            tunnelThread = new Thread(this, TAG);
            tunnelThread.start();
        }
        return START_STICKY;
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Website blocking",
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Blocking websites")
                .setOngoing(true)
                .build();
    }

    /**
     * Reads packets from the tunnel until it is closed.
     */
    @Override
    public void run() {
        // Copied into a local so closeTunnel nulling the field does not affect this loop.
        ParcelFileDescriptor tunnel = vpnInterface;
        if (tunnel == null) {
            return;
        }
        FileInputStream in = new FileInputStream(tunnel.getFileDescriptor());
        IClientPacketWriter writer = new ClientPacketWriterImpl(new FileOutputStream(tunnel.getFileDescriptor()));
        // One read returns one packet, and 32767 bytes holds any packet the tunnel hands over
        // here.
        byte[] buffer = new byte[32767];
        try {
            int length;
            while ((length = in.read(buffer)) >= 0) {
                if (length > 0) {
                    // Copied because the next read reuses buffer while a pool thread may still
                    // hold this packet in forward.
                    handlePacket(Arrays.copyOf(buffer, length), writer);
                }
            }
        } catch (IOException e) {
            // A read failure, as when the tunnel descriptor is closed, ends the thread here; end
            // of stream (-1) ends it without a log.
            Log.e(TAG, "tunnel closed: " + e);
        }
    }

    /**
     * Handles one IPv4 packet read from the tunnel: a DNS query for a blocked host gets an
     * NXDOMAIN answer written to writer at once; any other DNS query is passed on to the resolver
     * in the background and its answer written to writer. Other packets are dropped.
     */
    public void handlePacket(byte[] data, IClientPacketWriter writer) throws IOException {
        Packet packet = parsePacket(data);
        // Only UDP to port 53 is handled; TCP DNS and every other packet are dropped without a
        // reply.
        if (packet == null || packet.getProtocol() != PROTOCOL_UDP || packet.getDestinationPort() != DNS_PORT) {
            return;
        }
        // The DNS payload starts after the IP header at its real length, options included, and the
        // 8-byte UDP header.
        int start = packet.getIpHeader().getIPHeaderLength() + UDPHeader.HEADER_LENGTH;
        // The end comes from the UDP length field but never passes the bytes read; e.g. a 20-byte
        // IP header and UDP length 40 give payload bytes 28 to 59.
        int end = Math.min(data.length, packet.getIpHeader().getIPHeaderLength()
                + ((UDPHeader) packet.getTransportHeader()).getLength());
        if (end <= start) {
            return;
        }
        byte[] query = Arrays.copyOfRange(data, start, end);
        int questionEnd = questionEnd(query);
        // A missing question, a compressed name or a cut-off question is dropped, so questionName
        // only sees a name that questionEnd has checked.
        if (questionEnd < 0) {
            return;
        }
        String host = questionName(query);
        if (MySingletonClass.getInstance().isBlocked(host)) {
            Log.e(TAG, "blocked: " + host);
            // Answered on the tunnel thread right away; no resolver is contacted for a blocked
            // host.
            writer.write(buildReply(packet, nxDomainAnswer(query, questionEnd)));
        } else {
            // The lambda keeps packet so the reply can swap its addresses and ports.
            forwardExecutor.execute(() -> forward(packet, query, writer));
        }
    }

    static Packet parsePacket(byte[] data) {
        IPv4Header ipHeader = IPv4Header.parse(data);
        if (ipHeader == null) {
            return null;
        }
        ITransportHeader transportHeader = null;
        // TCP is parsed too (protocol 6) although handlePacket keeps only UDP; any other protocol,
        // or a header too short to parse, yields null.
        if (ipHeader.getProtocol() == PROTOCOL_UDP) {
            transportHeader = UDPHeader.parse(data, ipHeader.getIPHeaderLength());
        } else if (ipHeader.getProtocol() == 6) {
            transportHeader = TCPHeader.parse(data, ipHeader.getIPHeaderLength());
        }
        return transportHeader == null ? null : new Packet(ipHeader, transportHeader, data);
    }

    private void forward(Packet packet, byte[] query, IClientPacketWriter writer) {
        try (DatagramSocket socket = new DatagramSocket()) {
            // protect makes this socket bypass the VPN, so the forwarded query reaches the
            // resolver instead of coming back into the tunnel.
            protect(socket);
            socket.setSoTimeout(DNS_TIMEOUT_MS);
            socket.send(new DatagramPacket(query, query.length, getDnsServer()));
            // A reply longer than 4096 bytes is cut to the buffer by receive, and getLength
            // reports only the bytes kept.
            byte[] buffer = new byte[4096];
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            socket.receive(reply);
            // Runs on a pool thread while the tunnel thread and other pool threads may write
            // through the same writer.
            writer.write(buildReply(packet, Arrays.copyOf(buffer, reply.getLength())));
        } catch (IOException e) {
            Log.e(TAG, "forward: " + e);
        }
    }

    /**
     * The preference "vpn_dns_server" if set, else the resource vpn_dns_server ("host:port").
     */
    private InetSocketAddress getDnsServer() {
        String server = CustomDashboardApplication.getString(this, "vpn_dns_server");
        // An empty preference falls back to the resource default.
        if (server.isEmpty()) {
            server = getString(R.string.vpn_dns_server);
        }
        int colon = server.lastIndexOf(':');
        return new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
    }

    /**
     * The offset just past the first question (name, type, class), or -1 if the message has none.
     */
    private static int questionEnd(byte[] query) {
        // A DNS header is 12 bytes; bytes 4 and 5 hold the question count, which must not be zero.
        if (query.length < 12 || ((query[4] & 0xff) << 8 | query[5] & 0xff) == 0) {
            return -1;
        }
        int offset = 12;
        while (offset < query.length && query[offset] != 0) {
            // A length byte with either top bit set is a compression pointer or a reserved form,
            // which is not followed.
            if ((query[offset] & 0xc0) != 0) {
                return -1;
            }
            // Skips the length byte and its label; e.g. the name 1 'a' 2 'b' 'c' 0 moves offset
            // from 12 to 14 to 17 and stops at the zero byte.
            offset += (query[offset] & 0xff) + 1;
        }
        // One byte for the zero terminator plus two for type and two for class: in the example 17
        // becomes 22, so the query needs at least 22 bytes. If the loop ran off the end, offset
        // already exceeds the length and -1 results.
        offset += 5;
        return offset <= query.length ? offset : -1;
    }

    /**
     * Needs questionEnd to have accepted the same query, which keeps every label and the
     * terminator inside it; e.g. 1 'a' 2 'b' 'c' 0 gives "a.bc".
     */
    private static String questionName(byte[] query) {
        StringBuilder name = new StringBuilder();
        int offset = 12;
        while (query[offset] != 0) {
            int length = query[offset] & 0xff;
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(new String(query, offset + 1, length, StandardCharsets.US_ASCII));
            offset += length + 1;
        }
        return name.toString();
    }

    /**
     * The query's header and first question turned into a "no such name" answer.
     */
    private static byte[] nxDomainAnswer(byte[] query, int questionEnd) {
        // Only the header and first question are kept; anything after them is dropped.
        byte[] answer = Arrays.copyOf(query, questionEnd);
        // Sets the response bit and keeps the opcode and recursion-desired bits of the query,
        // clearing the others.
        answer[2] = (byte) (0x80 | query[2] & 0x79);
        // Recursion available plus response code 3, no such name.
        answer[3] = (byte) 0x83;
        answer[4] = 0;
        // Question count 1; the answer, authority and additional counts are zeroed next, matching
        // the single kept question.
        answer[5] = 1;
        Arrays.fill(answer, 6, 12, (byte) 0);
        return answer;
    }

    /**
     * An IPv4/UDP packet carrying payload back from the request's destination to its source.
     */
    static byte[] buildReply(Packet request, byte[] payload) {
        IPv4Header ipHeader = request.getIpHeader();
        // Fixed 20-byte IP header with no options; e.g. a 40-byte payload gives 20 + 8 + 40 = 68.
        int length = 20 + UDPHeader.HEADER_LENGTH + payload.length;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        // 0x45 is version 4 with five 32-bit header words; identification, flags and fragment
        // offset are zero, TTL is 64 and the checksum stays zero until computed below. Addresses
        // and ports are swapped so the reply seems to come from the server the query was sent to,
        // and a UDP checksum of 0 means none in IPv4.
        buffer.put((byte) 0x45).put((byte) 0).putShort((short) length)
                .putInt(0)
                .put((byte) 64).put(PROTOCOL_UDP).putShort((short) 0)
                .putInt(ipHeader.getDestinationIP()).putInt(ipHeader.getSourceIP())
                .putShort((short) request.getDestinationPort()).putShort((short) request.getSourcePort())
                .putShort((short) (UDPHeader.HEADER_LENGTH + payload.length)).putShort((short) 0)
                .put(payload);
        byte[] packet = buffer.array();
        int sum = 0;
        // One's-complement sum of the ten 16-bit header words, taken while the checksum field is
        // still zero.
        for (int i = 0; i < 20; i += 2) {
            sum += (packet[i] & 0xff) << 8 | packet[i + 1] & 0xff;
        }
        // Folds carries back into the low 16 bits until none remain.
        while ((sum >> 16) != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        // The complement of the sum goes into bytes 10 and 11, high byte first.
        packet[10] = (byte) (~sum >> 8);
        packet[11] = (byte) ~sum;
        return packet;
    }

    private void stopVpn() {
        // Cleared first so Companion callers stop seeing a service that is shutting down.
        instance = null;
        closeTunnel();
        stopForeground(true);
        stopSelf();
    }

    private void closeTunnel() {
        if (tunnelThread != null) {
            // The reader thread is not joined; it ends by itself once its read fails or reports
            // end of stream.
            tunnelThread.interrupt();
            tunnelThread = null;
        }
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
            vpnInterface = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cleared only when it still points here, so an older instance cannot clear a newer one
        // set by onCreate.
        if (instance == this) {
            instance = null;
        }
        closeTunnel();
        // Stops the pool; forwards still queued are not run.
        forwardExecutor.shutdownNow();
        super.onDestroy();
    }
}
