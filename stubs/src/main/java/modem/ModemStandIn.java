// Stand-in for the DSL modem, which these machines lack. Its own code, independent of ValneTra,
// written from what the program's ETHCommand sends and expects: it joins 234.1.4.9:3456, answers
// each HCP request and prints one line for it. Run it only inside a loopback-only network
// namespace (stubs/hcpnet), so that no HCP packet reaches the machine's network.
package modem;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ModemStandIn implements Runnable {
    static final String GROUP = "234.1.4.9";
    static final int PORT = 3456;
    static final int PARAMETERS = 0x9000;
    static final int PERMANENT = 0x8900;
    /** Time spent in IDMA boot and then in auto-configuration after a restart. */
    static final long PHASE_MS = 3000;

    private final byte[] mac;
    private final byte[] factoryParameters = new byte[1024];
    private byte[] parameters;
    private final byte[] permanent = new byte[125];
    private final Map<String, Long> cmvs = new HashMap<>();
    private final int rxCells, txCells, rxOam, txOam, invalidVpiVci;
    private final byte[] loopback = new byte[8];

    private int state;
    private int stateBeforeTest;
    private long linkUpStart = System.currentTimeMillis();
    private long restartAt = -1;
    private int bridge;
    private int bridgeTimer;
    private long bridgeSetAt;
    private String resultName;
    private int resultIndex;
    private boolean resultWaits;
    private int flashBlocks;
    private final ByteArrayOutputStream flashData = new ByteArrayOutputStream();

    private MulticastSocket socket;
    private Thread thread;

    /**
     * The defaults: stubs/modem.properties, shipped on the class path.
     */
    public static Properties defaults() throws IOException {
        Properties p = new Properties();
        try (InputStream in = ModemStandIn.class.getResourceAsStream("/modem.properties")) {
            p.load(in);
        }
        return p;
    }

    public ModemStandIn(Properties p) {
        mac = bytes(p.getProperty("mac"), "[-:]", 16);
        ByteBuffer perm = ByteBuffer.wrap(permanent);
        perm.put(text(p, "type", 12)).put(text(p, "productIdentity", 32)).put(text(p, "productRevision", 4))
            .put(text(p, "hwRevision", 8)).put(bytes(p.getProperty("ipMulticast"), "\\.", 10))
            .put(text(p, "serialNo", 12)).put(text(p, "manufactured", 5)).putShort((short) num(p, "dslChipVID"))
            .put(text(p, "dslProviderCode", 4)).put((byte) num(p, "splitterType")).put(text(p, "splitId", 32))
            .put((byte) num(p, "dyingGasp")).put(mac).put((byte) num(p, "ctlTxRxLed")).put((byte) num(p, "processorType"));

        ByteBuffer par = ByteBuffer.wrap(factoryParameters);
        par.put((byte) num(p, "vpi")).putShort((short) num(p, "vci")).put((byte) num(p, "encapType"))
            .put((byte) num(p, "fcs")).put((byte) num(p, "dslMode")).put((byte) num(p, "swMode"))
            .putInt((int) num(p, "dspRevision")).putInt((int) num(p, "fwRevision")).putInt((int) num(p, "hcpRevision"))
            .put((byte) num(p, "autoConfig")).put((byte) num(p, "checkWF5")).put((byte) num(p, "linkDropType"))
            .putInt((int) num(p, "fpgaVersion")).put(bytes(p.getProperty("gatewayIP"), "\\.", 10))
            .put(text(p, "vendorVersion", 6)).put(new byte[4]).put((byte) num(p, "rtcc")).put((byte) num(p, "ethernetMode"));
        String[] pairs = p.getProperty("vpivci", "").trim().split("\\s+");
        par.position(64);
        par.put((byte) (pairs[0].isEmpty() ? 0 : pairs.length));
        for (String pair : pairs) {
            if (!pair.isEmpty()) {
                String[] vv = pair.split("/");
                par.put((byte) Integer.parseInt(vv[0])).putShort((short) Integer.parseInt(vv[1]));
            }
        }
        parameters = factoryParameters.clone();

        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("cmv."))
                cmvs.put(key.substring(4), Long.parseLong(p.getProperty(key).trim(), 16));
        }
        state = (int) num(p, "state");
        linkUpStart -= num(p, "linkUpTime") * 1000;
        rxCells = (int) num(p, "rxCells");
        txCells = (int) num(p, "txCells");
        rxOam = (int) num(p, "rxOam");
        txOam = (int) num(p, "txOam");
        invalidVpiVci = (int) num(p, "invalidVpiVci");
        String[] lb = p.getProperty("loopback").trim().split("\\s+");
        for (int i = 0; i < loopback.length; i++)
            loopback[i] = (byte) Integer.parseInt(lb[i]);
        bridge = (int) num(p, "bridge");
        bridgeTimer = (int) num(p, "bridgeTimer");
    }

    private static long num(Properties p, String key) {
        return Long.decode(p.getProperty(key).trim());
    }

    private static byte[] text(Properties p, String key, int size) {
        return Arrays.copyOf(p.getProperty(key, "").getBytes(StandardCharsets.ISO_8859_1), size);
    }

    private static byte[] bytes(String s, String separator, int radix) {
        String[] parts = s.trim().split(separator);
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++)
            b[i] = (byte) Integer.parseInt(parts[i], radix);
        return b;
    }

    public synchronized void start() throws IOException {
        socket = new MulticastSocket(PORT);
        socket.joinGroup(InetAddress.getByName(GROUP));
        thread = new Thread(this, "modem stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws InterruptedException {
        socket.close();
        thread.join();
    }

    public synchronized int getFlashBlocks() {
        return flashBlocks;
    }

    public synchronized byte[] getFlashData() {
        return flashData.toByteArray();
    }

    public void run() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handle(Arrays.copyOf(buffer, packet.getLength()));
            }
            catch (IOException e) {
                if (!socket.isClosed())
                    System.out.println("modem: " + e.getMessage());
            }
        }
    }

    /**
     * Answers a request: a packet whose acknowledgement is 0, or whose device ID is all 0xFF.
     */
    synchronized void handle(byte[] packet) throws IOException {
        if (packet.length < 20)
            return;
        ByteBuffer in = ByteBuffer.wrap(packet);
        byte[] host = new byte[6];
        byte[] device = new byte[6];
        in.get(host).get(device);
        in.get();
        byte command = in.get();
        byte ack = in.get();
        int arg1 = in.get();
        in.get();
        int length = in.getShort() & 0xFFFF;
        byte reserved = in.get();
        if (length > in.remaining())
            return;
        byte[] data = new byte[length];
        in.get(data);
        boolean scan = true;
        for (byte b : device)
            scan &= b == (byte) 0xFF;
        if (ack != 0 && !scan)
            return;

        byte[] answer = answer(command & 0xFF, arg1, data);
        ByteBuffer out = ByteBuffer.allocate(20 + (answer == null ? 0 : answer.length));
        out.put(host).put(mac).put((byte) 1).put(command).put((byte) (answer == null ? 2 : 1)).put((byte) 0).put((byte) 0)
            .putShort((short) (answer == null ? 0 : answer.length)).put(reserved);
        if (answer != null)
            out.put(answer);
        socket.send(new DatagramPacket(out.array(), out.capacity(), InetAddress.getByName(GROUP), PORT));
    }

    /**
     * The reply data of a request, or null when the modem refuses it.
     */
    private byte[] answer(int command, int arg1, byte[] data) {
        switch (command) {
            case 0x00:
                log("scan");
                return new byte[0];
            case 0x07:
                return status();
            case 0x04:
                return testMode(arg1, data);
            case 0x02:
                log("parameters get " + arg1);
                if (arg1 == 5)
                    return Arrays.copyOf(parameters, 42);
                return arg1 == 6 ? permanent.clone() : refuse();
            case 0xF4:
                if (arg1 == 1) {
                    log("parameters upload");
                    return parameters.clone();
                }
                if (arg1 != 2 || data.length != 1024)
                    return refuse();
                log("parameters download");
                parameters = data;
                return new byte[0];
            case 0x03:
                if (arg1 < 0 || arg1 > 2 || (arg1 == 2 && data.length != 2))
                    return refuse();
                bridge = arg1;
                bridgeTimer = arg1 == 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : 0;
                bridgeSetAt = System.currentTimeMillis();
                log("bridge lock " + bridge + " timer " + bridgeTimer);
                return new byte[0];
            case 0x05:
            case 0x0A:
                return mailbox(arg1, data);
            case 0xF0:
                state = 3;
                restartAt = -1;
                flashBlocks = 0;
                flashData.reset();
                log("flash init");
                return new byte[2];
            case 0xF1:
                // instruction: F0 for the 6-byte first block, F1 for a 1024-byte data block, F2 for the last
                if (state != 3 || (arg1 == (byte) 0xF0 && data.length != 6) || (arg1 == (byte) 0xF1 && data.length != 1024))
                    return refuse();
                flashBlocks++;
                flashData.write(data, 0, data.length);
                log("flash data block " + flashBlocks + ": " + data.length + " bytes");
                return new byte[0];
            case 0xF2:
                if (state != 3)
                    return refuse();
                // The new image brings its own settings; the program then writes back the ones the
                // image's flags keep.
                parameters = factoryParameters.clone();
                log("flash done: " + flashBlocks + " blocks, " + flashData.size() + " bytes received");
                return new byte[0];
            default:
                return refuse();
        }
    }

    private byte[] refuse() {
        log("refused");
        return null;
    }

    private void log(String text) {
        System.out.println("modem: " + text);
    }

    private int currentState() {
        if (restartAt >= 0) {
            long t = System.currentTimeMillis() - restartAt;
            if (t < PHASE_MS)
                return 6;
            if (t < 2 * PHASE_MS)
                return 7;
            state = 8;
            linkUpStart = restartAt + 2 * PHASE_MS;
            restartAt = -1;
        }
        return state;
    }

    /**
     * [flags, state], and in data pump the 28 bytes of link-up time, counters and bridge.
     */
    private byte[] status() {
        int st = currentState();
        byte[] d = new byte[st == 8 ? 30 : 2];
        d[0] = (byte) (st == 3 ? 0x08 : st == 6 ? 0x01 : st == 7 ? 0x02 : st == 8 ? 0x24 : 0);
        d[1] = (byte) st;
        if (st == 8) {
            long now = System.currentTimeMillis();
            boolean waiting = bridge == 2 && now - bridgeSetAt < bridgeTimer * 1000L;
            ByteBuffer.wrap(d, 2, 28).putInt((int) ((now - linkUpStart) / 1000)).putInt(rxCells).putInt(txCells)
                .put((byte) rxOam).put((byte) txOam).putShort((short) invalidVpiVci).put(loopback).put((byte) bridge)
                .put((byte) (waiting ? 1 : 0)).putShort((short) bridgeTimer);
        }
        log("status: state " + st);
        return d;
    }

    private byte[] testMode(int arg, byte[] data) {
        switch (arg) {
            case 0:
                int st = currentState();
                if (st != 10)
                    stateBeforeTest = st;
                state = 10;
                log("test mode on");
                return new byte[0];
            case 1:
                if (currentState() == 10)
                    state = stateBeforeTest;
                log("test mode off");
                return new byte[0];
            case 4:
                if (data.length < 5)
                    return refuse();
                int address = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
                int length = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
                log("test read " + Integer.toHexString(address) + " " + length);
                if (address >= PARAMETERS && address - PARAMETERS + length <= parameters.length)
                    return Arrays.copyOfRange(parameters, address - PARAMETERS, address - PARAMETERS + length);
                if (address >= PERMANENT && address - PERMANENT + length <= permanent.length)
                    return Arrays.copyOfRange(permanent, address - PERMANENT, address - PERMANENT + length);
                return refuse();
            case 5:
                restartAt = System.currentTimeMillis();
                log("restart");
                return new byte[0];
            default:
                return refuse();
        }
    }

    /**
     * The CMV mailbox: clear TX (7F D6), clear RX (7F DF, arg 2), poll (7F DF, arg 1), send
     * (7F CE) and result (7F D7).
     */
    private byte[] mailbox(int arg1, byte[] data) {
        if (data.length < 4 || data[0] != 0x7F)
            return refuse();
        int op = data[1] & 0xFF;
        if (op == 0xD6) {
            log("CMV clear TX");
            return data;
        }
        if (op == 0xDF && arg1 == 2) {
            resultWaits = false;
            log("CMV clear RX");
            return data;
        }
        if (op == 0xDF && arg1 == 1) {
            log("CMV poll");
            return new byte[] {0x7F, (byte) 0xDF, 0, (byte) (resultWaits ? 1 : 0)};
        }
        if (op == 0xCE && data.length >= 18) {
            resultName = new String(data, 8, 4, StandardCharsets.ISO_8859_1);
            resultIndex = ((data[12] & 0xFF) << 8) | (data[13] & 0xFF);
            if (data[4] == 0x11)
                cmvs.put(resultName + "." + resultIndex, ByteBuffer.wrap(data, 14, 4).getInt() & 0xFFFFFFFFL);
            resultWaits = true;
            log("CMV " + (data[4] == 0x11 ? "write " : "read ") + resultName + " " + resultIndex);
            return data;
        }
        if (op == 0xD7 && resultWaits) {
            resultWaits = false;
            Long value = cmvs.get(resultName + "." + resultIndex);
            ByteBuffer result = ByteBuffer.allocate(20);
            result.put((byte) 0x7F).put((byte) 0xD7).put((byte) 0x53).put((byte) 0x5C).position(8);
            result.put(resultName.getBytes(StandardCharsets.ISO_8859_1)).putShort((short) resultIndex)
                .putInt(value == null ? 0 : value.intValue()).put((byte) 0).put((byte) 1);
            log("CMV result " + resultName + " " + resultIndex);
            return result.array();
        }
        return refuse();
    }

    /**
     * Starts the stand-in with the defaults, overridden by the properties file given.
     */
    public static void main(String[] args) throws Exception {
        Properties p = defaults();
        if (args.length > 0) {
            try (InputStream in = new FileInputStream(args[0])) {
                p.load(in);
            }
        }
        ModemStandIn modem = new ModemStandIn(p);
        modem.start();
        System.out.println("modem: listening on " + GROUP + ":" + PORT);
        modem.thread.join();
    }
}
