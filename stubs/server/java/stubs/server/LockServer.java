/*
 * Stands in for the app's server (Users.getServerUrl(): POST .../HttpService.os, one action per
 * ActionType code) and for the outside card-info service that GetBankCardInfo asks
 * (GET .../validateAndCacheCardInfo.json?cardNo=N). One embedded NanoHTTPD on 127.0.0.1 serves both
 * paths, and also the product pictures (/img/N.png) and the update file (/app.apk) that its answers
 * name. The data lives in an in-memory H2 database built at every start from stubs/server/seed.sql.
 *
 * Run on its own from the project folder: java stubs.server.LockServer [port] (default 8001).
 */
package stubs.server;

import fi.iki.elonen.NanoHTTPD;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class LockServer {
    private static final AtomicInteger DATABASES = new AtomicInteger();
    private static final int PAGE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Card BIN prefixes the card-info stand-in knows, with the bank's code. */
    private static final String[][] BANKS = {
            {"622202", "ICBC"}, {"622848", "ABC"}, {"621700", "CCB"}, {"621661", "BOC"},
            {"622588", "CMB"}, {"622262", "COMM"}, {"621799", "PSBC"}};

    private final Connection db;
    private final NanoHTTPD http;
    private final Random random = new SecureRandom();

    /** A wrong or missing field: answered with result 0 and this message. */
    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    private LockServer(int port) throws Exception {
        Class.forName("org.h2.Driver");
        db = DriverManager.getConnection("jdbc:h2:mem:lock" + DATABASES.incrementAndGet() + "_" + System.nanoTime());
        String seed = new File("stubs/server/seed.sql").getAbsolutePath();
        try (Statement st = db.createStatement()) {
            st.execute("RUNSCRIPT FROM '" + seed.replace("'", "''") + "' CHARSET 'UTF-8'");
        }
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return LockServer.this.serve(session);
            }
        };
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /** Starts a server with a fresh database; port 0 takes any free port. */
    public static LockServer start(int port) throws Exception {
        return new LockServer(port);
    }

    public int getPort() {
        return http.getListeningPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop();
        try {
            db.close();
        } catch (Exception ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        LockServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8001);
        System.out.println("lock.server.url=" + server.getBaseUrl() + "/HttpService.os");
        System.out.println("lock.cardinfo.url=" + server.getBaseUrl() + "/validateAndCacheCardInfo.json");
        Thread.currentThread().join();
    }

    /** Runs a parameterised query; every value comes back as the string the app would get. */
    public synchronized List<Map<String, String>> query(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, String>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i).toLowerCase(), text(rs.getObject(i)));
                }
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last verification code issued for the mobile, or null. */
    public String lastCode(String mobile) {
        List<Map<String, String>> r = query("SELECT code FROM vcodes WHERE mobile=? ORDER BY codeid DESC LIMIT 1", mobile);
        return r.isEmpty() ? null : r.get(0).get("code");
    }

    private PreparedStatement prepare(String sql, Object... params) throws Exception {
        PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /** Runs an insert or update; answers the generated key of an insert, else the row count. */
    private synchronized long update(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = prepare(sql, params)) {
            int count = ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return sql.startsWith("INSERT") && keys.next() ? keys.getLong(1) : count;
            }
        }
    }

    private static String text(Object v) throws Exception {
        if (v == null) {
            return "";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
        if (v instanceof Timestamp) {
            return ((Timestamp) v).toLocalDateTime().format(TIME);
        }
        if (v instanceof Blob) {
            return String.valueOf(((Blob) v).length());
        }
        return v.toString();
    }

    private BigDecimal sum(String sql, Object... params) {
        return new BigDecimal(query(sql, params).get(0).values().iterator().next());
    }

    // ---- HTTP ----

    private synchronized NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession s) {
        String uri = s.getUri();
        try {
            // Card info here is decided offline from the seven BIN prefixes in BANKS plus the Luhn
            // check in bankOf, so a valid card of any other bank, which the public card-info
            // service would recognise, comes back as not validated.
            if (uri.endsWith("/validateAndCacheCardInfo.json")) {
                List<String> card = s.getParameters().get("cardNo");
                return json(cardInfo(card == null ? null : card.get(0)));
            }
            if (uri.matches("/img/\\d+\\.png")) {
                // The picture is drawn on each request rather than being a product photo: the same
                // phone shape on a 120-pixel square whose hue is N times 0.17 of the colour wheel,
                // so N=1 gives 0.17 and N=7 gives 1.19, which wraps to 0.19 and looks nearly the
                // same.
                return bytes("image/png", picture(Integer.parseInt(uri.replaceAll("\\D", ""))));
            }
            if (uri.equals("/app.apk")) {
                // This body is a short UTF-8 text naming the highest versionnum in the versions
                // table, not an Android package: the download completes, but the system installer
                // rejects the file.
                byte[] apk = ("stand-in update file, version " + query("SELECT MAX(versionnum) v FROM versions").get(0).get("v"))
                        .getBytes(StandardCharsets.UTF_8);
                return bytes("application/vnd.android.package-archive", apk);
            }
            if (!uri.endsWith("/HttpService.os") || s.getMethod() != NanoHTTPD.Method.POST) {
                if (s.getMethod() == NanoHTTPD.Method.POST) {
                    // An unread body would be taken for the next request on the connection, or reset it before the answer is read.
                    s.parseBody(new HashMap<>());
                }
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
            }
            // A multipart body without a charset would be read as US-ASCII: the app sends UTF-8.
            String type = s.getHeaders().get("content-type");
            if (type != null && type.startsWith("multipart/") && !type.contains("charset")) {
                s.getHeaders().put("content-type", type + "; charset=UTF-8");
            }
            Map<String, String> files = new HashMap<>();
            s.parseBody(files);
            Map<String, String> p = new HashMap<>();
            for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) {
                p.put(e.getKey().toLowerCase(), e.getValue().isEmpty() ? null : e.getValue().get(0));
            }
            byte[] proof = null;
            for (Map.Entry<String, String> f : files.entrySet()) {
                byte[] content = Files.readAllBytes(Paths.get(f.getValue()));
                if (f.getKey().equals("file")) {
                    proof = content;
                } else if (p.get(f.getKey().toLowerCase()) == null) {
                    // NanoHTTPD keeps a text part that names its own Content-Type as a file.
                    p.put(f.getKey().toLowerCase(), new String(content, StandardCharsets.UTF_8));
                }
            }
            try {
                return json(ok(action(p.get("wsspathtype"), p, proof)));
            } catch (Fail f) {
                return json(answer("0", f.getMessage(), null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return json(answer("0", "服务器处理失败:" + e.getMessage(), null));
        }
    }

    private static NanoHTTPD.Response bytes(String mime, byte[] body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new ByteArrayInputStream(body), body.length);
    }

    private static NanoHTTPD.Response json(String body) {
        return bytes("application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A success answer; paths of pictures and files become URLs on this server. */
    private String ok(List<Map<String, String>> rows) {
        for (Map<String, String> row : rows) {
            for (String key : Arrays.asList("pictureurl", "versionurl")) {
                if (row.containsKey(key) && row.get(key).startsWith("/")) {
                    row.put(key, getBaseUrl() + row.get(key));
                }
            }
        }
        return answer("1", "成功", rows);
    }

    /** The answer JSONTools reads: every value a string, record always an array ([{}] for no rows). */
    private static String answer(String result, String desc, List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("{\"result\":\"").append(result).append("\",\"errcode\":\"0\",\"desc\":")
                .append(quote(desc));
        if (rows != null) {
            b.append(",\"record\":[");
            if (rows.isEmpty()) {
                b.append("{}");
            }
            for (int i = 0; i < rows.size(); i++) {
                b.append(i == 0 ? "{" : ",{");
                int k = 0;
                for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
                    b.append(k++ == 0 ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
                }
                b.append('}');
            }
            b.append(']');
        }
        return b.append('}').toString();
    }

    /** JSON string; non-ASCII text stays as it is, because the app drops backslashes from records. */
    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < ' ') {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    // ---- card-info service ----

    /** The bank's code for a card number that passes the Luhn check and a known BIN, else null. */
    static String bankOf(String card) {
        if (card == null || !card.matches("\\d{12,19}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        if (sum % 10 != 0) {
            return null;
        }
        for (String[] bank : BANKS) {
            if (card.startsWith(bank[0])) {
                return bank[1];
            }
        }
        return null;
    }

    private static String cardInfo(String cardNo) {
        String bank = bankOf(cardNo);
        String key = quote(cardNo == null ? "" : cardNo);
        // cardType is fixed at DC for every recognised number, whereas the public card-info
        // service reports each card's own type, such as CC for a credit card.
        return bank == null ? "{\"validated\":false,\"key\":" + key + ",\"stat\":\"ok\"}"
                : "{\"validated\":true,\"bank\":\"" + bank + "\",\"cardType\":\"DC\",\"key\":" + key + ",\"stat\":\"ok\"}";
    }

    private static byte[] picture(int n) throws Exception {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(n * 0.17f, 0.5f, 0.9f));
        g.fillRect(0, 0, 120, 120);
        g.setColor(Color.DARK_GRAY);
        g.fillRoundRect(40, 20, 40, 80, 12, 12);
        g.setColor(Color.WHITE);
        g.fillOval(52, 40, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- actions ----

    private static String need(Map<String, String> p, String key, String message) throws Fail {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail(message);
        }
        return v.trim();
    }

    private static String opt(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static int number(String v, int otherwise, String message) throws Fail {
        try {
            return v == null ? otherwise : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(message);
        }
    }

    /** The logged-in operator (operid), which must exist. */
    private String operator(Map<String, String> p) throws Fail {
        String op = opt(p, "operid");
        if (op == null || query("SELECT operid FROM operators WHERE operid=?", op).isEmpty()) {
            throw new Fail("请先登录");
        }
        return op;
    }

    /** Adds " AND yyyyMM of column in [from, to]" for the months given; a null end is open. */
    private static String months(String column, String from, String to, List<Object> args) {
        String sql = "";
        if (from != null) {
            sql += " AND FORMATDATETIME(" + column + ",'yyyyMM')>=?";
            args.add(from);
        }
        if (to != null) {
            sql += " AND FORMATDATETIME(" + column + ",'yyyyMM')<=?";
            args.add(to);
        }
        return sql;
    }

    private List<Map<String, String>> one(String key, Object value) throws Exception {
        Map<String, String> row = new LinkedHashMap<>();
        row.put(key, text(value));
        return new ArrayList<>(Collections.singletonList(row));
    }

    private List<Map<String, String>> action(String code, Map<String, String> p, byte[] proof) throws Exception {
        int start = number(opt(p, "pagenumstart"), 0, "分页参数不正确");
        List<Object> args = new ArrayList<>();
        switch (code == null ? "" : code) {
            case "2": { // login
                String certid = need(p, "certid", "请输入身份证号码").toUpperCase();
                String columns = "SELECT operid, opername, mobile AS mobilephone, certid FROM operators";
                if ("2".equals(opt(p, "logintype"))) {
                    String mobile = need(p, "mobile", "请输入手机号码");
                    String validateCode = need(p, "validatecode", "请输入验证码");
                    List<Map<String, String>> r = query(columns + " WHERE mobile=? AND UPPER(certid)=?", mobile, certid);
                    if (r.isEmpty()) {
                        throw new Fail("手机号码与身份证号码不匹配");
                    }
                    if (!validateCode.equals(lastCode(mobile))) {
                        throw new Fail("验证码错误");
                    }
                    return r;
                }
                String password = need(p, "password", "请输入密码");
                List<Map<String, String>> r = query(columns + " WHERE UPPER(certid)=? AND password=?", certid, password);
                if (r.isEmpty()) {
                    throw new Fail("身份证号码或密码错误");
                }
                return r;
            }
            case "15": { // issue a verification code: the stand-in's text message is this log line
                String mobile = need(p, "mobile", "请输入手机号码");
                String certid = need(p, "certid", "请输入身份证号码").toUpperCase();
                if (query("SELECT operid FROM operators WHERE mobile=? AND UPPER(certid)=?", mobile, certid).isEmpty()) {
                    throw new Fail("手机号码与身份证号码不匹配");
                }
                String c = String.format("%06d", random.nextInt(1000000));
                update("INSERT INTO vcodes(mobile, code, createtime) VALUES(?,?,LOCALTIMESTAMP)", mobile, c);
                System.out.println("[短信] " + mobile + " 验证码 " + c);
                return new ArrayList<>();
            }
            case "3": { // change password
                String mobile = need(p, "mobile", "请输入手机号码");
                String certid = need(p, "certid", "请输入身份证号码").toUpperCase();
                String validateCode = need(p, "validatecode", "请输入验证码");
                String password = need(p, "newpassword", "请输入新密码");
                if (query("SELECT operid FROM operators WHERE mobile=? AND UPPER(certid)=?", mobile, certid).isEmpty()) {
                    throw new Fail("手机号码与身份证号码不匹配");
                }
                if (!validateCode.equals(lastCode(mobile))) {
                    throw new Fail("验证码错误");
                }
                update("UPDATE operators SET password=? WHERE mobile=?", password, mobile);
                return new ArrayList<>();
            }
            case "13": // products
                return query("SELECT pctid, pctname, pctmodel, pctcolour, pctprice, pictureurl FROM products ORDER BY pctid LIMIT 5");
            case "12": { // version
                int mine = number(opt(p, "versionnum"), 0, "版本号不正确");
                List<Map<String, String>> r = query("SELECT versionnum, versiondesc, versionurl FROM versions"
                        + " WHERE type=? AND versionnum>? ORDER BY versionnum DESC LIMIT 1",
                        number(opt(p, "type"), 1, "类型不正确"), mine);
                if (r.isEmpty()) {
                    throw new Fail("当前已经是最新版本");
                }
                return r;
            }
            default:
                break;
        }
        String op = operator(p);
        switch (code == null ? "" : code) {
            case "5": { // place an order
                String pctid = need(p, "pctid", "请选择产品");
                int n = number(opt(p, "buynums"), 0, "购买数量不正确");
                if (n < 1) {
                    throw new Fail("购买数量不正确");
                }
                String name = need(p, "recvname", "请填写收货人信息");
                String phone = need(p, "recvphone", "请填写收货人信息");
                if (proof == null || proof.length == 0) {
                    throw new Fail("请上传付款凭证");
                }
                List<Map<String, String>> product = query("SELECT pctprice FROM products WHERE CAST(pctid AS VARCHAR)=?", pctid);
                if (product.isEmpty()) {
                    throw new Fail("产品不存在");
                }
                BigDecimal price = new BigDecimal(product.get(0).get("pctprice"));
                BigDecimal amount = price.multiply(BigDecimal.valueOf(n));
                long id = update("INSERT INTO orders(operid, pctid, buynums, pitprice, orderamt, orderstatus, recvname,"
                        + " recvphone, recvaddr, province, city, district, createtime, proofname, proof)"
                        + " VALUES(?,?,?,?,?,1,?,?,?,?,?,?,LOCALTIMESTAMP,?,?)", op, Integer.valueOf(pctid), n, price, amount,
                        name, phone, opt(p, "recvaddr"), opt(p, "province"), opt(p, "city"), opt(p, "district"),
                        opt(p, "file"), proof);
                return query("SELECT orderid, orderamt FROM orders WHERE orderid=?", id);
            }
            case "11": { // orders: 1 unshipped (cancelled ones too, marked), 2 shipped
                String status = "2".equals(opt(p, "orderstatus")) ? "o.orderstatus=2" : "o.orderstatus IN (1,3)";
                return query("SELECT o.orderid, CASE o.orderstatus WHEN 1 THEN '未发货' WHEN 2 THEN '已发货' ELSE '已取消' END"
                        + " AS orderstatus, o.recvname, o.recvphone, o.recvaddr, o.createtime, pr.pctname, pr.pctcolour,"
                        + " o.pitprice, o.buynums, o.orderamt, pr.pictureurl, o.sendtime FROM orders o"
                        + " JOIN products pr ON pr.pctid=o.pctid WHERE o.operid=? AND " + status
                        + " ORDER BY o.createtime DESC, o.orderid DESC LIMIT ? OFFSET ?", op, PAGE, start);
            }
            case "31": // order counts
                return query("SELECT COALESCE(SUM(CASE WHEN orderstatus=2 THEN 1 ELSE 0 END),0) AS sendnum,"
                        + " COALESCE(SUM(CASE WHEN orderstatus=1 THEN 1 ELSE 0 END),0) AS nosendnum FROM orders WHERE operid=?", op);
            case "33": { // cancel an order
                String id = need(p, "orderid", "请选择订单");
                List<Map<String, String>> r = query("SELECT orderstatus FROM orders WHERE CAST(orderid AS VARCHAR)=? AND operid=?", id, op);
                if (r.isEmpty()) {
                    throw new Fail("订单不存在");
                }
                if (!"1".equals(r.get(0).get("orderstatus"))) {
                    throw new Fail("2".equals(r.get(0).get("orderstatus")) ? "订单已发货,不能取消" : "订单已取消");
                }
                update("UPDATE orders SET orderstatus=3 WHERE orderid=?", Integer.valueOf(id));
                return new ArrayList<>();
            }
            case "22": { // sales total of one operator's own orders
                String who = opt(p, "queryoperid") != null ? opt(p, "queryoperid") : op;
                args.add(who);
                String m = opt(p, "querymonth");
                return one("saletotal", sum("SELECT COALESCE(SUM(orderamt),0) FROM orders WHERE operid=? AND orderstatus<>3"
                        + months("createtime", m, m, args), args.toArray()));
            }
            case "8": { // bonus total
                args.add(op);
                String m = opt(p, "yearmonth");
                String sql = "SELECT COALESCE(SUM(rewardamt),0) FROM bonus WHERE operid=?";
                if (m != null) {
                    sql += " AND yearmonth=?";
                    args.add(m);
                }
                return one("rewardamt", sum(sql, args.toArray()));
            }
            case "9": // bonus rows of a year
                return query("SELECT rewardamt, yearmonth FROM bonus WHERE operid=? AND yearmonth LIKE ? ORDER BY yearmonth DESC",
                        op, (opt(p, "year") == null ? "" : opt(p, "year")) + "%");
            case "6": { // management fee total
                args.add(op);
                String m = opt(p, "querymonth");
                return one("sharetotal", sum("SELECT COALESCE(SUM(shareamt),0) FROM shares WHERE earner=?"
                        + months("createtime", m, m, args), args.toArray()));
            }
            case "7": { // management fee rows
                args.add(op);
                String sql = "SELECT so.opername AS saleoper, s.shareamt, s.createtime, pr.pctname, o.buynums, o.orderamt"
                        + " FROM shares s JOIN orders o ON o.orderid=s.orderid JOIN operators so ON so.operid=o.operid"
                        + " JOIN products pr ON pr.pctid=o.pctid WHERE s.earner=?";
                if (opt(p, "levelsnum") != null) {
                    sql += " AND s.levelnum<=?";
                    args.add(number(opt(p, "levelsnum"), 3, "层数不正确"));
                }
                if (opt(p, "parentoperid") != null) {
                    sql += " AND o.operid IN " + in(below(opt(p, "parentoperid"), 99), args);
                }
                String m = opt(p, "querymonth");
                sql += months("s.createtime", m, m, args) + " ORDER BY s.createtime DESC, s.orderid DESC LIMIT ? OFFSET ?";
                args.add(PAGE);
                args.add(start);
                List<Map<String, String>> r = query(sql, args.toArray());
                if (r.isEmpty() && start == 0) { // no rows at all: fail, so that the screen says so
                    throw new Fail("暂无管理费明细");
                }
                return r;
            }
            case "25": { // sales ranking of the operators querylevel levels below
                int level = number(need(p, "querylevel", "请选择查询层级"), 1, "查询层级不正确");
                List<String> ranked = Collections.singletonList(op);
                for (int i = 0; i < level; i++) {
                    ranked = children(ranked);
                }
                return ranking(op, ranked, number(opt(p, "levelsnum"), 1, "层数不正确"),
                        opt(p, "querymonthstart"), opt(p, "querymonthend"), start);
            }
            case "21": { // fee ranking of a parent's direct downlines
                String parent = opt(p, "parentoperid") != null ? opt(p, "parentoperid") : op;
                String m = opt(p, "querymonth");
                return ranking(op, children(Collections.singletonList(parent)), number(opt(p, "levelsnum"), 3, "层数不正确"),
                        m, m, start);
            }
            case "23": // balance
                return query("SELECT " + BALANCE + " AS drawamttotal, COALESCE(SUM(CASE WHEN accountflag=2 AND drawstatus<>3"
                        + " THEN accountmt ELSE 0 END),0) AS hisdrawtotal FROM accounts WHERE operid=?", op);
            case "29": { // account rows
                args.add(op);
                String sql = "SELECT accountid, accounttype, accountmt, accounttime, accountflag, accountstatus FROM accounts WHERE operid=?";
                String type = opt(p, "accounttype");
                if (type != null && !type.equals("0")) {
                    sql += " AND accountflag=?";
                    args.add(number(type, 0, "类型不正确"));
                }
                args.add(PAGE);
                args.add(start);
                return query(sql + " ORDER BY accounttime DESC, accountid DESC LIMIT ? OFFSET ?", args.toArray());
            }
            case "24": { // withdraw
                BigDecimal amount;
                try {
                    amount = new BigDecimal(need(p, "drawamt", "请输入提现金额"));
                } catch (NumberFormatException e) {
                    throw new Fail("提现金额不正确");
                }
                if (amount.signum() <= 0) {
                    throw new Fail("提现金额不正确");
                }
                List<Map<String, String>> cards = query("SELECT bankcard, cardholder, bankcode FROM bankcards WHERE operid=?"
                        + " ORDER BY bankseq DESC", op);
                if (cards.isEmpty()) {
                    throw new Fail("请先添加银行卡");
                }
                String chosen = opt(p, "bankcard");
                cards.removeIf(c -> chosen != null && !chosen.equals(c.get("bankcard")));
                if (cards.isEmpty()) {
                    throw new Fail("银行卡不存在");
                }
                if (amount.compareTo(sum("SELECT " + BALANCE + " FROM accounts WHERE operid=?", op)) > 0) {
                    throw new Fail("提现金额超过可提金额");
                }
                Map<String, String> card = cards.get(0);
                long id = update("INSERT INTO accounts(operid, accounttype, accountmt, accountflag, accountstatus, accounttime,"
                        + " bankcard, cardholder, bankcode, drawstatus, statusname) VALUES(?,'提现',?,2,'审核中',LOCALTIMESTAMP,?,?,?,1,'审核中')",
                        op, amount, card.get("bankcard"), card.get("cardholder"), card.get("bankcode"));
                return one("accountid", id);
            }
            case "30": { // withdrawal progress
                List<Map<String, String>> r = query("SELECT accounttime AS applytime, accountmt AS drawamt, bankcard, drawstatus,"
                        + " statusname, statustime, verifydesc FROM accounts WHERE CAST(accountid AS VARCHAR)=? AND operid=?"
                        + " AND accountflag=2", need(p, "accountid", "请选择提现记录"), op);
                if (r.isEmpty()) {
                    throw new Fail("未找到提现记录");
                }
                return r;
            }
            case "27": { // saved bank card
                List<Map<String, String>> r = query("SELECT bankseq, bankcard, bankcode, cardholder FROM bankcards WHERE operid=?"
                        + " ORDER BY bankseq DESC", op);
                if (r.isEmpty()) {
                    throw new Fail("您还没有添加银行卡");
                }
                return r;
            }
            case "32": { // save a bank card
                String holder = need(p, "cardholder", "请输入持卡人姓名");
                String card = need(p, "bankcard", "请输入银行卡号");
                String bank = bankOf(card);
                if (bank == null) {
                    throw new Fail("银行卡号有误");
                }
                if (opt(p, "bankcode") != null && !bank.equals(opt(p, "bankcode"))) {
                    throw new Fail("银行卡号与开户银行不符");
                }
                String seq = opt(p, "bankseq");
                if (seq == null || update("UPDATE bankcards SET bankcard=?, bankcode=?, cardholder=?, cardtype=?"
                        + " WHERE CAST(bankseq AS VARCHAR)=? AND operid=?", card, bank, holder, opt(p, "cardtype"), seq, op) == 0) {
                    update("INSERT INTO bankcards(operid, bankcard, bankcode, cardholder, cardtype) VALUES(?,?,?,?,?)",
                            op, card, bank, holder, opt(p, "cardtype"));
                }
                return new ArrayList<>();
            }
            case "10": // messages
                return query("SELECT msgtype, msgcontent, sendtime FROM messages WHERE operid=? OR operid IS NULL"
                        + " ORDER BY sendtime DESC, msgid DESC LIMIT ? OFFSET ?", op, PAGE, start);
            default:
                throw new Fail("不支持的操作:" + code);
        }
    }

    /** Credits less the withdrawals that were not refused. */
    private static final String BALANCE = "COALESCE(SUM(CASE WHEN accountflag=1 THEN accountmt"
            + " WHEN drawstatus<>3 THEN -accountmt ELSE 0 END),0)";

    private static String in(List<String> ids, List<Object> args) {
        StringBuilder b = new StringBuilder("(NULL");
        for (String id : ids) {
            b.append(",?");
            args.add(id);
        }
        return b.append(')').toString();
    }

    /** The direct downlines of the given operators. */
    private List<String> children(List<String> parents) {
        List<Object> args = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Map<String, String> r : query("SELECT operid FROM operators WHERE parentid IN " + in(parents, args)
                + " ORDER BY operid", args.toArray())) {
            ids.add(r.get("operid"));
        }
        return ids;
    }

    /** The operator and its downlines up to the given number of levels below it. */
    private List<String> below(String id, int levels) {
        List<String> all = new ArrayList<>(Collections.singletonList(id));
        List<String> level = all;
        for (int i = 0; i < levels && !level.isEmpty(); i++) {
            level = children(level);
            all.addAll(level);
        }
        return all;
    }

    /**
     * Ranking rows: each operator's sales over its team (itself and levelsnum - 1 levels below it),
     * the fee the viewer earned from that team, and the names between the viewer and the operator.
     */
    private List<Map<String, String>> ranking(String viewer, List<String> ranked, int levelsnum, String from, String to,
            int start) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : ranked) {
            List<String> team = below(id, levelsnum - 1);
            List<Object> args = new ArrayList<>();
            String sale = "SELECT COALESCE(SUM(orderamt),0) FROM orders WHERE orderstatus<>3 AND operid IN " + in(team, args)
                    + months("createtime", from, to, args);
            BigDecimal saletotal = sum(sale, args.toArray());
            args.clear();
            args.add(viewer);
            String share = "SELECT COALESCE(SUM(s.shareamt),0) FROM shares s JOIN orders o ON o.orderid=s.orderid"
                    + " WHERE s.earner=? AND o.operid IN " + in(team, args) + months("s.createtime", from, to, args);
            List<String> between = new ArrayList<>();
            String up = query("SELECT parentid FROM operators WHERE operid=?", id).get(0).get("parentid");
            while (!up.isEmpty() && !up.equals(viewer)) {
                between.add(0, query("SELECT opername FROM operators WHERE operid=?", up).get(0).get("opername"));
                up = query("SELECT parentid FROM operators WHERE operid=?", up).get(0).get("parentid");
            }
            if (up.isEmpty()) {
                between.clear();
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("rankoperid", id);
            row.put("rankopername", query("SELECT opername FROM operators WHERE operid=?", id).get(0).get("opername"));
            row.put("saletotal", text(saletotal));
            row.put("sharetotal", text(sum(share, args.toArray())));
            row.put("a1opername", between.size() > 0 ? between.get(0) : "");
            row.put("a2opername", between.size() > 1 ? between.get(1) : "");
            rows.add(row);
        }
        rows.sort((a, b) -> new BigDecimal(b.get("saletotal")).compareTo(new BigDecimal(a.get("saletotal"))));
        return new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(start + PAGE, rows.size())));
    }
}
