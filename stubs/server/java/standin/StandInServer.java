package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A plain stand-in for the shop's backend that lets the app's code run. It is not the real
 * service and knows nothing of it beyond what the app's own code sends and reads.
 *
 * <p>It listens on a free loopback port and answers every path the app calls, with the reply
 * shape its callers parse: {@code {"resultCode":"100","detailDescription":…,"resultContent":…}},
 * plus {@code pageInfo {totalRecords,totalPage}} on lists; HTTP 401 for a missing or unknown
 * token on an {@code authsec} path; business errors as other result codes (e.g. a wrong SMS code).
 * JSON keys are the app's bean field names. Keys starting with "_" are kept by the stand-in only
 * and never sent.
 *
 * <p>What the app writes is kept in memory, so later reads show it. The catalogue, home and
 * category pages, splash ad, app version, couriers, articles and refund reasons come from
 * {@code standin/catalogue.json} on the class path; image URLs point at solid-colour PNGs served
 * under {@code img/<rrggbb>.png}. H5 pages are served under {@code h5/}.
 *
 * <p>Back office work that no app screen does is done by tests through the public methods:
 * payment ({@link #markPaid}: nothing else marks an order paid), shipping, refund and
 * identity reviews, team approval and joining.
 *
 * <p>Use: {@code StandInServer server = StandInServer.start();} sets the system properties
 * {@code lizmarket.baseUrl} and {@code lizmarket.webBaseUrl}, read by AppEnvironmentControler.
 */
public final class StandInServer extends Dispatcher {

    public static final String BASE_URL_PROPERTY = "lizmarket.baseUrl";
    public static final String WEB_BASE_URL_PROPERTY = "lizmarket.webBaseUrl";

    private static final int[] PAID = {2, 5, 6, 7, 8};
    private static StandInServer instance;
    /** MockWebServer logs every request at INFO; held here so the quieter level sticks. */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    /** Handlers by "METHOD path-pattern", tried in order. */
    private final Map<Pattern, Handler> routes = new LinkedHashMap<>();
    /** Every entity by table name, then by id. */
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private String base;
    private String web;
    private JsonObject data;
    private long seq;
    /** Share links are answered as H5 page links (type 2) rather than mini program paths (type 1). */
    private boolean shareWebPages;

    private StandInServer() { routes(); }

    /**
     * Starts the one server of this class loader (once) and points the app at it by setting the
     * two system properties (every call, so the latest caller's server is the one used).
     */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            LOG.setLevel(Level.WARNING);
            StandInServer s = new StandInServer();
            s.server.setDispatcher(s);
            s.server.start(InetAddress.getByName("127.0.0.1"), 0);
            s.base = s.server.url("/").toString();
            s.web = s.base + "h5/";
            s.reset();
            instance = s;
        }
        System.setProperty(BASE_URL_PROPERTY, instance.base);
        System.setProperty(WEB_BASE_URL_PROPERTY, instance.web);
        return instance;
    }

    /** API base URL, ends with "/". */
    public String baseUrl() { return base; }
    /** H5 base URL (base + "h5/"), ends with "/". */
    public String webBaseUrl() { return web; }
    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastSmsCode(String phone) { return str(get("sms", phone), "code"); }

    /** Drops everything the app wrote and reloads the seed data. */
    public synchronized void reset() {
        tables.clear();
        media.clear();
        seq = 0;
        shareWebPages = false;
        String text = resource("/standin/catalogue.json").replace("${base}", base).replace("${web}", web);
        data = new JsonParser().parse(text).getAsJsonObject();
        for (JsonElement p : data.getAsJsonArray("products")) put("products", str(p.getAsJsonObject(), "id"), p.getAsJsonObject());
        long now = System.currentTimeMillis();
        for (JsonElement g : data.getAsJsonArray("groupBuys")) {
            JsonObject a = g.getAsJsonObject();
            a.addProperty("activityStartTime", now - 86400000L);
            a.addProperty("activityEndTime", now + 30 * 86400000L);
        }
        for (JsonElement u : data.getAsJsonArray("seedUsers")) {
            JsonObject seed = u.getAsJsonObject();
            JsonObject user = newUser(str(seed, "phone"), null);
            for (String k : seed.keySet()) user.add(k, seed.get(k));
        }
    }

    /**
     * Payment confirmed by the payment provider: moves the order (or every order of a payment
     * batch) from unpaid to paid, i.e. undelivered, or "grouping" for a group buy that is not yet
     * full. Credits the agent's commission as "to settle".
     */
    public synchronized void markPaid(String orderOrBatchId) {
        JsonObject batch = get("batches", orderOrBatchId);
        List<String> ids = new ArrayList<>();
        if (batch != null) {
            for (JsonElement e : batch.getAsJsonArray("_orderIds")) ids.add(e.getAsString());
        } else {
            ids.add(orderOrBatchId);
        }
        for (String id : ids) {
            JsonObject order = must("orders", id);
            if (num(order, "orderStatus") != 1) continue;
            order.addProperty("paymentName", "在线支付");
            JsonObject slip = put("slips", id("sl"), obj("_userId", str(order, "_buyerId"), "_orderId", id,
                    "_amount", str(order, "agentTotalCommission"), "status", 0, "settlementTypeName", "订单佣金",
                    "userName", str(order, "_buyerName"), "balanceTypeName", "收入",
                    "description", "订单 " + str(order, "orderNo") + " 佣金 ￥" + str(order, "agentTotalCommission"),
                    "createDate", System.currentTimeMillis()));
            note(str(order, "_buyerId"), 23, "佣金到账提醒", slip.get("description").getAsString(), "COMMISSION_AMOUNT", str(order, "agentTotalCommission"));
            JsonObject group = get("groups", str(order, "_teamBuyingId"));
            if (group == null) {
                setStatus(order, 2);
                continue;
            }
            setStatus(order, 8);
            JsonArray members = group.getAsJsonArray("_members");
            if (!contains(members, str(order, "_buyerId"))) members.add(str(order, "_buyerId"));
            if (members.size() >= num(activity(str(group, "_activityId")), "maxTeamMembers")) {
                group.addProperty("status", 2);
                for (JsonObject o : all("orders", x -> str(group, "teamBuyingId").equals(str(x, "_teamBuyingId")) && num(x, "orderStatus") == 8)) {
                    setStatus(o, 2);
                }
            }
        }
    }

    /** The seller ships an undelivered order: an express ticket is made and the order becomes delivered. */
    public synchronized void ship(String orderId) {
        JsonObject order = must("orders", orderId);
        if (num(order, "orderStatus") != 2) throw fail("03800002", "订单状态已变更");
        JsonObject courier = data.getAsJsonArray("couriers").get(0).getAsJsonObject();
        long now = System.currentTimeMillis();
        JsonObject ticket = put("expresses", id("ex"), obj("expressNo", "SF" + (1000000000L + random.nextInt(900000000)),
                "statusValue", "运输中", "expressCourier", obj("name", str(courier, "name"), "contactPhone", "95338"),
                "details", arr(obj("comments", "快件已到达转运中心", "processTime", now + 1000), obj("comments", "商家已发货", "processTime", now))));
        JsonArray goods = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("items")) {
            goods.add(pick(e.getAsJsonObject(), "productId", "skuName", "skuPic", "quantity", "retailPrice"));
        }
        order.add("expressGroupInfos", arr(obj("expressTicketInfo", ticket, "expressGoodsItems", goods)));
        order.addProperty("deliverName", str(courier, "name"));
        setStatus(order, 5);
        note(str(order, "_buyerId"), 22, "订单已发货", "您的订单 " + str(order, "orderNo") + " 已发货", "PAGE_PATH",
                "mibevan://order_detail?purchaseInsId=" + str(order, "purchaseInsId") + "&orderId=" + orderId + "&orderType=1");
    }

    /**
     * An unpaid order of the user with this phone for the product's first SKU, placed as the app's
     * order confirmation places it, to a new address of the user or, given a customer name, of a new
     * customer of the user (then it is also one of the user's sold orders), with a line for each
     * further product given. Returns the order id.
     */
    public synchronized String placeOrder(String phone, String productId, int quantity, String customerName, String... moreProductIds) {
        Req r = new Req();
        r.user = userByPhone(phone);
        String customerId = customerName == null ? null : str(put("customers", id("cu"), obj("_userId", r.uid(), "nickName", customerName,
                "userPhone", "13900000000", "comments", "", "logoPath", base + "img/b0bec5.png")), "id");
        JsonObject address = put("addresses", id("a"), obj("_userId", r.uid(), "_customerId", customerId, "status", 1, "primaryFlag", false,
                "contactor", customerName == null ? str(r.user, "userName") : customerName, "contactTel", phone, "detailAddr", "建国路 88 号"));
        List<JsonObject> goods = new ArrayList<>();
        goods.add(goodsLine(productId, str(must("products", productId), "_skus.0.id"), quantity, null));
        for (String more : moreProductIds) goods.add(goodsLine(more, str(must("products", more), "_skus.0.id"), quantity, null));
        JsonObject draft = draft(r, goods, null, 1).getAsJsonArray("orderSimpleInfo").get(0).getAsJsonObject();
        r.body = obj("toAddrId", str(address, "id"), "splitOrderInfos", arr(obj("orderNo", str(draft, "orderNo"))));
        return str(confirmOrder(r), "resultContent.firstOrderId");
    }

    /** From now on share links are H5 page links (type 2), as the server may answer them. */
    public synchronized void shareWebPages() { shareWebPages = true; }

    /** Moves the order's placing back by this many days, as if it had been placed then. */
    public synchronized void backdate(String orderId, int days) {
        JsonObject order = must("orders", orderId);
        long then = System.currentTimeMillis() - days * 86400000L;
        order.addProperty("createDate", time(then));
        order.addProperty("_created", then);
    }

    /**
     * The platform reviews an after-sales request. Approved: a return asks the buyer to send the
     * goods back; anything else is refunded at once. Refused: the request is closed as refused.
     */
    public synchronized void reviewRefund(String refundTicketId, boolean approve) {
        JsonObject t = must("refunds", refundTicketId);
        if (!approve) {
            task(t, 2, "USER_UI_010811104", "商家已拒绝", 3);
            t.add("refuseDetail", obj("refuseDesc", "商家拒绝了您的申请", "medias", new JsonArray()));
        } else if ("1".equals(str(t, "_refundType"))) {
            task(t, 3, "USER_UI_010811305", "请退货", 1);
        } else {
            refunded(t);
        }
    }

    /** The platform reviews the withdrawal account of the user with this phone ("1" approved, "2" failed). */
    public synchronized void reviewAccount(String phone, boolean approve) {
        JsonObject account = must("accounts", userByPhone(phone).get("userId").getAsString());
        account.addProperty("status", approve ? "1" : "2");
    }

    /** The platform approves a team, which then counts as an official team (status 3). */
    public synchronized void approveTeam(String teamId) { must("teams", teamId).addProperty("status", 3); }

    /** The user with this phone joins the team (as the teamInvitation page would). */
    public synchronized void joinTeam(String teamId, String phone) {
        must("teams", teamId).getAsJsonArray("_members").add(userByPhone(phone).get("userId").getAsString());
    }

    /** The app version the server offers (versionCode) and the lowest one it still lets run (minVersionCode); reset() restores the catalogue's. */
    public synchronized void setAppVersion(int versionCode, int minVersionCode) {
        data.getAsJsonObject("appVersion").addProperty("versionCode", versionCode);
        data.getAsJsonObject("appVersion").addProperty("minVersionCode", minVersionCode);
    }

    /** The user with this phone opens a group of the activity and has paid for it. Returns the group's id. */
    public synchronized String openGroup(String activityId, String phone) {
        JsonObject group = newGroup(userByPhone(phone).get("userId").getAsString(), activity(activityId));
        joinGroup(str(group, "teamBuyingId"), phone);
        return str(group, "teamBuyingId");
    }

    /** The user with this phone joins the group and has paid for it; a full group is done (status 2). */
    public synchronized void joinGroup(String teamBuyingId, String phone) {
        JsonObject group = must("groups", teamBuyingId);
        group.getAsJsonArray("_members").add(userByPhone(phone).get("userId").getAsString());
        if (group.getAsJsonArray("_members").size() >= num(activity(str(group, "_activityId")), "maxTeamMembers")) group.addProperty("status", 2);
    }

    /** The ids of all groups, oldest first. */
    public synchronized List<String> groupIds() { return new ArrayList<>(tables("groups").keySet()); }

    /** How many paid members the group has. */
    public synchronized int groupMembers(String teamBuyingId) { return must("groups", teamBuyingId).getAsJsonArray("_members").size(); }

    /** n more products on sale, copies of the given one named "<its name> 1".."<its name> n" (for paging). */
    public synchronized void addProducts(String fromId, int n) {
        for (int i = 1; i <= n; i++) {
            JsonObject p = must("products", fromId).deepCopy();
            p.addProperty("id", fromId + "-" + i);
            p.addProperty("name", str(p, "name") + " " + i);
            put("products", fromId + "-" + i, p);
        }
    }

    /** n more discovery articles, titled "文章 1".."文章 n", after the seeded ones (for paging). */
    public synchronized void addArticles(int n) {
        for (int i = 1; i <= n; i++) {
            data.getAsJsonArray("articles").add(obj("title", "文章 " + i, "describe", "", "releaseDate", System.currentTimeMillis(),
                    "ext", arr(obj("articleTypeName", "资讯", "read", i)), "items", new JsonArray()));
        }
    }

    /** The user with this phone rates the product with a text and pictures, as the rating screen would. */
    public synchronized void rate(String productId, String phone, float rate, String text, String... imageUrls) {
        JsonObject u = userByPhone(phone);
        JsonArray medias = new JsonArray();
        for (String url : imageUrls) medias.add(obj("imgUrl", url));
        put("ratings", id("ra"), obj("_productId", productId, "buyerInfo", pick(u, "userName", "logoPath"), "rate", String.valueOf(rate),
                "rateTime", System.currentTimeMillis(), "skuInfo", arr(obj("optionValue", str(must("products", productId), "_skus.0.productSkuOvMap.0.optionValue"))),
                "conversation", arr(obj("content", text, "medias", medias))));
    }

    // ------------------------------------------------------------------------------ dispatch

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            HttpUrl url = request.getRequestUrl();
            String path = String.join("/", url.pathSegments());
            Req r = new Req();
            r.url = url;
            r.raw = request.getBody().readByteArray();
            r.contentType = request.getHeader("Content-Type");
            String text = new String(r.raw, UTF8).trim();
            r.body = text.startsWith("{") || text.startsWith("[") ? new JsonParser().parse(text) : JsonNull.INSTANCE;
            String auth = request.getHeader("Authorization");
            String token = auth == null ? "" : auth.replaceFirst("(?i)^bearer\\s*", "").trim();
            r.user = get("users", str(get("tokens", token), "_userId"));
            for (Map.Entry<Pattern, Handler> route : routes.entrySet()) {
                Matcher m = route.getKey().matcher(request.getMethod() + " " + path);
                if (m.matches()) {
                    if (path.contains("/authsec/") && r.user == null) {
                        return json(401, obj("error", "unauthorized", "errorDescription", "登录已失效，请重新登录"));
                    }
                    r.m = m;
                    Object out = route.getValue().handle(r);
                    return out instanceof MockResponse ? (MockResponse) out : json(200, (JsonElement) out);
                }
            }
            return json(404, obj("errorDescription", "stand-in has no " + request.getMethod() + " " + path));
        } catch (Fail f) {
            return json(f.status, f.body);
        } catch (Exception e) {
            return json(500, obj("errorDescription", String.valueOf(e)));
        }
    }

    private MockResponse json(int status, JsonElement body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(open(body)));
    }

    /** A copy without the stand-in's own "_" keys. */
    private JsonElement open(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(open(x));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            if (!x.getKey().startsWith("_")) o.add(x.getKey(), open(x.getValue()));
        }
        return o;
    }

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private interface Action {
        void run(Req r) throws Exception;
    }

    /** One request: query, JSON body, the caller (null when no valid token) and the path groups. */
    private static final class Req {
        HttpUrl url;
        byte[] raw;
        String contentType;
        JsonElement body;
        JsonObject user;
        Matcher m;

        String q(String name) { return url.queryParameter(name); }

        int qi(String name) {
            String v = q(name);
            return v == null || v.isEmpty() || "null".equals(v) ? 0 : Integer.parseInt(v);
        }

        JsonObject b() { return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(); }
        JsonArray ba() { return body.isJsonArray() ? body.getAsJsonArray() : new JsonArray(); }
        String uid() { return user.get("userId").getAsString(); }
        String p(int group) { return m.group(group); }
    }

    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    /** A business failure: HTTP 200 with a result code other than "100". */
    private static Fail fail(String resultCode, String description) {
        return new Fail(200, obj("resultCode", resultCode, "detailDescription", description));
    }

    /** A route whose reply is a plain success with no content. */
    private void act(String method, String pattern, Action action) {
        on(method, pattern, r -> {
            action.run(r);
            return ok(null);
        });
    }

    /** "{}" in the pattern stands for one path segment, captured in order. */
    private void on(String method, String pattern, Handler handler) {
        routes.put(Pattern.compile(method + " " + pattern.replace("{}", "([^/]*)")), handler);
    }

    // ------------------------------------------------------------------------------ routes

    private void routes() {
        String basis = "basis-api/(?:noauth|authsec)/usermgmt/";
        // ---- account
        act("GET", basis + "sendPhoneCode", r -> {
            String phone = r.q("_phone");
            if (phone == null || !phone.matches("1\\d{10}")) throw fail("02504019", "手机号格式不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            put("sms", phone + "|" + r.q("_templateCode"), obj("code", code));
            put("sms", phone, obj("code", code));
        });
        on("POST", basis + "loginYLApp/android", r -> {
            JsonObject b = r.b();
            String phone = str(b, "phone");
            checkCode(phone, str(b, "templateCode"), str(b, "code"));
            JsonObject user = userByPhoneOrNull(phone);
            if (user == null) user = newUser(phone, null);
            JsonObject wx = get("wechat", r.q("_wechatId"));
            if (wx != null) wx.addProperty("_userId", str(user, "userId"));
            return ok(tokens(user));
        });
        on("POST", basis + "inviteCodeRegist", r -> {
            JsonObject b = r.b();
            String phone = str(b, "phone");
            List<JsonObject> inviter = all("users", u -> str(u, "inviteCode").equals(str(b, "inviteCode")));
            if (inviter.isEmpty()) throw fail("03806008", "邀请码无效");
            checkCode(phone, str(b, "templateCode"), str(b, "vcode"));
            if (userByPhoneOrNull(phone) != null) throw fail("03806041", "该手机号已注册");
            return ok(tokens(newUser(phone, str(inviter.get(0), "userId"))));
        });
        on("POST", "uaa/oauth/token", r -> {
            JsonObject user = null;
            if ("password".equals(r.q("grant_type"))) {
                String union = String.valueOf(r.q("username")).replaceAll("^unionid_(.*)_type_0$", "$1");
                for (JsonObject wx : all("wechat", w -> union.equals(str(w, "unionId")))) user = get("users", str(wx, "_userId"));
            } else if ("refresh_token".equals(r.q("grant_type"))) {
                JsonObject old = tables("refresh").remove(String.valueOf(r.q("refresh_token")));
                if (old != null) {
                    tables("tokens").remove(str(old, "_access"));
                    user = get("users", str(old, "_userId"));
                }
            }
            if (user == null) throw new Fail(400, obj("error", "invalid_grant", "errorDescription", "无效的授权"));
            return tokens(user);
        });
        on("GET", basis + "wechat/loadByCode", r -> ok(pick(wechat(r.q("_code")), "id", "unionId", "hasBanded")));
        on("GET", basis + "getInviteUserId", r -> ok(r.uid()));
        on("GET", "tenantadmin-api/authsec/tenantbase/currentuser", r ->
                ok(obj("userinfo", pick(r.user, "userId", "userName", "logoPath", "contactTel", "sex"))));
        act("PUT", basis + "{}/base", r -> {
            copy(r.b(), r.user, "logoPath", "userName", "contactTel");
            if (r.b().has("gender")) r.user.add("sex", r.b().get("gender"));
        });
        on("GET", "tenantadmin-api/authsec/tenantapi/usercenter/info", r -> {
            JsonObject counts = orderCounts(r.uid());
            return ok(obj("name", str(r.user, "userName"), "logoPath", str(r.user, "logoPath"), "roleName", str(r.user, "roleName"),
                    "inviteCode", str(r.user, "inviteCode"), "unpaid", counts.get("unpaid"), "undelivered", counts.get("undelivered"),
                    "delivered", counts.get("delivered"), "unRate", counts.get("unRate")));
        });
        on("GET", basis + "wechat/checkWechatByUserId", r -> {
            List<JsonObject> bound = all("wechat", w -> r.uid().equals(str(w, "_userId")));
            return ok(bound.isEmpty() ? null : pick(bound.get(0), "id"));
        });
        on("GET", basis + "wechat/loadByCodeAndBand", r -> {
            JsonObject wx = wechat(r.q("_code"));
            wx.addProperty("_userId", r.uid());
            return ok(pick(wx, "id"));
        });
        act("GET", basis + "wechat/{}/unBandingWechatUser", r -> must("wechat", r.p(1)).remove("_userId"));
        on("POST", basis + "findInviteUsers", r -> page(invitees(r.uid(), 2), 0, 0));
        on("POST", basis + "findInvitedUsers", r -> page(invitees(r.uid(), 1), 0, 0));
        // ---- static pages and files
        on("GET", "e-appsetting-mgmt/noauth/page/home", r -> ok(data.get("home")));
        on("GET", "e-appsetting-mgmt/noauth/page/category", r -> ok(data.get("category")));
        on("GET", "e-appsetting-mgmt/noauth/page/checkData", r -> {
            JsonObject page = data.getAsJsonObject(r.qi("pageType") == 2 ? "category" : "home");
            return ok(obj("update", !str(page, "md5").equals(r.q("md5"))));
        });
        on("GET", "e-appsetting-mgmt/noauth/page/splash", r -> ok(data.get("splash")));
        on("GET", "e-appsetting-mgmt/noauth/page/timestamp", r -> ok(obj("timestamp", System.currentTimeMillis())));
        on("GET", "e-appsetting-mgmt/noauth/appVersion", r -> ok(data.get("appVersion")));
        on("GET", "e-goods-api/noauth/support/product/hotkeywords", r -> page(list(data.getAsJsonArray("hotKeywords")), 0, 0));
        on("GET", "e-order-api/noauth/couriers", r -> page(objects(data.getAsJsonArray("couriers")), r.qi("currentPage"), r.qi("pageSize")));
        on("GET", "articlemgmt/noauth/payment/OnlineArticle/list/?", r ->
                page(objects(data.getAsJsonArray("articles")), r.qi("_pageIndex"), r.qi("_pageSize")));
        on("GET", "report-api/authsec/reportapi/agent/home/business", r -> {
            String today = day(System.currentTimeMillis());
            return ok(obj("todaySale", yuan(sum(paidOrders(r.uid(), today), "billInfo.totalPrice")),
                    "totalSale", yuan(sum(paidOrders(r.uid(), ""), "billInfo.totalPrice"))));
        });
        on("GET", "basis-api/authsec/program/qrcode", r -> {
            BitMatrix code = new QRCodeWriter().encode(r.q("page") + "?scene=" + r.q("scene"), BarcodeFormat.QR_CODE, 256, 256);
            String id = id("m");
            media.put(id, png(code.getWidth(), (x, y) -> code.get(x, y) ? 0x212121 : 0xffffff));
            return ok(base + "media/" + id);
        });
        on("POST", "gridfs-api/authsec/media", r -> {
            String id = id("m");
            media.put(id, filePart(r));
            return ok(obj("id", id, "url", base + "media/" + id));
        });
        on("GET", "media/{}", r -> {
            byte[] bytes = media.get(r.p(1));
            if (bytes == null) throw new Fail(404, obj("errorDescription", "no such media"));
            return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(bytes));
        });
        on("GET", "img/{}\\.png", r -> new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(png(Integer.parseInt(r.p(1), 16)))));
        // The update package at appVersion.appUrl: bytes that are no signed package, so the app's signature check refuses them.
        on("GET", "download/{}\\.apk", r -> new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(new byte[64 * 1024])));
        on("GET", "h5/{}", this::h5);
        // ---- goods
        on("POST", "e-goods-api/(?:noauth/platform/goods|authsec/platform/products)", r -> {
            JsonObject b = r.b();
            String key = str(b, "searchKey");
            List<String> categories = strings(b.get("categoryId"));
            List<JsonObject> found = all("products", p -> (key == null || key.isEmpty() || str(p, "name").contains(key))
                    && (categories.isEmpty() || categories.contains(str(p, "categoryId"))));
            int sortType = num(b, "sortType");
            if (sortType == 1 || sortType == 3) {
                String k = sortType == 1 ? "totalSaledQuantity" : "earnPrice";
                Comparator<JsonObject> c = Comparator.comparing(p -> new BigDecimal(p.get(k).getAsString()));
                found.sort(b.has("orderType") && b.get("orderType").getAsBoolean() ? c : c.reversed());
            }
            JsonObject page = page(found, num(b, "currentPage"), num(b, "pageSize"));
            for (JsonObject p : objects(page.getAsJsonArray("resultContent"))) p.addProperty("dataType", dataType(p));
            return page;
        });
        on("GET", "e-goods-api/(?:noauth|authsec)/app/good/brief", r -> {
            JsonObject p = must("products", r.q("id")).deepCopy();
            JsonObject sale = r.user == null ? null : get("storeGoods", r.uid() + "/" + str(p, "id"));
            p.addProperty("addStoreFlag", sale != null);
            p.addProperty("extraPrice", sale == null ? "0.00" : str(sale, "extraPrice"));
            // The agent earns the commission plus the markup: the app takes the markup back off earnPrice.
            p.addProperty("earnPrice", yuan(money(p, "earnPrice").add(money(p, "extraPrice"))));
            return ok(p);
        });
        on("GET", "e-goods-api/(?:noauth|authsec)/app/good/{}/sku", r -> page(objects(must("products", r.p(1)).getAsJsonArray("_skus")), 0, 0));
        on("GET", "e-goods-api/authsec/app/good/category/suggest", r -> {
            JsonObject self = get("products", r.q("id"));
            List<JsonObject> found = all("products", p -> num(p, "status") == 1 && !str(p, "id").equals(r.q("id")));
            found.sort(Comparator.comparing(p -> self == null || !str(p, "categoryId").equals(str(self, "categoryId"))));
            return page(found, 0, 0);
        });
        on("GET", "e-rate-api/authsec/rateapi/product/rates/{}", r -> {
            List<JsonObject> rates = all("ratings", x -> r.p(1).equals(str(x, "_productId")));
            Collections.reverse(rates);
            long good = rates.stream().filter(x -> Float.parseFloat(str(x, "rate")) >= 4).count();
            JsonObject page = page(rates, r.qi("_currentPage"), r.qi("_pageSize"));
            page.add("resultContent", obj("rateNum", rates.size(), "goodRate", rates.isEmpty() ? "100%" : good * 100 / rates.size() + "%",
                    "rateRespList", page.get("resultContent")));
            return page;
        });
        on("POST", "e-rate-api/authsec/rateapi/product/rate", r -> {
            JsonObject b = r.b();
            JsonObject order = mine(r, "orders", str(b, "orderId"));
            if (num(order, "orderStatus") != 6) throw fail("03800002", "订单状态已变更");
            for (JsonObject rate : objects(b.getAsJsonArray("rateInstanceList"))) {
                JsonObject item = first(objects(order.getAsJsonArray("items")), i -> str(i, "instanceItemId").equals(str(rate, "instanceId")));
                JsonObject d = rate.getAsJsonObject("detail");
                float score = (d.get("describeRate").getAsFloat() + d.get("expressRate").getAsFloat() + d.get("sellerRate").getAsFloat()) / 3;
                JsonArray sku = new JsonArray();
                for (JsonObject a : objects(item.getAsJsonArray("attrs"))) sku.add(obj("optionValue", str(a, "value")));
                put("ratings", id("ra"), obj("_productId", str(item, "productId"), "buyerInfo", pick(r.user, "userName", "logoPath"),
                        "rate", String.valueOf(score), "rateTime", System.currentTimeMillis(), "imgUrl", str(r.user, "logoPath"),
                        "skuInfo", sku, "conversation", rate.get("conversation")));
            }
            setStatus(order, 7);
            return page(new ArrayList<>(), 0, 0);
        });
        on("POST", "e-goods-api/authsec/app/good/share", r -> {
            JsonObject b = r.b();
            int type = num(b, "shareType");
            String path = type == 1 ? "/pages/store/index?scene=" + r.uid()
                    : (type == 2 ? "/pages/group/detail?scene=" : "/pages/goods/detail?scene=") + str(b, "id") + "&store=" + r.uid();
            if (type == 0) path += "&sourceType=" + num(b, "sourceType") + "&extraPrice=" + yuan(money(b, "extraPrice"));
            if (shareWebPages) return ok(obj("type", 2, "uri", web + "goodDetail?id=" + str(b, "id")));
            return ok(obj("type", 1, "uri", path));
        });
        // ---- cart, orders, payment
        on("GET", "e-purchase-api/authsec/shopping/carts", r -> {
            List<JsonObject> lines = new ArrayList<>();
            for (JsonObject line : all("cart", c -> r.uid().equals(str(c, "_userId")))) lines.add(cartLine(line));
            return page(lines, 0, 0);
        });
        act("POST", "e-purchase-api/authsec/shopping/cart/(?:platform|agent)", r -> {
            JsonObject b = r.b();
            JsonObject sku = sku(str(b, "productId"), str(b, "realSkuId"));
            JsonObject line = first(all("cart", c -> r.uid().equals(str(c, "_userId")) && str(sku, "id").equals(str(c, "realSkuId"))), c -> true);
            if (line == null) {
                line = put("cart", id("c"), obj("_userId", r.uid(), "productId", str(b, "productId"), "realSkuId", str(sku, "id"),
                        "skuId", str(sku, "productSkuId"), "quantity", 0, "sourceType", num(b, "sourceType"), "extraPrice", str(b, "extraPrice")));
            }
            line.addProperty("quantity", num(line, "quantity") + Math.max(1, num(b, "quantity")));
        });
        act("DELETE", "e-purchase-api/authsec/shopping/cart", r -> {
            for (String id : strings(r.b().get("ids"))) remove(r, "cart", id);
        });
        on("PUT", "e-purchase-api/authsec/shopping/cart", r -> {
            JsonObject b = r.b();
            JsonObject line = mine(r, "cart", r.q("shoppingCartId") != null ? r.q("shoppingCartId") : str(b, "cartId"));
            JsonObject sku = sku(str(line, "productId"), str(b, "realSkuId") != null ? str(b, "realSkuId") : str(line, "realSkuId"));
            line.addProperty("realSkuId", str(sku, "id"));
            line.addProperty("skuId", str(sku, "productSkuId"));
            line.addProperty("quantity", Math.max(1, num(b, "quantity")));
            return ok(cartLine(line));
        });
        on("POST", "e-purchase-api/authsec/goods/submit/confirm", r -> {
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : objects(r.ba())) goods.add(goodsLine(str(g, "productId"), str(g, "skuId"), num(g, "quantity"), null));
            return ok(draft(r, goods, null, r.qi("sourceType")));
        });
        on("POST", "e-purchase-api/authsec/teambuy/open/submitconfirm", r -> {
            JsonObject b = r.b();
            JsonObject act = activity(r.q("activityId"));
            String teamId = r.q("teamBuyingId");
            JsonObject group = teamId == null || teamId.isEmpty() || "null".equals(teamId) ? newGroup(r.uid(), act) : must("groups", teamId);
            if (num(group, "status") != 1) throw fail("03900001", "该团已结束");
            List<JsonObject> goods = new ArrayList<>();
            goods.add(goodsLine(str(b, "productId"), str(b, "skuId"), Math.max(1, num(b, "quantity")), str(act, "showPrice")));
            return ok(draft(r, goods, str(group, "teamBuyingId"), 1));
        });
        on("POST", "e-purchase-api/authsec/goods/submit/buy", this::confirmOrder);
        on("POST", "e-purchase-api/authsec/goods/payment/batch", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (String id : strings(r.body)) {
                JsonObject o = mine(r, "orders", id);
                if (num(o, "orderStatus") != 1) throw fail("03800002", "订单状态已变更");
                list.add(o);
            }
            return ok(batch(list));
        });
        // Every payment field in this reply is made up rather than issued by a payment provider.
        // partnerid is a fixed value, prepayid and noncestr come from a random UUID, and sign is
        // only that nonce in capitals, not a signature computed over the other fields. A payment
        // SDK that checks the signature therefore gets nothing it could pay with, unlike
        // parameters from a real backend. Here an order becomes paid only when a test calls
        // markPaid.
        on("POST", "e-purchase-api/authsec/payment/prePayment", r -> {
            JsonObject b = r.b();
            JsonObject batch = must("batches", str(b, "batchId"));
            String nonce = UUID.randomUUID().toString().replace("-", "");
            return ok(obj("payType", num(b, "payType"), "orderStr", "stand-in&batch=" + str(batch, "id") + "&total=" + batch.get("totalCharge"),
                    "appid", str(b, "appid"), "partnerid", "1900000000", "prepayid", "wx" + nonce, "noncestr", nonce,
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", nonce.toUpperCase()));
        });
        on("GET", "e-order-api/authsec/orderapi/buyer/app/goods/orders", r ->
                page(myOrders(r.uid(), r.qi("status"), o -> true), r.qi("_currentPage"), r.qi("_pageSize")));
        on("POST", "e-order-api/authsec/orderapi/agent/goods/orders", r ->
                page(myOrders(r.uid(), num(r.b(), "status"), o -> str(o, "_customerId") != null), r.qi("_currentPage"), r.qi("_pageSize")));
        on("GET", "e-order-api/authsec/orderapi/agent/filter/orders", r -> {
            String s = String.valueOf(r.q("searchContext"));
            return page(myOrders(r.uid(), 0, o -> gson.toJson(open(o)).contains(s)), 0, 0);
        });
        on("GET", "e-order-api/authsec/orderapi/order/app/detail", r -> ok(mine(r, "orders", r.q("orderId"))));
        act("POST", "e-purchase-api/authsec/goods/order/cancle", r -> {
            JsonObject o = mine(r, "orders", str(r.b(), "orderId"));
            if (num(o, "orderStatus") != 1) throw fail("03800002", "订单状态已变更");
            for (JsonObject item : objects(o.getAsJsonArray("items"))) {
                JsonObject sku = sku(str(item, "productId"), str(item, "skuId"));
                sku.addProperty("remainingQuantity", num(sku, "remainingQuantity") + num(item, "quantity"));
            }
            setStatus(o, 3);
        });
        act("GET", "e-purchase-api/authsec/goods/order/confirm", r -> {
            JsonObject o = mine(r, "orders", r.q("orderId"));
            if (num(o, "orderStatus") != 5) throw fail("03800002", "订单状态已变更");
            setStatus(o, 6);
            for (JsonObject slip : all("slips", s -> str(o, "orderId").equals(str(s, "_orderId")))) slip.addProperty("status", 1);
        });
        on("GET", "e-order-api/authsec/express/ticket/{}/details", r -> ok(pick(must("expresses", r.p(1)), "details")));
        on("GET", "e-purchase-api/noauth/teambuy/order/{}", r -> {
            JsonObject o = must("orders", r.p(1));
            return ok(obj("createDate", o.get("_created"), "recieverInfo", o.get("recieverInfo")));
        });
        on("GET", "e-purchase-api/noauth/teambuy/{}", r -> ok(groupDetail(must("groups", r.p(1)))));
        // ---- after-sales
        String refund = "e-purchase-api/authsec/refund";
        on("GET", "e-purchase-api/authsec/refundreason/loadAllRefundReasons", r -> ok(data.get("refundReasons")));
        on("POST", refund + "/loadAmountUpperLimit", r -> {
            JsonObject b = r.b();
            JsonObject o = mine(r, "orders", str(b, "orderId"));
            BigDecimal amount = money(o, "billInfo.expressPrice");
            for (JsonObject g : objects(b.getAsJsonArray("goodsItems"))) {
                JsonObject item = first(objects(o.getAsJsonArray("items")), i -> str(i, "skuId").equals(str(g, "itemId")));
                amount = amount.add(money(item, "retailPrice").multiply(BigDecimal.valueOf(num(g, "quantity"))));
            }
            return ok(obj("refundAmount", yuan(amount), "fulfillAmount", yuan(money(o, "billInfo.expressPrice"))));
        });
        on("POST", refund, this::createRefund);
        on("GET", refund + "/(buyer|agent)/list", r -> {
            boolean buyer = "buyer".equals(r.p(1));
            String orderId = r.q("_orderId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : all("refunds", t -> r.uid().equals(str(t, "_buyerId")) && (buyer || str(t, "_customerId") != null)
                    && (orderId == null || orderId.isEmpty() || orderId.equals(str(t, "_orderId"))))) {
                JsonObject apply = t.getAsJsonObject("applyDetail");
                rows.add(0, obj("id", str(t, "id"), "orderNo", str(t, "_orderNo"), "status", t.get("status"), "statusValue",
                        str(t, "refundBuyerTaskResp.refundStatusStr"), "refundAmount", str(apply, "orgRefundAmount"),
                        "userName", str(r.user, "userName"), "logoPath", str(r.user, "logoPath"), "refundOrderItem", apply.get("refundOrderItem")));
            }
            return page(rows, r.qi("_currentPage"), r.qi("_pageSize"));
        });
        on("GET", refund + "/{}/detail/buyer", r -> ok(mine(r, "refunds", r.p(1))));
        act("POST", "e-purchase-api/authsec/workflow/task/finish", r -> {
            JsonObject t = ticket("refundBuyerTaskResp.processInsId", r.q("processInsId"), "USER_UI_010811102");
            task(t, 4, "USER_UI_010811105", "已撤销", 0);
        });
        act("POST", refund + "/createExpress", r -> {
            JsonObject b = r.b();
            JsonObject t = ticket("applyDetail.refundOrderId", str(b, "orderId"), "USER_UI_010811305");
            JsonObject courier = first(objects(data.getAsJsonArray("couriers")), c -> str(c, "id").equals(str(b, "expressCourierId")));
            long now = System.currentTimeMillis();
            JsonObject ticket = put("expresses", id("ex"), obj("expressNo", str(b, "expressNo"), "statusValue", "运输中",
                    "expressCourierName", courier == null ? "" : str(courier, "name"), "expressCourierPhone", "95338",
                    "details", arr(obj("comments", "买家已寄出", "processTime", now))));
            t.addProperty("_expressId", str(ticket, "id"));
            task(t, 5, "USER_UI_010811306", "待商家收货", 1);
            t.getAsJsonArray("taskList").add(obj("taskDefinitionKey", "USER_UI_010811205", "taskStr", "买家已退货", "taskType", 1, "createDate", now));
            t.getAsJsonArray("taskList").add(obj("taskDefinitionKey", "USER_UI_010811206", "taskStr", "商家签收", "taskType", 2, "createDate", now));
        });
        on("GET", refund + "/order/{}/express", r -> {
            JsonObject t = first(all("refunds", x -> r.p(1).equals(str(x, "applyDetail.refundOrderId"))), x -> true);
            JsonObject ticket = t == null ? null : get("expresses", str(t, "_expressId"));
            if (ticket == null) return page(new ArrayList<>(), 0, 0);
            JsonArray items = new JsonArray();
            for (JsonObject i : objects(t.getAsJsonObject("applyDetail").getAsJsonArray("refundOrderItem"))) {
                items.add(obj("skuName", str(i, "skuName"), "skuPic", str(i, "skuPic"), "quantity", i.get("quantity"),
                        "totalPrice", str(i, "totalPrice"), "comments", "", "processTime", System.currentTimeMillis()));
            }
            List<JsonObject> rows = new ArrayList<>();
            rows.add(obj("expressTicket", pick(ticket, "id", "statusValue", "expressCourierName", "expressNo", "expressCourierPhone"), "refundOrderItem", items));
            return page(rows, 0, 0);
        });
        act("GET", refund + "/app/sign/in", r -> {
            JsonObject t = ticket("applyDetail.refundOrderId", r.q("refundOrderId"), "USER_UI_010811306");
            for (JsonObject x : objects(t.getAsJsonArray("taskList"))) {
                if ("USER_UI_010811206".equals(str(x, "taskDefinitionKey"))) {
                    x.addProperty("taskType", 1);
                    x.addProperty("createDate", System.currentTimeMillis());
                }
            }
            refunded(t);
        });
        // ---- addresses and customers
        String tenant = "tenantadmin-api/authsec/";
        act("POST", tenant + "useraddr", r -> address(r.uid(), null, r.b(), null));
        on("POST", tenant + "useraddr/advance", r -> {
            List<JsonObject> list = all("addresses", a -> r.uid().equals(str(a, "_userId")) && str(a, "_customerId") == null);
            list.sort(Comparator.comparing(a -> !a.get("primaryFlag").getAsBoolean()));
            return page(list, r.qi("_page"), r.qi("_size"));
        });
        act("PUT", tenant + "useraddr/{}", r -> address(r.uid(), null, r.b(), mine(r, "addresses", r.p(1))));
        act("DELETE", tenant + "useraddr/{}/status", r -> remove(r, "addresses", r.p(1)));
        act("POST", tenant + "customer", r -> {
            JsonObject b = r.b();
            String id = id("cu");
            put("customers", id, obj("_userId", r.uid(), "nickName", str(b, "nickName"), "userPhone", str(b, "userPhone"),
                    "comments", str(b, "comments"), "logoPath", base + "img/b0bec5.png"));
            for (JsonObject a : objects(b.getAsJsonArray("customAddrsProfiles"))) address(r.uid(), id, a, null);
        });
        act("PUT", tenant + "customer/{}", r -> copy(r.b(), mine(r, "customers", r.p(1)), "nickName", "userPhone", "comments"));
        on("GET", tenant + "customeraddress/simple/agent", r -> page(all("customers", c -> r.uid().equals(str(c, "_userId"))), 0, 0));
        on("GET", tenant + "customerorder/findByAgentCustomerMapId", r -> {
            JsonObject c = mine(r, "customers", r.q("_id")).deepCopy();
            c.add("customAddrsItem", tree(all("addresses", a -> str(c, "id").equals(str(a, "_customerId")))));
            c.add("orderInfo", tree(myOrders(r.uid(), 0, o -> str(c, "id").equals(str(o, "_customerId")))));
            return ok(c);
        });
        act("POST", tenant + "customeraddressonly", r -> {
            JsonObject c = mine(r, "customers", str(r.b(), "id"));
            for (JsonObject a : objects(r.b().getAsJsonArray("customAddrsProfiles"))) address(r.uid(), str(c, "id"), a, null);
        });
        act("DELETE", tenant + "customeraddress/address/{}", r -> remove(r, "addresses", r.p(1)));
        // ---- the agent's store
        on("GET", tenant + "tenantapi/tenant/usercenter", r -> {
            JsonObject store = store(r.uid());
            JsonObject counts = orderCounts(r.uid());
            List<JsonObject> paid = paidOrders(r.uid(), "");
            return ok(obj("storeName", str(store, "storeName"), "storeLogo", str(store, "storeLogo"),
                    "todaySale", yuan(sum(paidOrders(r.uid(), day(System.currentTimeMillis())), "billInfo.totalPrice")),
                    "totalSale", yuan(sum(paid, "billInfo.totalPrice")), "totalCashBack", yuan(sum(paid, "agentTotalCommission")),
                    "totalQuantity", paid.size(), "unpaid", counts.get("unpaid"), "undelivered", counts.get("undelivered"),
                    "delivered", counts.get("delivered")));
        });
        on("GET", tenant + "tenantapi/tenant/store", r -> ok(store(r.uid())));
        on("PUT", tenant + "tenantapi/tenant/store", r -> ok(copy(r.b(), store(r.uid()), "storeName", "storeLogo", "storeBackground", "storeDescription")));
        on("POST", "e-goods-api/authsec/tenant/goods", r -> {
            JsonArray success = new JsonArray();
            JsonArray failed = new JsonArray();
            for (JsonObject a : objects(r.ba())) {
                JsonObject p = get("products", str(a, "productId"));
                if (p == null || num(p, "status") != 1) {
                    failed.add(str(a, "productId"));
                    continue;
                }
                JsonObject sale = get("storeGoods", r.uid() + "/" + str(p, "id"));
                if (sale == null) {
                    sale = put("storeGoods", r.uid() + "/" + str(p, "id"), obj("_userId", r.uid(), "_productId", str(p, "id"), "_top", 0));
                }
                sale.addProperty("extraPrice", yuan(money(a, "extraPrice")));
                success.add(str(p, "id"));
            }
            return ok(obj("successIds", success, "failIds", failed));
        });
        on("POST", "e-goods-api/authsec/tenant/goods/title/list", r -> {
            JsonObject page = page(storeGoods(r.uid()), num(r.b(), "currentPage"), num(r.b(), "pageSize"));
            page.add("resultContent", obj("title", str(store(r.uid()), "storeName"), "rowDatas", page.get("resultContent")));
            return page;
        });
        on("POST", "e-goods-api/authsec/tenant/goods/page", r -> page(storeGoods(r.uid()), num(r.b(), "currentPage"), num(r.b(), "pageSize")));
        act("POST", "e-goods-api/authsec/tenant/good/top", r -> {
            for (String id : strings(r.body)) must("storeGoods", r.uid() + "/" + id).addProperty("_top", ++seq);
        });
        act("PUT", "e-goods-api/authsec/tenant/good/price", r -> {
            must("storeGoods", r.uid() + "/" + str(r.b(), "id")).addProperty("extraPrice", yuan(money(r.b(), "extraPrice")));
        });
        act("POST", "e-goods-api/authsec/tenant/goods/removeshop", r -> {
            for (String id : strings(r.body)) tables("storeGoods").remove(r.uid() + "/" + id);
        });
        // ---- funds
        on("GET", tenant + "account/loadDetailAmount", r -> ok(funds(r.uid())));
        on("POST", tenant + "account/settlementslip/advance", r -> {
            List<JsonObject> slips = all("slips", s -> r.uid().equals(str(s, "_userId")) && num(s, "status") == num(r.b(), "status"));
            Collections.reverse(slips);
            return page(slips, r.qi("_page"), r.qi("_size"));
        });
        act("POST", tenant + "accountthird", r -> {
            JsonObject b = r.b();
            put("accounts", r.uid(), obj("id", "at" + r.uid(), "accountName", str(b, "accountName"), "accountNo", str(b, "accountNo"),
                    "creatorId", r.uid(), "status", "0", "_name", str(b, "name"), "_idNo", str(b, "idNo"), "_maps", b.get("maps")));
        });
        act("POST", tenant + "accountthird/createWithDraw", r -> {
            JsonObject b = r.b();
            JsonObject account = first(all("accounts", a -> r.uid().equals(str(a, "creatorId"))), a -> str(a, "id").equals(str(b, "toThirdAccountId")));
            BigDecimal amount = money(b, "amount");
            if (!str(funds(r.uid()), "id").equals(str(b, "fromAccountId"))) throw fail("02000403", "无权操作");
            if (account == null || !"1".equals(str(account, "status"))) throw fail("03700001", "提现账户未通过审核");
            if (amount.compareTo(BigDecimal.ONE) < 0 || amount.compareTo(money(funds(r.uid()), "balanceAmount")) > 0) {
                throw fail("03700002", "可提现余额不足");
            }
            put("withdrawals", id("w"), obj("_userId", r.uid(), "_fromAccountId", str(b, "fromAccountId"), "accountName", str(account, "accountName"),
                    "accountNo", str(account, "accountNo"), "amount", yuan(amount), "createDate", System.currentTimeMillis(),
                    "paymentTypeName", "支付宝", "status", 0, "statusName", "处理中"));
        });
        on("POST", tenant + "accountthird/loadWithDrawSlip", r -> {
            List<JsonObject> list = all("withdrawals", w -> r.uid().equals(str(w, "_userId")) && str(w, "_fromAccountId").equals(str(r.b(), "fromAccountId")));
            Collections.reverse(list);
            return page(list, r.qi("_page"), r.qi("_size"));
        });
        // ---- notifications
        String msgs = "sysmsg-sys/authsec/sysmsg/";
        on("POST", msgs + "msgs/unread/count", r -> ok(all("notes", n -> r.uid().equals(str(n, "_userId")) && !n.get("_read").getAsBoolean()).size()));
        on("POST", msgs + "msgs/notify", r -> {
            List<JsonObject> kinds = new ArrayList<>();
            for (int bizType = 21; bizType <= 23; bizType++) {
                final int kind = bizType;
                List<JsonObject> notes = all("notes", n -> r.uid().equals(str(n, "_userId")) && num(n, "_bizType") == kind);
                int unread = 0;
                for (JsonObject n : notes) unread += n.get("_read").getAsBoolean() ? 0 : 1;
                kinds.add(obj("bizType", kind, "unreadCount", unread, "subject", notes.isEmpty() ? null : str(notes.get(notes.size() - 1), "subject")));
            }
            return page(kinds, 0, 0);
        });
        on("POST", msgs + "msgs", r -> {
            List<JsonObject> list = all("notes", n -> r.uid().equals(str(n, "_userId")) && num(n, "_bizType") == num(r.b(), "bizType"));
            Collections.reverse(list);
            return page(list, num(r.b(), "currentPage"), num(r.b(), "pageSize"));
        });
        act("PUT", msgs + "msg", r -> {
            for (JsonObject n : all("notes", n -> r.uid().equals(str(n, "_userId")) && num(n, "_bizType") == num(r.b(), "bizType"))) {
                n.addProperty("_read", true);
            }
        });
        // ---- team
        String team = tenant + "teammgmt/";
        on("GET", team + "team/findByCurrentUser", r -> {
            List<JsonObject> list = new ArrayList<>();
            JsonObject t = myTeam(r.uid());
            if (t != null) {
                JsonObject out = t.deepCopy();
                out.addProperty("memberType", r.uid().equals(str(t, "_leaderId")) ? 1 : 2);
                out.add("teamMember", tree(members(t, "")));
                list.add(out);
            }
            return page(list, 0, 0);
        });
        on("POST", team + "team", r -> {
            if (myTeam(r.uid()) != null) throw fail("03600001", "您已加入团队");
            JsonObject b = r.b();
            JsonArray ids = new JsonArray();
            ids.add(r.uid());
            return ok(put("teams", id("t"), obj("teamName", str(b, "teamName"), "announcement", str(b, "announcement"),
                    "imageUrl", str(b, "imageUrl"), "status", 1, "memberType", 1, "_leaderId", r.uid(), "_members", ids)));
        });
        act("DELETE", team + "team/{}", r -> {
            JsonObject t = must("teams", r.p(1));
            if (!r.uid().equals(str(t, "_leaderId"))) throw fail("03600002", "只有队长可以解散团队");
            tables("teams").remove(r.p(1));
        });
        act("DELETE", team + "teammember/user", r -> {
            JsonObject t = myTeam(r.uid());
            if (t == null || r.uid().equals(str(t, "_leaderId"))) throw fail("03600003", "队长不能退出团队");
            JsonArray left = new JsonArray();
            for (String id : strings(t.get("_members"))) {
                if (!id.equals(r.uid())) left.add(id);
            }
            t.add("_members", left);
        });
        on("GET", team + "teamMember/findMemberByCurrentUser", r -> page(members(must("teams", r.q("_id")), ""), 0, 0));
        on("GET", team + "incomeSummary", r -> {
            List<JsonObject> orders = teamOrders(must("teams", r.q("teamId")), String.valueOf(r.q("date")), false);
            return ok(obj("date", r.q("date"), "totalOrder", orders.size(), "totalAmount", yuan(sum(orders, "billInfo.totalPrice"))));
        });
        on("GET", team + "incomeByMonth", r -> {
            Map<String, List<JsonObject>> days = byDay(teamOrders(must("teams", r.q("teamId")), String.valueOf(r.q("date")), false));
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> d : days.entrySet()) {
                String[] ymd = d.getKey().split("-");
                rows.add(obj("date", ymd[0] + "年" + ymd[1] + "月" + ymd[2] + "日", "totalOrder", d.getValue().size(),
                        "totalAmount", yuan(sum(d.getValue(), "billInfo.totalPrice"))));
            }
            return page(rows, r.qi("page"), r.qi("pageSize"));
        });
        on("GET", team + "teamMember/(orderSummary|getOrderSequence)", r -> {
            List<JsonObject> list = members(must("teams", r.q("teamId")), String.valueOf(r.q("date")));
            if ("getOrderSequence".equals(r.p(1))) {
                list.sort(Comparator.comparing((JsonObject m) -> money(m, "totalOrderInfo.totalAmount")).reversed());
            }
            return page(list, r.qi("page"), r.qi("pageSize"));
        });
        on("GET", team + "monitorIncomeSummary", r -> {
            JsonObject t = myTeam(r.uid());
            List<JsonObject> all = t == null ? new ArrayList<>() : teamOrders(t, "", true);
            List<JsonObject> settled = new ArrayList<>();
            for (JsonObject o : all) {
                if (num(o, "orderStatus") == 6 || num(o, "orderStatus") == 7) settled.add(o);
            }
            return ok(obj("totalEarning", yuan(leaderShare(sum(all, "billInfo.totalPrice"))),
                    "totalSettlementAmount", yuan(leaderShare(sum(settled, "billInfo.totalPrice")))));
        });
        on("POST", team + "monitorIncomeSummary/info", r -> {
            JsonObject t = myTeam(r.uid());
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> d : byDay(t == null ? new ArrayList<>() : teamOrders(t, "", true)).entrySet()) {
                JsonArray stats = new JsonArray();
                for (JsonObject o : d.getValue()) {
                    JsonObject u = get("users", str(o, "_buyerId"));
                    stats.add(obj("agentId", str(u, "userId"), "pathUrl", str(u, "logoPath"), "shopName", str(store(str(u, "userId")), "storeName"),
                            "staDate", d.getKey(), "totalTeamEarnPrice", yuan(leaderShare(money(o, "billInfo.totalPrice"))), "userName", str(u, "userName")));
                }
                rows.add(obj("date", d.getKey(), "statisticDatas", stats));
            }
            return page(rows, r.qi("page"), r.qi("size"));
        });
        // ---- group buy
        on("GET", "e-goods-api/authsec/activity/goods/detail", r -> {
            JsonObject act = first(objects(data.getAsJsonArray("groupBuys")), a -> str(a, "productId").equals(r.q("productId")) || str(a, "id").equals(r.q("productId")));
            if (act == null) throw fail("03900002", "活动不存在");
            JsonObject p = must("products", str(act, "productId"));
            JsonObject out = pick(p, "name", "coverPhoto", "productMedias", "earnPrice", "inventory", "sourceType", "status",
                    "totalSaledQuantity", "dispatchPlace", "defaultExpressFee", "lables");
            copy(obj("id", str(act, "id"), "productId", str(p, "id"), "activityId", str(act, "activityId"), "showPrice", str(act, "showPrice"),
                    "marketPrice", str(p, "showPrice"), "startTime", act.get("activityStartTime"), "endTime", act.get("activityEndTime")), out,
                    "id", "productId", "activityId", "showPrice", "marketPrice", "startTime", "endTime");
            JsonArray teams = new JsonArray();
            for (JsonObject g : all("groups", g -> num(g, "status") == 1 && str(g, "_activityId").equals(str(act, "activityId")) && g.getAsJsonArray("_members").size() > 0)) {
                JsonObject owner = get("users", str(g, "_ownerId"));
                teams.add(obj("teamId", str(g, "teamBuyingId"), "teamOwnerName", str(owner, "userName"), "teamOwnerHeadUrl", str(owner, "logoPath"),
                        "lessNo", num(act, "maxTeamMembers") - g.getAsJsonArray("_members").size(), "endTime", g.get("endTime"),
                        "name", str(p, "name"), "coverPhoto", str(p, "coverPhoto"), "showPrice", str(act, "showPrice"), "earnPrice", str(p, "earnPrice")));
            }
            out.add("teams", teams);
            return ok(out);
        });
        on("GET", "e-purchase-api/authsec/teambuy/open", r -> ok(groupDetail(newGroup(r.uid(), activity(r.q("activityId"))))));
        on("GET", "e-order-api/authsec/orderapi/buyer/teambuy/orders", r -> {
            boolean mine = r.qi("searchType") != 6;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : all("orders", o -> o.has("_teamBuyingId"))) {
                JsonObject g = get("groups", str(o, "_teamBuyingId"));
                if (mine ? r.uid().equals(str(o, "_buyerId")) : !r.uid().equals(str(o, "_buyerId")) && r.uid().equals(str(g, "_ownerId"))) {
                    list.add(0, o);
                }
            }
            return page(list, r.qi("_currentPage"), r.qi("_pageSize"));
        });
        on("POST", "e-purchase-api/authsec/teambuying/teambuying/share", r -> {
            JsonObject b = r.b();
            must("groups", str(b, "teamBuyingId"));
            return ok(put("shares", id("sh"), obj("shareFrom", num(b, "shareFrom"), "shareTo", num(b, "shareTo"), "shareToDetail", str(b, "shareToDetail"),
                    "shareUserId", r.uid(), "status", 1, "teamBuyingId", str(b, "teamBuyingId"))));
        });
        on("POST", "e-purchase-api/authsec/teambuying/teamshare/receive", r -> {
            JsonObject g = must("groups", r.q("teamBuyingId"));
            JsonObject act = activity(str(g, "_activityId"));
            int shares = all("shares", s -> r.uid().equals(str(s, "shareUserId")) && str(g, "teamBuyingId").equals(str(s, "teamBuyingId"))).size();
            if (shares < num(act, "shareGroupNum")) throw fail("03900003", "分享次数不足");
            if (get("rewards", r.uid() + "/" + str(g, "teamBuyingId")) != null) throw fail("03900004", "奖励已领取");
            put("rewards", r.uid() + "/" + str(g, "teamBuyingId"), new JsonObject());
            put("slips", id("sl"), obj("_userId", r.uid(), "_amount", str(act, "rewardAmount"), "status", 1, "settlementTypeName", "分享奖励",
                    "userName", str(r.user, "userName"), "balanceTypeName", "收入", "description", "拼团分享奖励 ￥" + str(act, "rewardAmount"),
                    "createDate", System.currentTimeMillis()));
            return ok(obj("rewardAmount", str(act, "rewardAmount")));
        });
    }

    // ------------------------------------------------------------------------------ handlers

    private JsonObject confirmOrder(Req r) {
        JsonObject b = r.b();
        JsonObject address = get("addresses", str(b, "toAddrId"));
        if (address == null || !r.uid().equals(str(address, "_userId"))) throw fail("03800003", "请选择收货地址");
        String purchaseInsId = id("pi");
        List<JsonObject> created = new ArrayList<>();
        for (JsonObject split : objects(b.getAsJsonArray("splitOrderInfos"))) {
            JsonObject draft = mine(r, "drafts", str(split, "orderNo"));
            tables("drafts").remove(str(split, "orderNo"));
            String orderId = id("o");
            JsonArray items = new JsonArray();
            BigDecimal products = BigDecimal.ZERO;
            BigDecimal earn = BigDecimal.ZERO;
            for (JsonObject g : objects(draft.getAsJsonArray("goodsSkuInfos"))) {
                JsonObject sku = sku(str(g, "productId"), str(g, "skuId"));
                if (num(sku, "remainingQuantity") < num(g, "quantity")) throw fail("03800001", "库存不足");
                sku.addProperty("remainingQuantity", num(sku, "remainingQuantity") - num(g, "quantity"));
                JsonObject item = pick(g, "productId", "skuId", "skuName", "skuPic", "quantity", "retailPrice", "marketPrice");
                item.addProperty("instanceItemId", id("ii"));
                item.addProperty("commercialItemId", str(item, "instanceItemId"));
                item.addProperty("refundStatus", 0);
                item.add("attrs", g.get("_attrs"));
                item.add("labels", draft.has("teamBuyingId") ? arr(obj("displayValue", num(activity(str(get("groups", str(draft, "teamBuyingId")), "_activityId")), "maxTeamMembers") + "人团")) : new JsonArray());
                items.add(item);
                products = products.add(money(g, "retailPrice").multiply(BigDecimal.valueOf(num(g, "quantity"))));
                earn = earn.add(money(g, "_earn"));
                for (JsonObject c : all("cart", c -> num(draft, "_sourceType") == 2 && r.uid().equals(str(c, "_userId")) && str(g, "skuId").equals(str(c, "realSkuId")))) {
                    tables("cart").remove(str(c, "id"));
                }
            }
            BigDecimal express = money(draft, "billTicketInfo.expressPrice");
            // the goods wait in one package without an express ticket until shipped
            JsonArray packed = new JsonArray();
            for (JsonObject item : objects(items)) packed.add(pick(item, "productId", "skuName", "skuPic", "quantity", "retailPrice"));
            long now = System.currentTimeMillis();
            JsonObject order = put("orders", orderId, obj("orderId", orderId, "purchaseInsId", purchaseInsId,
                    "orderNo", "LM" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + orderId.substring(1),
                    "orderStatus", 1, "createDate", time(now), "comments", str(split, "comments") == null ? "" : str(split, "comments"),
                    "paymentName", "", "deliverName", "", "agentTotalCommission", yuan(earn), "totalServiceAdmount", "0.00",
                    "billInfo", obj("productPrice", yuan(products), "expressPrice", yuan(express), "totalPrice", yuan(products.add(express))),
                    "recieverInfo", obj("recieverName", str(address, "contactor"), "recieverPhone", str(address, "contactTel"),
                            "recieverAddr", str(address, "detailAddr"), "provinceId", str(address, "province"), "cityId", str(address, "city"),
                            "countyId", str(address, "county")),
                    "buyerUserInfo", pick(r.user, "userName", "logoPath"), "items", items, "expressGroupInfos", arr(obj("expressGoodsItems", packed)),
                    "showExtend", false, "showPrompt", false, "_buyerId", r.uid(), "_buyerName", str(r.user, "userName"),
                    "_customerId", str(address, "_customerId"), "_created", now));
            if (draft.has("teamBuyingId")) {
                order.addProperty("_teamBuyingId", str(draft, "teamBuyingId"));
                order.addProperty("activityInstanceId", str(draft, "teamBuyingId"));
            }
            setStatus(order, 1);
            created.add(order);
        }
        if (created.isEmpty()) throw fail("03800004", "没有可提交的订单");
        JsonObject batch = batch(created);
        String charge = yuan(money(batch, "totalCharge"));
        return ok(obj("paymentInfo", obj("id", str(batch, "id")), "firstOrderId", str(created.get(0), "orderId"), "commercialGroupInfo",
                obj("id", purchaseInsId, "status", 1, "orderCount", created.size(), "productPrice", yuan(sum(created, "billInfo.productPrice")),
                        "expressPrice", yuan(sum(created, "billInfo.expressPrice")), "totalPrice", charge, "realChargePrice", charge)));
    }

    private JsonObject createRefund(Req r) {
        JsonObject b = r.b();
        JsonObject order = mine(r, "orders", str(b, "purchaseOrderId"));
        JsonArray items = new JsonArray();
        int quantity = 0;
        for (JsonObject ri : objects(b.getAsJsonArray("refundItems"))) {
            JsonObject item = first(objects(order.getAsJsonArray("items")), i -> str(i, "skuId").equals(str(ri, "skuId"))
                    || str(i, "commercialItemId").equals(str(ri, "commenrcialItemId")));
            if (item == null || num(item, "refundStatus") == 1 || num(item, "refundStatus") == 2) throw fail("03810004", "该商品不可申请售后");
            item.addProperty("refundStatus", 1);
            int q = num(ri, "quantity") > 0 ? num(ri, "quantity") : num(item, "quantity");
            quantity += q;
            items.add(obj("skuName", str(item, "skuName"), "skuPic", str(item, "skuPic"), "attrs", item.get("attrs"), "quantity", q, "skuId", str(item, "skuId"),
                    "totalPrice", yuan(money(item, "retailPrice").multiply(BigDecimal.valueOf(q)))));
        }
        String id = id("rt");
        long now = System.currentTimeMillis();
        JsonArray medias = new JsonArray();
        for (JsonObject m : objects(b.getAsJsonArray("medias"))) medias.add(obj("mediaPath", str(m, "mediaPath")));
        String amount = str(b, "orgRefundAmount") == null ? "0.00" : yuan(money(b, "orgRefundAmount"));
        JsonObject t = put("refunds", id, obj("purchaseInsId", str(order, "purchaseInsId"), "purchaseOrderId", str(order, "orderId"),
                "applyDetail", obj("refundTicketId", id, "refundOrderId", "ro" + id, "refundOrderNo", "TK" + str(order, "orderNo") + id.substring(2),
                        "createDate", now, "orgRefundAmount", amount, "quantity", quantity, "refundReasonDesc", str(b, "refundReasonDesc"),
                        "refundOrderItem", items),
                "refundBuyerTaskResp", obj("processInsId", "pr" + id, "taskId", "tk" + id),
                "refundReceiveAddr", data.get("refundReturnAddress"), "taskList", arr(obj("taskDefinitionKey", "USER_UI_010811204",
                        "taskStr", "买家申请售后", "taskType", 1, "createDate", now)),
                "_buyerId", r.uid(), "_orderId", str(order, "orderId"), "_orderNo", str(order, "orderNo"), "_customerId", str(order, "_customerId"),
                "_refundType", str(b, "refundType"), "_medias", medias, "_comments", str(b, "comments")));
        task(t, 0, "USER_UI_010811102", "待商家审核", 1);
        return ok(obj("refundTicketId", id));
    }

    private MockResponse h5(Req r) {
        String name = r.p(1);
        String title = "利之市";
        StringBuilder body = new StringBuilder();
        if ("goodDetail".equals(name)) {
            JsonObject gb = first(objects(data.getAsJsonArray("groupBuys")), a -> str(a, "id").equals(r.q("id")));
            JsonObject p = get("products", gb == null ? r.q("id") : str(gb, "productId"));
            title = p == null ? "商品详情" : str(p, "name");
            for (JsonObject m : p == null ? new ArrayList<JsonObject>() : objects(p.getAsJsonArray("productMedias"))) {
                body.append("<img style=\"width:100%\" src=\"").append(str(m, "path")).append("\"/>");
            }
        } else if ("SaleHistory".equals(name)) {
            title = "协商历史";
            JsonObject t = get("refunds", r.q("refundTicketId"));
            for (JsonObject x : t == null ? new ArrayList<JsonObject>() : objects(t.getAsJsonArray("taskList"))) {
                body.append("<p>").append(time(x.get("createDate").getAsLong())).append(" ").append(str(x, "taskStr")).append("</p>");
            }
        } else if ("teamInvitation".equals(name)) {
            JsonObject team = get("teams", r.q("teamId"));
            JsonObject inviter = get("users", r.q("userId"));
            if (team == null || inviter == null) throw new Fail(404, obj("errorDescription", "no such team or inviter"));
            title = "邀请您加入团队";
            body.append("<p>").append(str(inviter, "userName")).append(" 邀请您加入团队「").append(str(team, "teamName")).append("」</p>");
        } else {
            Map<String, String> titles = new HashMap<>();
            titles.put("userProtocol", "用户协议");
            titles.put("invitation", "邀请好友");
            titles.put("TeamWork", "拼团活动");
            if (!titles.containsKey(name)) throw new Fail(404, obj("errorDescription", "no such page"));
            title = titles.get(name);
            body.append("<p>").append(title).append("</p>");
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    // ------------------------------------------------------------------------------ domain

    private JsonObject newUser(String phone, String inviterId) {
        String id = id("u");
        long now = System.currentTimeMillis();
        JsonObject user = put("users", id, obj("userId", id, "phone", phone, "inviteCode", String.valueOf(100000 + seq * 7919 % 900000),
                "userName", "用户" + phone.substring(phone.length() - 4), "logoPath", base + "img/90caf9.png", "contactTel", phone,
                "sex", 0, "roleName", "会员", "_inviterId", inviterId, "_created", now));
        put("stores", id, obj("storeName", str(user, "userName") + "的小店", "storeLogo", base + "img/90caf9.png",
                "storeBackground", base + "img/ffcc80.png", "storeDescription", "欢迎光临"));
        note(id, 21, "欢迎加入利之市", "开店赚佣金，邀请好友一起赚", "PAGE_PATH", "mibevan://home");
        return user;
    }

    private JsonObject userByPhoneOrNull(String phone) { return first(all("users", u -> str(u, "phone").equals(phone)), u -> true); }

    private JsonObject userByPhone(String phone) {
        JsonObject u = userByPhoneOrNull(phone);
        if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
        return u;
    }

    private void checkCode(String phone, String template, String code) {
        JsonObject sent = tables("sms").remove(phone + "|" + template);
        if (sent == null || !str(sent, "code").equals(code)) {
            if (sent != null) put("sms", phone + "|" + template, sent);
            throw fail("02504021", "验证码错误");
        }
    }

    /** New tokens for the user, in the OAuth shape the app reads into LMLoginBean. */
    private JsonObject tokens(JsonObject user) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        put("tokens", access, obj("_userId", str(user, "userId")));
        put("refresh", refresh, obj("_userId", str(user, "userId"), "_access", access));
        // expires_in announces a 7200-second lifetime, as OAuth 2.0 defines it, but nothing here
        // ever expires an access token. The token stays valid until a refresh_token grant removes
        // it or reset() clears the tables. An OAuth server stops accepting the token once that
        // lifetime has passed, so the app's expiry and refresh handling is only exercised when a
        // refresh is requested.
        return obj("access_token", access, "token_type", "bearer", "refresh_token", refresh, "expires_in", 7200, "scope", "server");
    }

    private JsonObject wechat(String code) {
        JsonObject wx = first(all("wechat", w -> String.valueOf(code).equals(str(w, "_code"))), w -> true);
        if (wx == null) {
            String id = id("wx");
            wx = put("wechat", id, obj("unionId", "union-" + code, "_code", code));
        }
        wx.addProperty("hasBanded", str(wx, "_userId") != null);
        return wx;
    }

    private List<JsonObject> invitees(String userId, int levels) {
        List<JsonObject> out = new ArrayList<>();
        List<String> layer = new ArrayList<>(Collections.singletonList(userId));
        for (int level = 1; level <= levels; level++) {
            List<String> next = new ArrayList<>();
            for (JsonObject u : all("users", u -> layer.contains(str(u, "_inviterId")))) {
                out.add(0, obj("userName", str(u, "userName"), "phone", str(u, "phone"), "logoPath", str(u, "logoPath"),
                        "level", String.valueOf(level), "createDate", day(u.get("_created").getAsLong())));
                next.add(str(u, "userId"));
            }
            layer.clear();
            layer.addAll(next);
        }
        return out;
    }

    private JsonObject store(String userId) { return must("stores", userId); }

    private List<JsonObject> storeGoods(String userId) {
        List<JsonObject> sales = all("storeGoods", s -> userId.equals(str(s, "_userId")));
        sales.sort(Comparator.comparing((JsonObject s) -> s.get("_top").getAsLong()).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : sales) {
            JsonObject p = must("products", str(s, "_productId")).deepCopy();
            p.addProperty("extraPrice", str(s, "extraPrice"));
            p.addProperty("earnPrice", yuan(money(p, "earnPrice").add(money(s, "extraPrice"))));
            p.addProperty("dataType", dataType(p));
            out.add(p);
        }
        return out;
    }

    /** 1 for a product on sale with stock, 2 for one sold out. */
    private static int dataType(JsonObject p) { return num(p, "status") == 1 && num(p, "inventory") > 0 ? 1 : 2; }

    private JsonObject sku(String productId, String skuId) {
        for (JsonObject s : objects(must("products", productId).getAsJsonArray("_skus"))) {
            if (str(s, "id").equals(skuId) || str(s, "productSkuId").equals(skuId)) return s;
        }
        throw fail("03500001", "商品规格不存在");
    }

    private JsonObject cartLine(JsonObject line) {
        JsonObject p = must("products", str(line, "productId"));
        JsonObject sku = sku(str(line, "productId"), str(line, "realSkuId"));
        JsonObject out = line.deepCopy();
        int q = num(line, "quantity");
        JsonArray options = new JsonArray();
        for (JsonObject o : objects(sku.getAsJsonArray("productSkuOvMap"))) options.add(pick(o, "optionName", "optionValue"));
        out.addProperty("skuName", str(p, "name"));
        out.addProperty("skuPic", str(sku, "productSkuMedias.0.path"));
        out.add("productSkuOvMap", options);
        out.addProperty("totalPrice", yuan(money(sku, "showPrice").multiply(BigDecimal.valueOf(q))));
        out.addProperty("earnPrice", yuan(money(sku, "earnPrice").add(money(line, "extraPrice")).multiply(BigDecimal.valueOf(q))));
        out.addProperty("isEnough", q <= num(sku, "remainingQuantity"));
        out.addProperty("isPriceValid", num(p, "status") == 1);
        return out;
    }

    /** One goods line of an order draft, priced from the catalogue (or at the group-buy price). */
    private JsonObject goodsLine(String productId, String skuId, int quantity, String price) {
        JsonObject p = must("products", productId);
        JsonObject sku = sku(productId, skuId);
        if (num(p, "status") != 1 || quantity > num(sku, "remainingQuantity")) throw fail("03800001", "库存不足");
        JsonArray attrs = new JsonArray();
        for (JsonObject o : objects(sku.getAsJsonArray("productSkuOvMap"))) {
            attrs.add(obj("name", str(o, "optionName"), "value", str(o, "optionValue")));
        }
        return obj("productId", productId, "skuId", str(sku, "id"), "quantity", quantity, "retailPrice", price == null ? str(sku, "showPrice") : price,
                "marketPrice", str(p, price == null ? "marketPrice" : "showPrice"), "skuName", str(p, "name"), "skuPic", str(sku, "productSkuMedias.0.path"),
                "_earn", yuan(money(sku, "earnPrice").multiply(BigDecimal.valueOf(quantity))), "_attrs", attrs,
                "_abroad", p.get("abroadFlag").getAsBoolean() ? 1 : 0, "_express", str(p, "defaultExpressFee"));
    }

    /** Splits the goods into order drafts (cross-border goods apart) and answers the preview. */
    private JsonObject draft(Req r, List<JsonObject> goods, String teamBuyingId, int sourceType) {
        JsonArray drafts = new JsonArray();
        BigDecimal products = BigDecimal.ZERO;
        BigDecimal express = BigDecimal.ZERO;
        BigDecimal earn = BigDecimal.ZERO;
        for (int abroad = 0; abroad <= 1; abroad++) {
            JsonArray lines = new JsonArray();
            BigDecimal price = BigDecimal.ZERO;
            BigDecimal fee = BigDecimal.ZERO;
            BigDecimal split = BigDecimal.ZERO;
            for (JsonObject g : goods) {
                if (num(g, "_abroad") == abroad) {
                    lines.add(g);
                    price = price.add(money(g, "retailPrice").multiply(BigDecimal.valueOf(num(g, "quantity"))));
                    fee = fee.max(money(g, "_express"));
                    split = split.add(money(g, "_earn"));
                }
            }
            if (lines.size() == 0) continue;
            JsonObject d = put("drafts", id("d"), obj("_userId", r.uid(), "_sourceType", sourceType, "comments", "", "abroadFlag", abroad,
                    "earnPrice", yuan(split), "goodsSkuInfos", lines, "billTicketInfo", obj("expressPrice", yuan(fee), "totalPrice", yuan(price.add(fee)))));
            d.addProperty("orderNo", str(d, "id"));
            if (teamBuyingId != null) d.addProperty("teamBuyingId", teamBuyingId);
            drafts.add(d);
            products = products.add(price);
            express = express.add(fee);
            earn = earn.add(split);
        }
        JsonObject out = obj("orderSimpleInfo", drafts, "totalBillInfo", obj("productPrice", yuan(products), "expressPrice", yuan(express),
                "realChargePrice", yuan(products.add(express)), "totalEarnPrice", yuan(earn)));
        if (teamBuyingId != null) out.addProperty("teamBuyingId", teamBuyingId);
        return out;
    }

    private JsonObject batch(List<JsonObject> orders) {
        JsonArray ids = new JsonArray();
        for (JsonObject o : orders) ids.add(str(o, "orderId"));
        return put("batches", id("pay"), obj("totalCharge", sum(orders, "billInfo.totalPrice").doubleValue(), "promotionCharge", 0.0, "_orderIds", ids));
    }

    /** Sets an order's status, and its items' status with it. */
    private void setStatus(JsonObject order, int status) {
        order.addProperty("orderStatus", status);
        for (JsonObject item : objects(order.getAsJsonArray("items"))) item.addProperty("status", status);
        for (JsonObject group : objects(order.getAsJsonArray("expressGroupInfos"))) {
            for (JsonObject item : objects(group.getAsJsonArray("expressGoodsItems"))) item.addProperty("status", status);
        }
        // the buyer may remind the seller to ship an undelivered order, and extend the receipt time of a delivered one
        order.addProperty("showPrompt", status == 2);
        order.addProperty("showExtend", status == 5);
    }

    private List<JsonObject> myOrders(String userId, int status, Predicate<JsonObject> filter) {
        List<JsonObject> list = all("orders", o -> userId.equals(str(o, "_buyerId")) && (status == 0 || num(o, "orderStatus") == status) && filter.test(o));
        Collections.reverse(list);
        return list;
    }

    /** The user's paid orders created on a day starting with the prefix ("" for all). */
    private List<JsonObject> paidOrders(String userId, String dayPrefix) {
        return all("orders", o -> userId.equals(str(o, "_buyerId")) && paid(o) && str(o, "createDate").startsWith(dayPrefix));
    }

    private boolean paid(JsonObject order) {
        for (int s : PAID) {
            if (num(order, "orderStatus") == s) return true;
        }
        return false;
    }

    private JsonObject orderCounts(String userId) {
        int[] n = new int[10];
        for (JsonObject o : myOrders(userId, 0, o -> true)) n[num(o, "orderStatus")]++;
        return obj("unpaid", n[1], "undelivered", n[2], "delivered", n[5], "unRate", n[6]);
    }

    private void address(String userId, String customerId, JsonObject in, JsonObject existing) {
        JsonObject a = existing != null ? existing : put("addresses", id("a"), obj("_userId", userId, "_customerId", customerId, "status", 1));
        copy(in, a, "province", "city", "county", "contactTel", "contactor", "detailAddr", "type");
        boolean primary = in.has("primaryFlag") && in.get("primaryFlag").getAsBoolean();
        if (primary) {
            for (JsonObject other : all("addresses", x -> userId.equals(str(x, "_userId")) && String.valueOf(customerId).equals(String.valueOf(str(x, "_customerId"))))) {
                other.addProperty("primaryFlag", false);
            }
        }
        a.addProperty("primaryFlag", primary);
    }

    private JsonObject funds(String userId) {
        BigDecimal toSettle = BigDecimal.ZERO;
        BigDecimal settled = BigDecimal.ZERO;
        for (JsonObject s : all("slips", s -> userId.equals(str(s, "_userId")))) {
            if (num(s, "status") == 0) {
                toSettle = toSettle.add(money(s, "_amount"));
            } else {
                settled = settled.add(money(s, "_amount"));
            }
        }
        List<JsonObject> withdrawals = all("withdrawals", w -> userId.equals(str(w, "_userId")));
        List<JsonObject> pending = all("withdrawals", w -> userId.equals(str(w, "_userId")) && num(w, "status") == 0);
        JsonObject account = get("accounts", userId);
        return obj("id", "fa" + userId, "totalAmount", yuan(toSettle.add(settled)), "settleAmount", yuan(toSettle),
                "balanceAmount", yuan(settled.subtract(sum(withdrawals, "amount"))), "withdrawingAmount", yuan(sum(pending, "amount")),
                "accountThirds", account == null ? new JsonArray() : arr(account));
    }

    private void note(String userId, int bizType, String subject, String body, String optionCode, String value) {
        put("notes", id("n"), obj("_userId", userId, "_bizType", bizType, "_read", false, "subject", subject, "body", body,
                "createDate", System.currentTimeMillis(), "items", arr(obj("optionCode", optionCode, "value", value))));
    }

    /** Moves an after-sales ticket on: list status, the buyer's current task, and the items' refund status. */
    private void task(JsonObject t, int status, String key, String text, int refundStatus) {
        long now = System.currentTimeMillis();
        t.addProperty("status", status);
        JsonObject resp = t.getAsJsonObject("refundBuyerTaskResp");
        resp.addProperty("taskDefinitionKey", key);
        resp.addProperty("refundStatusStr", text);
        resp.addProperty("taskDate", now);
        resp.addProperty("taskDateStr", time(now));
        JsonObject order = must("orders", str(t, "_orderId"));
        for (JsonObject ri : objects(t.getAsJsonObject("applyDetail").getAsJsonArray("refundOrderItem"))) {
            for (JsonObject item : objects(order.getAsJsonArray("items"))) {
                if (str(item, "skuId").equals(str(ri, "skuId"))) item.addProperty("refundStatus", refundStatus);
            }
        }
    }

    /** The after-sales ticket whose value at the path is the given one, if it waits on the given task. */
    private JsonObject ticket(String path, String value, String taskKey) {
        JsonObject t = first(all("refunds", x -> String.valueOf(value).equals(str(x, path))), x -> true);
        if (t == null || !taskKey.equals(str(t, "refundBuyerTaskResp.taskDefinitionKey"))) throw fail("03810001", "当前状态不可操作");
        return t;
    }

    private void refunded(JsonObject t) {
        task(t, 10, "USER_UI_010811105", "退款成功", 2);
        t.getAsJsonArray("taskList").add(obj("taskDefinitionKey", "success_refund_amount", "taskStr", "退款成功", "taskType", 1,
                "createDate", System.currentTimeMillis()));
    }

    private JsonObject activity(String activityId) {
        JsonObject act = first(objects(data.getAsJsonArray("groupBuys")), a -> str(a, "activityId").equals(activityId));
        if (act == null) throw fail("03900002", "活动不存在");
        return act;
    }

    private JsonObject newGroup(String ownerId, JsonObject act) {
        String id = id("tb");
        return put("groups", id, obj("teamBuyingId", id, "status", 1, "endTime", System.currentTimeMillis() + num(act, "hours") * 3600000L,
                "_ownerId", ownerId, "_activityId", str(act, "activityId"), "_members", new JsonArray()));
    }

    private JsonObject groupDetail(JsonObject g) {
        JsonObject act = activity(str(g, "_activityId"));
        JsonObject p = must("products", str(act, "productId"));
        JsonObject owner = get("users", str(g, "_ownerId"));
        JsonArray members = new JsonArray();
        for (String id : strings(g.get("_members"))) {
            JsonObject u = get("users", id);
            members.add(obj("loginName", str(u, "userName"), "logoPath", str(u, "logoPath")));
        }
        JsonObject info = pick(act, "activityStartTime", "activityEndTime", "productId", "successTeamNum", "maxTeamMembers", "activityType",
                "shareGroupNum", "limitation", "rewardAmount", "activityId");
        info.addProperty("skuId", str(p, "_skus.0.id"));
        return obj("teamBuyingId", str(g, "teamBuyingId"), "status", g.get("status"), "endTime", g.get("endTime"), "teamMembers", members.size(),
                "teamOwnerUserInfo", obj("loginName", str(owner, "userName"), "logoPath", str(owner, "logoPath")), "teamUserInfos", members,
                "productActivityInfo", info, "tenantProductInfo", obj("name", str(p, "name"), "coverPhoto", str(p, "coverPhoto"),
                        "showPrice", str(act, "showPrice"), "marketPrice", str(p, "showPrice"), "lables", p.get("lables")));
    }

    private JsonObject myTeam(String userId) { return first(all("teams", t -> contains(t.getAsJsonArray("_members"), userId)), t -> true); }

    /** The team's members with their paid orders on days starting with the prefix. */
    private List<JsonObject> members(JsonObject team, String dayPrefix) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : strings(team.get("_members"))) {
            JsonObject u = must("users", id);
            List<JsonObject> orders = paidOrders(id, dayPrefix);
            out.add(obj("memberName", str(u, "userName"), "imageUrl", str(u, "logoPath"), "identity", id.equals(str(team, "_leaderId")) ? 1 : 2,
                    "phone", str(u, "phone"), "totalOrderInfo", obj("totalOrder", orders.size(), "totalAmount", yuan(sum(orders, "billInfo.totalPrice")))));
        }
        return out;
    }

    private List<JsonObject> teamOrders(JsonObject team, String dayPrefix, boolean withoutLeader) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : strings(team.get("_members"))) {
            if (!(withoutLeader && id.equals(str(team, "_leaderId")))) out.addAll(paidOrders(id, dayPrefix));
        }
        return out;
    }

    /** The leader earns 5% of the members' sales. */
    private static BigDecimal leaderShare(BigDecimal sales) { return sales.multiply(new BigDecimal("0.05")); }

    /** Orders by day ("yyyy-MM-dd"), newest day first. */
    private static Map<String, List<JsonObject>> byDay(List<JsonObject> orders) {
        Map<String, List<JsonObject>> days = new java.util.TreeMap<>(Collections.reverseOrder());
        for (JsonObject o : orders) days.computeIfAbsent(str(o, "createDate").substring(0, 10), k -> new ArrayList<>()).add(o);
        return days;
    }

    /** The bytes of the multipart body's first file part. */
    private static byte[] filePart(Req r) {
        String boundary = "--" + String.valueOf(r.contentType).replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        int start = indexOf(r.raw, "\r\n\r\n".getBytes(UTF8), indexOf(r.raw, boundary.getBytes(UTF8), 0)) + 4;
        int end = indexOf(r.raw, ("\r\n" + boundary).getBytes(UTF8), start);
        if (start < 4 || end < 0) throw fail("03400001", "上传内容为空");
        byte[] out = new byte[end - start];
        System.arraycopy(r.raw, start, out, 0, out.length);
        return out;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A 64×64 solid-colour PNG. */
    private static byte[] png(int rgb) throws IOException { return png(64, (x, y) -> rgb); }

    /** A size×size PNG, each pixel's colour (0xrrggbb) given by its x and y. */
    private static byte[] png(int size, IntBinaryOperator colour) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0);
            for (int x = 0; x < size; x++) {
                int rgb = colour.applyAsInt(x, y);
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8);
                pixels.write(rgb);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(packed)) {
            d.write(pixels.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] bytes) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF8));
        crc.update(bytes);
        out.write(ByteBuffer.allocate(4).putInt(bytes.length).array());
        out.write(type.getBytes(UTF8));
        out.write(bytes);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ------------------------------------------------------------------------------ JSON and tables

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Map<String, JsonObject> tables(String name) { return tables.computeIfAbsent(name, k -> new LinkedHashMap<>()); }

    /** Stores the entity under the id; the id is also its "id" key unless it already has one. */
    private JsonObject put(String table, String id, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", id);
        tables(table).put(id, o);
        return o;
    }

    private JsonObject get(String table, String id) { return id == null ? null : tables(table).get(id); }

    private JsonObject must(String table, String id) {
        JsonObject o = get(table, id);
        if (o == null) throw fail("02000404", "记录不存在");
        return o;
    }

    /** An entity that belongs to the caller (its "_userId" or "_buyerId"). */
    private JsonObject mine(Req r, String table, String id) {
        JsonObject o = must(table, id);
        if (!r.uid().equals(str(o, "_userId")) && !r.uid().equals(str(o, "_buyerId"))) throw fail("02000403", "无权操作");
        return o;
    }

    private void remove(Req r, String table, String id) {
        mine(r, table, id);
        tables(table).remove(id);
    }

    private List<JsonObject> all(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : tables(table).values()) {
            if (p.test(o)) out.add(o);
        }
        return out;
    }

    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> p) {
        for (JsonObject o : list) {
            if (o != null && p.test(o)) return o;
        }
        return null;
    }

    private String id(String prefix) { return prefix + (++seq); }

    private JsonObject ok(Object content) {
        JsonObject o = obj("resultCode", "100", "detailDescription", "success");
        o.add("resultContent", tree(content));
        return o;
    }

    /** A list reply; pages are 0-based, a size of 0 or less means all. */
    private JsonObject page(List<? extends JsonElement> items, int page, int size) {
        int from = size <= 0 ? 0 : Math.min(items.size(), page * size);
        int to = size <= 0 ? items.size() : Math.min(items.size(), from + size);
        JsonObject o = ok(new ArrayList<>(items.subList(from, to)));
        o.add("pageInfo", obj("totalRecords", items.size(), "totalPage", size <= 0 ? 1 : (items.size() + size - 1) / size));
        return o;
    }

    private JsonElement tree(Object o) { return o instanceof JsonElement ? (JsonElement) o : gson.toJsonTree(o); }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : new Gson().toJsonTree(v));
        }
        return o;
    }

    private static JsonArray arr(JsonElement... elements) {
        JsonArray a = new JsonArray();
        for (JsonElement e : elements) a.add(e);
        return a;
    }

    /** Copies the keys that the source has with a non-null value. */
    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k));
        }
        return to;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) o.add(k, from.get(k));
        }
        return o;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static List<JsonElement> list(JsonArray a) {
        List<JsonElement> out = new ArrayList<>();
        a.forEach(out::add);
        return out;
    }

    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        } else if (e != null && e.isJsonPrimitive()) {
            for (String s : e.getAsString().replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!s.isEmpty()) out.add(s);
            }
        }
        return out;
    }

    private static boolean contains(JsonArray a, String s) { return strings(a).contains(s); }

    /** The string at a dotted path ("billInfo.totalPrice", "_skus.0.id"), or null. */
    private static String str(JsonObject o, String path) {
        JsonElement e = o;
        for (String k : path.split("\\.")) {
            if (e == null || e.isJsonNull()) return null;
            e = e.isJsonArray() ? (e.getAsJsonArray().size() > Integer.parseInt(k) ? e.getAsJsonArray().get(Integer.parseInt(k)) : null)
                    : e.getAsJsonObject().get(k);
        }
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String path) {
        String s = str(o, path);
        return s == null || s.isEmpty() ? 0 : new BigDecimal(s).intValue();
    }

    private static BigDecimal money(JsonObject o, String path) {
        String s = o == null ? null : str(o, path);
        return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }

    private static BigDecimal sum(List<JsonObject> list, String path) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject o : list) total = total.add(money(o, path));
        return total;
    }

    private static String yuan(BigDecimal amount) { return amount.setScale(2, RoundingMode.HALF_UP).toPlainString(); }
    private static String day(long ms) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)); }
    private static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

    private static String resource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("missing class path resource " + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), UTF8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
