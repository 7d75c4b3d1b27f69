// Stand-in for the vendor's room, stream, pay and scan servers, used by the tests and the start
// command. Not part of the app. This file: data, test hooks, TCP 9999 (rooms) and UDP 9901 (stream).
package stubserver;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static class Room { int id, users; String ip, password, text; byte key; }
    static class Viewer {
        final SocketAddress addr; final int room; final String name;
        volatile long seen = System.currentTimeMillis();
        Viewer(SocketAddress addr, int room, String name) { this.addr = addr; this.room = room; this.name = name; }
    }

    // Loaded from rooms.txt (see the comments there); rooms sorted by user count, highest first.
    static List<Room> rooms;
    static volatile String serverIp, url, notice;
    static volatile int ad, version;
    static Set<String> apks, codes;
    static byte[] jpeg, apk;

    // State that tests observe or change through the hooks.
    static final Set<String> paid = ConcurrentHashMap.newKeySet();
    static final Map<Integer, Integer> keepAlives = new ConcurrentHashMap<>();
    static final Map<String, String> answers = new ConcurrentHashMap<>();
    static final Map<SocketAddress, Viewer> viewers = new ConcurrentHashMap<>();
    static final AtomicInteger stamp = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    static boolean started;
    static ServerSocket tcp;
    static DatagramSocket udp;

    /** Starts every listener once; data comes from -Dstub.data or stubs/data. */
    public static synchronized void start() {
        if (started) return;
        try {
            load(Paths.get(System.getProperty("stub.data", "stubs/data")));
            tcp = new ServerSocket(9999);
            udp = new DatagramSocket(9901);
            daemon(StubServer::acceptLoop);
            daemon(StubServer::udpLoop);
            daemon(StubServer::frameLoop);
            // HttpServer's dispatcher thread inherits daemon status from the thread that starts it.
            FutureTask<Void> web = new FutureTask<>(() -> { WebStub.start(); return null; });
            daemon(web);
            web.get();
        } catch (Exception e) {
            stop(); // frees the ports bound so far, so a later start() can try again
            throw new RuntimeException("stub server start failed", e instanceof ExecutionException ? e.getCause() : e);
        }
        started = true;
    }

    public static synchronized void stop() {
        try { if (tcp != null) tcp.close(); } catch (IOException e) { }
        if (udp != null) udp.close();
        WebStub.stop();
        viewers.clear();
        started = false;
    }

    // Hooks for tests; each starts the server first, so data loading does not undo them.
    public static void setPaid(String deviceId, boolean isPaid) { start(); if (isPaid) paid.add(deviceId); else paid.remove(deviceId); }
    public static void setNewestVersion(int code) { start(); version = code; }
    public static int keepAlives(int roomId) { return keepAlives.getOrDefault(roomId, 0); }
    public static String answerFor(String cid) { return answers.get(cid); }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub servers up: tcp 9999, udp 9901, http 8080, https 443/8443");
        Thread.currentThread().join();
    }

    static void load(Path dir) throws IOException {
        List<Room> list = new ArrayList<>();
        apks = new HashSet<>();
        codes = new HashSet<>();
        notice = "";
        version = 1;
        for (String line : Files.readAllLines(dir.resolve("rooms.txt"), UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.trim().split("\\s+", 2);
            String v = f.length > 1 ? f[1] : "";
            switch (f[0]) {
                case "server" -> serverIp = v;
                case "ad" -> ad = Integer.parseInt(v);
                case "version" -> version = Integer.parseInt(v);
                case "url" -> url = v;
                case "notice" -> notice = v;
                case "apk" -> apks.add(v);
                case "code" -> codes.add(v);
                case "room" -> {
                    String[] p = v.split("\\s+", 6);
                    Room r = new Room();
                    r.id = Integer.parseInt(p[0]);
                    r.users = Integer.parseInt(p[1]);
                    r.ip = p[2];
                    r.key = (byte) Integer.parseInt(p[3], 16);
                    r.password = p[4].equals("-") ? null : p[4];
                    r.text = p[5];
                    list.add(r);
                }
            }
        }
        list.sort((a, b) -> b.users - a.users);
        rooms = list;
        jpeg = Files.readAllBytes(dir.resolve("frame.jpg"));
        apk = Files.readAllBytes(dir.resolve("app.apk"));
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    // ---- TCP 9999: one request per connection ----

    static void acceptLoop() {
        try {
            while (true) {
                Socket s = tcp.accept();
                daemon(() -> handle(s));
            }
        } catch (IOException e) { } // closed by stop()
    }

    static void handle(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            int cmd = in.readInt();
            byte[] req = new byte[cmd == 31 || cmd == 33 ? 64 : 36];
            ByteBuffer b = ByteBuffer.wrap(req).putInt(cmd);
            in.readFully(req, 4, req.length - 4);
            if (cmd == 31) {
                out.writeInt(ipInt(serverIp));
                out.writeInt(paid.contains(text(req, 13, 51)) ? 1 : 0);
                out.writeInt(ad);
                out.writeInt(version);
                for (String t : new String[] {url, notice}) {
                    byte[] bytes = t.getBytes(UTF_8);
                    out.writeInt(bytes.length);
                    out.write(bytes);
                }
            } else if (cmd == 33) {
                writeRooms(out, page(req[12], b.getInt(4), b.getInt(8), text(req, 37, 27)));
            } else if (cmd == 32) {
                List<Room> list = new ArrayList<>();
                for (String id : new String(in.readNBytes(b.getInt(4)), UTF_8).split(","))
                    for (Room r : rooms) if (id.trim().equals(String.valueOf(r.id))) list.add(r);
                writeRooms(out, list);
            } else if (cmd == 8) {
                int room = b.getInt(8);
                String name = text(req, 12, 24);
                keepAlives.merge(room, 1, Integer::sum);
                for (Viewer v : viewers.values())
                    if (v.room == room && v.name.equals(name)) v.seen = System.currentTimeMillis();
            }
            out.flush();
        } catch (IOException e) { }
    }

    /** Pages of 6 rooms, bounded by user counts the app sends back. */
    static List<Room> page(int mode, int firstUsers, int lastUsers, String keyword) {
        int n = rooms.size();
        switch (mode) {
            case 1: // the 6 rooms just above firstUsers
                List<Room> above = rooms.stream().filter(r -> r.users > firstUsers).toList();
                return above.subList(Math.max(0, above.size() - 6), above.size());
            case 2: return rooms.stream().filter(r -> r.users < lastUsers).limit(6).toList();
            case 3: return rooms.stream().filter(r -> r.text.split("\\$")[0].contains(keyword)).toList();
            case 6: return rooms.subList(Math.max(0, n - 6), n);
            default: return rooms.subList(0, Math.min(6, n));
        }
    }

    static void writeRooms(DataOutputStream out, List<Room> list) throws IOException {
        int ts = (int) (System.currentTimeMillis() / 1000);
        out.writeInt(list.size());
        for (Room r : list) {
            ByteBuffer rec = ByteBuffer.allocate(84);
            rec.putInt(r.id).putInt(ts).putInt(r.users).putInt(ipInt(r.ip)).put(r.key);
            rec.put((byte) (r.password == null ? 0 : 1));
            if (r.password != null) {
                // md5( hex(md5(password) XOR key) + roomId + timestamp ), as LoginClickListener checks
                StringBuilder hex = new StringBuilder();
                for (byte x : md5(r.password)) hex.append(String.format("%02x", (x ^ r.key) & 0xff));
                rec.put(md5(hex + String.valueOf(r.id) + ts));
            }
            byte[] t = r.text.getBytes(UTF_8);
            rec.position(34);
            rec.put(t, 0, Math.min(50, t.length));
            out.write(rec.array());
        }
    }

    static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The form FlashData.longToIP reads: first octet in the low byte. */
    static int ipInt(String ip) throws IOException {
        byte[] a = InetAddress.getByName(ip).getAddress();
        return (a[3] & 0xff) << 24 | (a[2] & 0xff) << 16 | (a[1] & 0xff) << 8 | (a[0] & 0xff);
    }

    /** NUL-padded UTF-8 text field. */
    static String text(byte[] b, int off, int max) {
        int end = off;
        while (end < off + max && end < b.length && b[end] != 0) end++;
        return new String(b, off, end - off, UTF_8);
    }

    static Room room(int id) {
        return rooms.stream().filter(r -> r.id == id).findFirst().orElse(null);
    }

    // ---- UDP 9901: login, frames, talk ----

    static void udpLoop() {
        try {
            while (true) {
                byte[] buf = new byte[1500]; // fresh, so short datagrams read as NUL-padded
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                ByteBuffer b = ByteBuffer.wrap(buf);
                int cmd = b.getInt(0), id = b.getInt(8);
                SocketAddress from = p.getSocketAddress();
                if (cmd == 34) {
                    Room r = room(id);
                    int status = r == null ? 2 : r.password != null && !r.password.equals(text(buf, 37, 75)) ? 1 : 0;
                    if (status != 0) {
                        send(from, ByteBuffer.allocate(8).putInt(1).put((byte) status).array());
                    } else {
                        viewers.put(from, new Viewer(from, id, text(buf, 13, 24)));
                        sendFrame(from);
                    }
                } else if (cmd == 4) {
                    byte[] msg = Arrays.copyOf(buf, p.getLength());
                    for (Viewer v : viewers.values()) if (v.room == id) send(v.addr, msg);
                }
            }
        } catch (IOException e) { } // closed by stop()
    }

    /** About once a second: drop viewers silent for 30 s, send the frame to the others. */
    static void frameLoop() {
        DatagramSocket mine = udp;
        try {
            while (!mine.isClosed()) {
                Thread.sleep(1000);
                long now = System.currentTimeMillis();
                viewers.values().removeIf(v -> now - v.seen > 30_000);
                for (Viewer v : viewers.values()) sendFrame(v.addr);
            }
        } catch (IOException | InterruptedException e) { }
    }

    /** A command 19 header, then command 7 packets of at most 1400 payload bytes. */
    static void sendFrame(SocketAddress to) throws IOException {
        int ts = stamp.incrementAndGet(), count = (jpeg.length + 1399) / 1400;
        send(to, ByteBuffer.allocate(12).putInt(19).putInt(ts).putInt(count).array());
        for (int i = 0; i < count; i++) {
            int off = i * 1400, len = Math.min(1400, jpeg.length - off);
            ByteBuffer pk = ByteBuffer.allocate(20 + len).putInt(7).putInt(len).putInt(off).putInt(ts);
            pk.put((byte) count).put((byte) (i + 1)).position(20);
            send(to, pk.put(jpeg, off, len).array());
        }
    }

    static void send(SocketAddress to, byte[] data) throws IOException {
        udp.send(new DatagramPacket(data, data.length, to));
    }
}
