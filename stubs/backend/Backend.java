/*
 * Stand-in for the app's servers (the passport, common, taxi, car, carpool, chat, pay and
 * designated-driver hosts, the push channel and the designated-driver TCP service): one program
 * on 127.0.0.1 that keeps users, orders, drivers, addresses, coupons and chat sessions in memory
 * and computes every answer from the request. As the dispatch stand-in it gives each new order a
 * stand-in driver and pushes the messages the order flow waits for. Sign-in codes are issued here
 * (smsCode reads the one issued for a phone, as the phone would receive it); payment answers
 * unpaid.
 *
 * Paths under baseUrl(): passport/, common/ (also im/ and comm/api/), taxi/, taxipay/, car/
 * (car/passenger/ and the pay actions), beatles/api/, beatles/h5/, ddrive/, web/, files/, and
 * weixin/ (WeChat's sign-in server).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class Backend {

    /** Latitude and longitude the setting files give the app as its test location (Beijing). */
    public static final double TEST_LAT = 39.9087, TEST_LNG = 116.3975;

    /** One handler of a path prefix: the JSON answer of the action, null when there is none. */
    interface Api {
        String handle(String action, Params p) throws Exception;
    }

    /** The parameters of a request: query string, form body and the text parts of a multipart body. */
    static final class Params extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;
        final Store store;

        Params(Store store) {
            this.store = store;
        }

        String s(String key) {
            String v = get(key);
            return v == null ? "" : v;
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String key) {
            try {
                return Long.parseLong(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The signed-in user of the token parameter, or null. */
        Store.User user() {
            return store.user(s("token"));
        }
    }

    /** errno of a request that needs a signed-in user (HttpHelper.ERRNO_TOKEN_INVALID). */
    static final String NOT_SIGNED_IN = Json.error(101, "请先登录");

    final Store store = new Store();
    final PushServer push;
    final Dispatch dispatch;
    private final DDriveApi ddrive;
    private final CommonApi common;
    private final WeixinApi weixin;
    /** main prints each issued sign-in code, as the phone would show it. */
    volatile boolean logSms;
    private HttpServer http;
    private final Map<String, Api> routes = new LinkedHashMap<String, Api>();

    private Backend() {
        push = new PushServer(store);
        dispatch = new Dispatch(this);
        new ChatService(store, push);
        ddrive = new DDriveApi(this);
        common = new CommonApi(this);
        CarApi car = new CarApi(this);
        weixin = new WeixinApi(store);
        // longest prefix first
        routes.put("/beatles/api/", new BtsApi(this));
        routes.put("/beatles/h5/", common.web);
        routes.put("/passport/", common.passport);
        routes.put("/common/", common);
        routes.put("/taxipay/", new TaxiApi(this));
        routes.put("/taxi/", routes.get("/taxipay/"));
        routes.put("/car/", car);
        routes.put("/ddrive/", ddrive);
        routes.put("/web/", common.web);
        routes.put("/weixin/", weixin);
    }

    /**
     * A server socket on address:port whose connections are served each on a thread of its own
     * until the socket is closed.
     */
    static ServerSocket listen(InetAddress address, int port, String name, Consumer<Socket> serve)
            throws IOException {
        ServerSocket server = new ServerSocket(port, 50, address);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread c = new Thread(() -> serve.accept(socket), name + "-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** Starts on free ports of 127.0.0.1. */
    public static Backend start() throws IOException {
        return start(0, 0, 0);
    }

    /** Starts on the given ports of 127.0.0.1 (0: a free one). */
    public static Backend start(int httpPort, int pushPort, int ddrivePort) throws IOException {
        Backend b = new Backend();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        b.http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        b.http.createContext("/", b::serve);
        b.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        b.http.start();
        b.push.start(local, pushPort);
        b.ddrive.startTcp(local, ddrivePort);
        return b;
    }

    public void stop() {
        dispatch.stop();
        push.stop();
        ddrive.stopTcp();
        if (http != null) {
            http.stop(0);
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int pushPort() {
        return push.port();
    }

    /** The port of the designated-driver TCP service (DDriveTcpService.TCP_PORT). */
    public int ddriveTcpPort() {
        return ddrive.tcpPort();
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    /** The sign-in code issued for the phone and not yet used, as the phone's SMS shows it; null when none. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /**
     * The sign-in code that the WeChat app would hand the app for its user of the nickname and sex
     * (1 male, 2 female) once he agrees; the app trades it for his name at weixin/.
     */
    public String weixinCode(String nickname, int sex) {
        return weixin.issueCode(nickname, sex);
    }

    /** Signs the phone in as typing back its SMS code does: its token and pid, for a start with a signed-in user. */
    public String[] signIn(String phone) {
        synchronized (store) {
            String token = store.checkSmsCode(phone, store.issueSmsCode(phone));
            return new String[] {token, String.valueOf(store.users.get(phone).pid)};
        }
    }

    /** The user's newest order of the business as the back end keeps it: oid, from, to, phase, time, paid, driver, reason (of a cancel); null when none. */
    public Map<String, String> lastOrder(String phone, String business) {
        synchronized (store) {
            Store.User user = store.users.get(phone);
            List<Store.Order> orders = user == null ? null : store.ordersOf(user, business);
            if (orders == null || orders.isEmpty()) {
                return null;
            }
            Store.Order o = orders.get(orders.size() - 1);
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("oid", o.oid);
            m.put("from", o.from.name);
            m.put("to", o.to.name);
            m.put("phase", o.phase.name());
            m.put("time", Store.time(o.departure));
            m.put("paid", String.valueOf(o.paid));
            m.put("driver", o.driver == null ? "" : o.driver.name);
            m.put("reason", o.cancelReason);
            return m;
        }
    }

    /** Runs the operator's activity business (pGetFlag opens it), or ends it when projectId is null. */
    public void setActivity(String projectId, String title) {
        store.activity = projectId == null ? null : new String[] {projectId, title};
    }

    /** Runs the topic business in the city of the id (the address answers switch it on there), or ends it. */
    public void setTopic(int cityId, boolean runs) {
        if (runs) {
            store.topicCities.add(cityId);
        } else {
            store.topicCities.remove(cityId);
        }
    }

    /** The notices of the messages page, newest last, in place of those held; each is new to every user. */
    public void setNotices(String... texts) {
        synchronized (store) {
            store.notices.clear();
            for (String text : texts) {
                store.notices.put(store.nextId(), new String[] {Store.time(System.currentTimeMillis()), text});
            }
        }
    }

    /** Opens or closes carpool in every city (the carpool city config's open). */
    public void setCarpoolOpen(boolean open) {
        store.carpoolOpen = open;
    }

    /** Shows or hides the menu's 好玩 item (config/extend's menu game show). */
    public void setMenuGame(boolean show) {
        store.menuGame = show;
    }

    /** Makes the signed-up user of the phone a VIP user (p_checkvipuser), or an ordinary one. */
    public void setVip(String phone, boolean vip) {
        synchronized (store) {
            store.users.get(phone).vip = vip;
        }
    }

    /** Gives the signed-up user of the phone an unused coupon of the business (car, flier, ddrive) worth amountFen. */
    public void giveCoupon(String phone, String business, int amountFen) {
        synchronized (store) {
            store.issueCoupon(store.users.get(phone), business, amountFen);
        }
    }

    /** The newest version of the app the update check offers, with its package under files/; null: none. */
    public void setNewestVersion(String version) {
        synchronized (store) {
            store.newestVersion = version;
            if (version != null) {
                store.files.put(CommonApi.packageName(version), CommonApi.appPackage(version));
            }
        }
    }

    /** Milliseconds between two steps of the dispatch stand-in (3000 unless set). */
    public void setStepMillis(long millis) {
        dispatch.setStepMillis(millis);
    }

    /**
     * Writes the setting files the app reads in debug mode into sdcardDir/didi/. "url", one url a
     * line as MainActivity.urlDebug reads them: 0 passport, 1 common, 2 taxi, 3 taxi pay, 4 car,
     * 5 car pay, 6 test lng, 7 test lat, 8 (unread), 9 account page, 10 mall page, 11 found page,
     * 12 push host (PUSH_TEST_URL), 13 push port (PUSH_TEST_PORT); then the hosts that had no
     * setting: 14 designated-driver host (KDHttpManager.BASE_URL), 15 and 16 its TCP service
     * (DDriveTcpService.TCP_HOST, TCP_PORT), 17 chat host (IMRequest.BASE_URL), 18 designated driver's
     * web pages (DDriveH5Util.BASE_H5_URL), 19 the host of the static web pages (Constant.STATIC_HOST, CarRequest.setStaticHost).
     * "bts_change_ip.txt", read by BtsHttpFileUtils once BtsSharedPrefsMgr's change-IP flag is
     * "true": type, common, passport, beatles, beatles_h5, weixin (BtsUrls.WEIXIN_HOST).
     */
    public static void writeSettings(File sdcardDir, String baseUrl, int pushPort, int ddriveTcpPort, double lat,
            double lng) throws IOException {
        File dir = new File(sdcardDir, "didi");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String host = baseUrl.replaceFirst("^https?://([^:/]+).*$", "$1");
        String[] lines = {
            baseUrl + "passport/", baseUrl + "common/", baseUrl + "taxi/", baseUrl + "taxipay/",
            baseUrl + "car/passenger/", baseUrl + "car/", String.valueOf(lng), String.valueOf(lat), "",
            baseUrl + "web/account?token=", baseUrl + "web/mall", baseUrl + "web/found",
            host, String.valueOf(pushPort),
            baseUrl + "ddrive/", host, String.valueOf(ddriveTcpPort), baseUrl + "common/", baseUrl + "web/ddrive/",
            baseUrl + "web/",
        };
        write(new File(dir, "url"), String.join("\n", lines) + "\n");
        write(new File(dir, "bts_change_ip.txt"), "type!--!local;common!--!" + baseUrl + "common/;passport!--!"
                + baseUrl + "passport/;beatles!--!" + baseUrl + "beatles/api/;beatles_h5!--!" + baseUrl
                + "beatles/h5/;weixin!--!" + baseUrl + "weixin/");
    }

    /** writeSettings for this back end and the test location. */
    public void writeSettings(File sdcardDir) throws IOException {
        writeSettings(sdcardDir, baseUrl(), pushPort(), ddriveTcpPort(), TEST_LAT, TEST_LNG);
    }

    private static void write(File file, String text) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(text);
        }
    }

    CommonApi common() {
        return common;
    }

    /** A web page of the stand-in (account, wallet, carpool h5, cancel reasons ...). */
    String web(String page, Params p) {
        return common.web.handle(page, p);
    }

    /** A step of a designated-driver order, for the TCP service. */
    void ddriveChanged(Store.Order order, String text) {
        ddrive.changed(order, text);
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String answer = null;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            Params p = params(ex);
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring(7));
                }
                respond(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            for (Map.Entry<String, Api> route : routes.entrySet()) {
                if (path.startsWith(route.getKey())) {
                    String action = URLDecoder.decode(path.substring(route.getKey().length()), "UTF-8");
                    answer = route.getValue().handle(action, p);
                    if (answer == null && route.getKey().equals("/common/")) {
                        answer = web(action, p); // common/passenger/wallet, common/config/manual
                    }
                    if (answer != null && answer.startsWith("<html")) {
                        type = "text/html; charset=utf-8";
                    }
                    break;
                }
            }
            if (answer == null) {
                code = 404;
                answer = Json.error(404, "no such path: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = Json.error(500, String.valueOf(e));
        }
        respond(ex, code, type, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Params params(HttpExchange ex) throws IOException {
        Params p = new Params(store);
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.replaceFirst(".*boundary=", ""), p);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Params p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            p.put(key, value);
        }
    }

    /** Text parts become parameters; a file part is kept under a new id, which becomes its value. */
    private void parseMultipart(byte[] body, String boundary, Params p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1"); // name, not filename
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                String id = String.valueOf(store.nextId());
                synchronized (store) {
                    store.files.put(id, bytes);
                }
                p.put(name, "files/" + id);
            } else {
                p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Starts the back end and waits. Arguments (all optional): the HTTP, push and
     * designated-driver TCP ports, then the external storage directory to write the setting
     * files into. The system properties backend.stepMillis and backend.newestVersion set the dispatch
     * step and the newest version of the app.
     */
    public static void main(String[] args) throws Exception {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int push = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int tcp = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        final Backend b = start(http, push, tcp);
        b.logSms = true;
        b.setStepMillis(Long.getLong("backend.stepMillis", 3000));
        b.setNewestVersion(System.getProperty("backend.newestVersion"));
        if (args.length > 3) {
            b.writeSettings(new File(args[3]));
        }
        System.out.println(String.format(Locale.US, "backend %s push %d ddrive-tcp %d", b.baseUrl(), b.pushPort(),
                b.ddriveTcpPort()));
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }
}
