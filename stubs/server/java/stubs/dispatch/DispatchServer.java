// Stand-in for the company's dispatch server: plain and in memory. It speaks the app's socket protocol
// (network/SocketRequest.java, SocketRespon.java) on 127.0.0.1:49168 and serves the update folder over HTTP on 127.0.0.1:2280.
// Run (from the project root): mvn -o -q test-compile && java -cp target/test-classes stubs.dispatch.DispatchServer
// Settings: -Ddispatch.stepMillis=1000 (ride timer step), -Ddispatch.updateDir=stubs/server/update.
package stubs.dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DispatchServer {
    public static final int SOCKET_PORT = 49168;
    public static final int HTTP_PORT = 2280;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
    private static final int PAGE_SIZE = 10;
    private static final int RIDE_MOVES = 4;

    private record Car(String number, String sn, String phone, double lat, double lon, int direction) {}

    private record Trip(String car, String time, int startLon, int startLat, int endLon, int endLat) {}

    private static final class Account {
        String md5;
        String question = "";
        String answer = "";
    }

    private static final class Order {
        String user;
        Car car;
        String time;
        double startLat, startLon, endLat, endLon;
        int step;
        ScheduledFuture<?> task;
    }

    private final class Conn {
        final Socket socket;
        volatile String user;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(int type, byte[] payload) {
            ByteBuffer frame = ByteBuffer.allocate(payload.length + 10);
            frame.put((byte) 0x7E).put((byte) 0xFE).put((byte) type).putShort((short) payload.length);
            frame.put(payload).putInt(-1).put((byte) 0x0D);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame.array());
                out.flush();
            } catch (IOException ignored) {
                // the client has gone; its reader thread cleans up
            }
        }
    }

    private final List<Car> fleet = loadFleet();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, List<Trip>> trips = new HashMap<>();
    private final List<String> notifiedSns = new ArrayList<>();
    private final List<String> fastCallMessages = new ArrayList<>();
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final ThreadFactory daemons = r -> {
        Thread t = new Thread(r, "dispatch-stub");
        t.setDaemon(true);
        return t;
    };
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemons);
    private final ExecutorService httpExecutor = Executors.newCachedThreadPool(daemons);
    private volatile long stepMillis = Long.getLong("dispatch.stepMillis", 1000L);
    private volatile Path updateDir = Path.of(System.getProperty("dispatch.updateDir", "stubs/server/update"));
    private ServerSocket serverSocket;
    private HttpServer http;

    public static DispatchServer start() throws IOException {
        DispatchServer s = new DispatchServer();
        s.serverSocket = new ServerSocket();
        s.serverSocket.setReuseAddress(true);
        s.serverSocket.bind(new InetSocketAddress("127.0.0.1", SOCKET_PORT));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        s.http.createContext("/update/", s::serveUpdate);
        s.http.setExecutor(s.httpExecutor);
        // HttpServer's dispatcher thread inherits the daemon flag of the thread that starts it
        Thread starter = s.daemons.newThread(s.http::start);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        s.daemons.newThread(s::acceptLoop).start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("dispatch stand-in: socket 127.0.0.1:" + SOCKET_PORT + ", http 127.0.0.1:" + HTTP_PORT);
        Thread.currentThread().join();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
        conns.clear();
        timer.shutdownNow();
        http.stop(0);
        httpExecutor.shutdownNow();
    }

    public void setStepMillis(long ms) {
        stepMillis = ms;
    }

    public void setUpdateDir(Path dir) {
        updateDir = dir;
    }

    public synchronized void addAccount(String phone, String password, String question, String answer) {
        Account a = new Account();
        a.md5 = md5(password);
        a.question = question == null ? "" : question;
        a.answer = answer == null ? "" : answer;
        accounts.put(phone, a);
    }

    public synchronized String registrationCode(String phone) {
        return codes.get(phone);
    }

    public synchronized boolean hasAccount(String phone) {
        return accounts.containsKey(phone);
    }

    public synchronized String passwordMd5(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : a.md5;
    }

    public synchronized String question(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : a.question;
    }

    public boolean loggedIn(String phone) {
        return conns.stream().anyMatch(c -> phone.equals(c.user));
    }

    public synchronized int trips(String phone) {
        return trips.getOrDefault(phone, List.of()).size();
    }

    public synchronized List<String> notifiedSns() {
        return new ArrayList<>(notifiedSns);
    }

    public synchronized List<String> fastCallMessages() {
        return new ArrayList<>(fastCallMessages);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Conn c = new Conn(serverSocket.accept());
                conns.add(c);
                daemons.newThread(() -> readLoop(c)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // Cuts frames out of the byte stream: 7E FE | type | length (2) | payload | verify (4) | 0D
    private void readLoop(Conn c) {
        byte[] buf = new byte[4096];
        int n = 0;
        try (Socket s = c.socket) {
            InputStream in = s.getInputStream();
            for (int r; (r = in.read(buf, n, buf.length - n)) > 0; ) {
                n += r;
                int p = 0;
                while (true) {
                    while (p + 1 < n && !(buf[p] == 0x7E && buf[p + 1] == (byte) 0xFE)) {
                        p++;
                    }
                    if (p + 5 > n) {
                        break;
                    }
                    int len = ((buf[p + 3] & 0xFF) << 8) | (buf[p + 4] & 0xFF);
                    if (p + len + 10 > n) {
                        break;
                    }
                    byte[] payload = Arrays.copyOfRange(buf, p + 5, p + 5 + len);
                    int verify = ByteBuffer.wrap(buf, p + 5 + len, 4).getInt();
                    try {
                        handle(c, buf[p + 2], payload, verify);
                    } catch (RuntimeException e) {
                        System.err.println("dispatch stand-in: bad frame of type " + buf[p + 2] + ": " + e);
                    }
                    p += len + 10;
                }
                System.arraycopy(buf, p, buf, 0, n - p);
                n -= p;
                if (n == buf.length) {
                    buf = Arrays.copyOf(buf, n * 2);
                }
            }
        } catch (IOException ignored) {
        } finally {
            conns.remove(c);
        }
    }

    private synchronized void handle(Conn c, int type, byte[] p, int verify) {
        if (type >= 1 && type <= 3 && verify != checksum(p)) {
            c.send(10, new byte[]{1});
            return;
        }
        switch (type) {
            case 1 -> {
                String phone = text(p, 0, p.length);
                if (!phone.matches("1\\d{10}")) {
                    c.send(1, new byte[]{2});
                } else if (accounts.containsKey(phone)) {
                    c.send(1, new byte[]{1});
                } else {
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < 4; i++) {
                        code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                    }
                    codes.put(phone, code.toString());
                    c.send(1, join(new byte[]{0}, bytes(code.toString())));
                }
            }
            case 2 -> {
                int z = zero(p, 0);
                String phone = text(p, 0, z);
                String code = codes.get(phone);
                if (code == null) {
                    c.send(2, new byte[]{1});
                } else if (!code.equals(text(p, z + 33, p.length))) {
                    c.send(2, new byte[]{2});
                } else {
                    Account a = new Account();
                    a.md5 = text(p, z + 1, z + 33).toLowerCase();
                    accounts.put(phone, a);
                    codes.remove(phone);
                    c.send(2, new byte[]{0});
                }
            }
            case 3 -> {
                int z = zero(p, 0);
                String user = text(p, 0, z);
                Account a = accounts.get(user);
                if (a == null) {
                    c.send(3, new byte[]{1});
                } else if (!a.md5.equalsIgnoreCase(text(p, z + 1, z + 33))) {
                    c.send(3, new byte[]{2});
                } else {
                    c.user = user;
                    c.send(3, new byte[]{0});
                }
            }
            case 4 -> c.user = null;
            case 5 -> nearby(c, ByteBuffer.wrap(p, 0, 4).getInt() / 1e5, ByteBuffer.wrap(p, 4, 4).getInt() / 1e5, p[8]);
            case 7 -> call(c, p);
            case 8 -> {
                Order o = c.user == null ? null : orders.remove(c.user);
                if (o == null) {
                    c.send(10, new byte[]{7});
                } else {
                    o.task.cancel(false);
                    c.send(8, new byte[0]);
                }
            }
            case 11 -> {
                Account a = accounts.get(text(p, 0, zero(p, 0)));
                c.send(11, bytes(a == null ? "" : a.question));
            }
            case 12 -> {
                Account a = c.user == null ? null : accounts.get(c.user);
                if (a == null) {
                    c.send(10, new byte[]{2});
                } else if (a.answer.equals(text(p, 0, 31))) {
                    a.question = text(p, 31, 62);
                    a.answer = text(p, 62, 93);
                    c.send(12, new byte[]{0});
                } else {
                    c.send(12, new byte[]{1});
                }
            }
            case 13 -> {
                int z = zero(p, 31);
                Account a = accounts.get(text(p, 31, z));
                String answer = text(p, 0, 31);
                if (a != null && !a.answer.isEmpty() && a.answer.equals(answer)) {
                    a.md5 = text(p, z + 1, z + 33).toLowerCase();
                    c.send(13, new byte[]{0});
                } else {
                    c.send(13, new byte[]{1});
                }
            }
            case 14 -> {
                Account a = c.user == null ? null : accounts.get(c.user);
                if (a == null) {
                    c.send(10, new byte[]{2});
                } else if (a.md5.equalsIgnoreCase(text(p, 0, 32))) {
                    a.md5 = text(p, 32, 64).toLowerCase();
                    c.send(14, new byte[]{0});
                } else {
                    c.send(14, new byte[]{1});
                }
            }
            case 15 -> history(c, text(p, 0, p.length / 2), text(p, p.length / 2, p.length));
            case 16 -> {
                int count = p[0] & 0xFF;
                for (int i = 0; i < count; i++) {
                    notifiedSns.add(text(p, 1 + i * 9, 10 + i * 9));
                }
                fastCallMessages.add(text(p, 1 + count * 9, p.length));
            }
            default -> {
                // 0 heartbeat and unknown types: no answer
            }
        }
    }

    private void nearby(Conn c, double lon, double lat, int scale) {
        double radius = Math.max(1, scale) * 3000;
        List<Car> found = fleet.stream().filter(car -> distance(car.lat, car.lon, lat, lon) <= radius)
                .sorted(Comparator.comparingDouble(car -> distance(car.lat, car.lon, lat, lon))).toList();
        ByteBuffer b = ByteBuffer.allocate(1 + found.size() * 41);
        b.put((byte) found.size());
        for (Car car : found) {
            b.put(field(car.number, 10)).put(field(car.sn, 9)).put(field(car.phone, 12));
            b.putInt((int) Math.round(car.lon * 1e5)).putInt((int) Math.round(car.lat * 1e5)).putShort((short) car.direction);
        }
        c.send(5, b.array());
    }

    private void call(Conn c, byte[] p) {
        if (c.user == null) {
            c.send(10, new byte[]{2});
            return;
        }
        if (orders.containsKey(c.user)) {
            c.send(10, new byte[]{6});
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(p);
        double[] start = gcjToWgs(b.getInt(4) / 1e5, b.getInt(0) / 1e5);
        double[] end = gcjToWgs(b.getInt(12) / 1e5, b.getInt(8) / 1e5);
        Car car = fleet.stream().min(Comparator.comparingDouble(v -> distance(v.lat, v.lon, start[0], start[1]))).orElse(null);
        if (car == null || distance(car.lat, car.lon, start[0], start[1]) > 5000) {
            c.send(10, new byte[]{8});
            return;
        }
        Order o = new Order();
        o.user = c.user;
        o.car = car;
        o.time = LocalDateTime.now().format(TIME);
        o.startLat = start[0];
        o.startLon = start[1];
        o.endLat = end[0];
        o.endLon = end[1];
        orders.put(o.user, o);
        o.task = timer.scheduleAtFixedRate(() -> step(o), stepMillis, stepMillis, TimeUnit.MILLISECONDS);
    }

    // One ride step: the driver takes the call (7), 9/1, RIDE_MOVES position updates toward the pick-up, 9/2,
    // then 9/3 and the trip is recorded
    private synchronized void step(Order o) {
        if (orders.get(o.user) != o) {
            o.task.cancel(false);
            return;
        }
        int s = o.step++ - 1;
        if (s < 0) {
            sendToUser(o.user, 7, join(field(o.car.number, 10), field(o.car.sn, 9), field(o.car.phone, 12)));
        } else if (s == 0) {
            sendToUser(o.user, 9, new byte[]{1});
        } else if (s <= RIDE_MOVES) {
            double f = (double) s / RIDE_MOVES;
            double lat = o.car.lat + (o.startLat - o.car.lat) * f;
            double lon = o.car.lon + (o.startLon - o.car.lon) * f;
            double dir = Math.toDegrees(Math.atan2((o.startLon - o.car.lon) * Math.cos(Math.toRadians(lat)), o.startLat - o.car.lat));
            ByteBuffer b = ByteBuffer.allocate(19);
            b.put(field(o.car.sn, 9)).putInt((int) Math.round(lon * 1e5)).putInt((int) Math.round(lat * 1e5));
            b.putShort((short) ((Math.round(dir) + 360) % 360));
            sendToUser(o.user, 6, b.array());
        } else if (s == RIDE_MOVES + 1) {
            sendToUser(o.user, 9, new byte[]{2});
        } else {
            sendToUser(o.user, 9, new byte[]{3});
            trips.computeIfAbsent(o.user, k -> new ArrayList<>()).add(new Trip(o.car.number, o.time,
                    (int) Math.round(o.startLon * 1e5), (int) Math.round(o.startLat * 1e5),
                    (int) Math.round(o.endLon * 1e5), (int) Math.round(o.endLat * 1e5)));
            orders.remove(o.user);
            o.task.cancel(false);
        }
    }

    private void sendToUser(String user, int type, byte[] payload) {
        for (Conn c : conns) {
            if (user.equals(c.user)) {
                c.send(type, payload);
            }
        }
    }

    private void history(Conn c, String from, String to) {
        if (c.user == null) {
            c.send(10, new byte[]{2});
            return;
        }
        List<Trip> found = trips.getOrDefault(c.user, List.of()).stream()
                .filter(t -> t.time.compareTo(from) >= 0 && t.time.compareTo(to) <= 0).toList();
        int page = 0;
        do {
            List<Trip> part = found.subList(page * PAGE_SIZE, Math.min(found.size(), (page + 1) * PAGE_SIZE));
            ByteBuffer b = ByteBuffer.allocate(2 + part.size() * 45);
            b.put((byte) page).put((byte) part.size());
            for (Trip t : part) {
                b.put(field(t.car, 10)).put(field(t.time, 19));
                b.putInt(t.startLon).putInt(t.startLat).putInt(t.endLon).putInt(t.endLat);
            }
            c.send(15, b.array());
            page++;
        } while (page * PAGE_SIZE < found.size());
    }

    private void serveUpdate(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/update/".length());
        Path file = updateDir.resolve(name);
        if (!ex.getRequestMethod().equals("GET") || name.isEmpty() || name.contains("/") || name.contains("..")
                || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".txt") ? "text/plain; charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<Car> loadFleet() {
        List<Car> cars = new ArrayList<>();
        InputStream in = DispatchServer.class.getResourceAsStream("/fleet.csv");
        if (in == null) {
            throw new IllegalStateException("fleet.csv is not on the class path");
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            r.readLine();
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.trim().split(",");
                if (f.length == 6) {
                    cars.add(new Car(f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]), Integer.parseInt(f[5])));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return cars;
    }

    private static int checksum(byte[] p) {
        int sum = 0;
        for (byte b : p) {
            sum += b & 0xFF;
        }
        return sum * 1319 ^ 0x52324432;
    }

    private static int zero(byte[] p, int from) {
        for (int i = from; i < p.length; i++) {
            if (p[i] == 0) {
                return i;
            }
        }
        return p.length;
    }

    // Text between from and to (clamped), without its trailing zero padding
    private static String text(byte[] p, int from, int to) {
        from = Math.min(from, p.length);
        to = Math.min(to, p.length);
        while (to > from && p[to - 1] == 0) {
            to--;
        }
        return new String(p, from, Math.max(0, to - from), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] field(String s, int width) {
        return Arrays.copyOf(bytes(s), width);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes(s)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
    }

    // GCJ-02 (map) -> WGS-84, one-step approximation (a few metres off), returns {lat, lon}
    private static double[] gcjToWgs(double lat, double lon) {
        double x = lon - 105, y = lat - 35;
        double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
                + (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
                + (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
        double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
                + (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
                + (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
        double a = 6378245.0, ee = 0.00669342162296594323;
        double radLat = Math.toRadians(lat);
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat - dLat, lon - dLon};
    }
}
