// Stand-in for the app's unavailable backend: the state and the API of the replacement server
// (BackendServer does the HTTP). Everything lives in memory, filled at start from /seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PRODUCTS_PAGE = 6, NOTICES_PAGE = 10, MESSAGES_PAGE = 10, CONVERSATIONS_PAGE = 10;

    /** A refusal: answered as {"status":false,"message":...}. */
    static class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refuse(String message) {
            super(message);
        }
    }

    /** One API request, already taken apart by BackendServer. */
    static class Call {
        String method, path, token, lang;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        User user;
        List<Integer> ids = new ArrayList<>();

        User need() {
            if (user == null) throw new Refuse("Please log in first");
            return user;
        }

        int id() {
            return ids.get(ids.size() - 1);
        }
    }

    static class User {
        int id, ads, pinnedAds, videoAds;
        String phone, name, email, image, fcmToken;
        double latitude, longitude;
        Set<Integer> favourites = new LinkedHashSet<>();
    }

    static class Media {
        String file, type; // type "1" image, "2" video
        byte[] bytes;
    }

    static class Product {
        int id, userId, categoryId, subcategoryId, caliber, view;
        String type, name, desc, priceStatuse, phone, createdAt;
        double price, money, gram, latitude, longitude;
        boolean bill, msg, repost, video, pinned;
        long order;
        List<Media> media = new ArrayList<>();
    }

    static class Conversation {
        int id, userA, userB, lastMessage;
    }

    static class Message {
        int id, conversationId, userId;
        String text, createdAt;
    }

    static class Notice {
        int productId, userId;
        String name, description, createdAt;
    }

    static class Payment {
        int userId, bouquetId;
        Boolean accepted;
        boolean used;
    }

    static class Pending {
        String phone;
        boolean register;
    }

    final String base;
    final JsonObject seed;
    final SecureRandom random = new SecureRandom();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Pending> codes = new HashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Payment> payments = new HashMap<>();
    final List<JsonObject> complaints = new ArrayList<>();
    int lastUser, lastProduct, lastConversation, lastMessage, lastFile;
    long clock;

    Store(String base, JsonObject seed) {
        this.base = base;
        this.seed = seed;
    }

    /** Answers one API call: an envelope, or null when no route matches (404). */
    JsonObject api(Call c) {
        String key = c.method + " " + c.path.replaceAll("/\\d{1,9}(?=/|$)", "/#");
        for (String part : c.path.split("/")) {
            if (part.matches("\\d{1,9}")) c.ids.add(Integer.valueOf(part));
        }
        if (c.token != null && tokens.containsKey(c.token)) c.user = users.get(tokens.get(c.token));
        try {
            switch (key) {
                case "POST /api/user/login-verification": return sendCode(c, false);
                case "POST /api/user/register-verification": return sendCode(c, true);
                case "POST /api/user/login": return login(c);
                case "POST /api/user/register": return register(c);
                case "POST /api/user/profile": return editProfile(c);
                case "GET /api/user/profile": return profile(c);
                case "GET /api/home": return home(c);
                case "GET /api/category": return categories(c);
                case "GET /api/subcategories": return subcategories(c);
                case "GET /api/products": return productList(c);
                case "GET /api/products/#": return details(c);
                case "POST /api/product": return saveProduct(c, null);
                case "PUT /api/products/#": return saveProduct(c, owned(c));
                case "DELETE /api/products/#": return deleteProduct(c);
                case "POST /api/user/Pinned": return pin(c);
                case "POST /api/user/repost": return repost(c);
                case "POST /api/user/favorites": return toggleFavourite(c);
                case "GET /api/user/favorites": return favourites(c);
                case "GET /api/user/notification": return notifications(c);
                case "GET /api/conversations": return conversationList(c);
                case "GET /api/conversations/#": return messagePage(c, conversationOf(c, c.id()), "/api/conversations/" + c.id());
                case "GET /api/messages/#": return messagePage(c, between(c.need().id, otherUser(c, c.id()).id), "/api/messages/" + c.id());
                case "POST /api/messages": return sendMessage(c);
                case "GET /api/user/bouquet": return packages(c);
                case "GET /api/user/bouquet/#": return paymentLink(c);
                case "POST /api/user/bouquet": return buyPackage(c);
                case "POST /api/complaints": return complaint(c);
                case "GET /api/settings": return ok("", settings(c));
                case "GET /api/contacts": return ok("", seed.getAsJsonObject("contacts"));
                case "GET /api/goldPrices": return ok("", seed.getAsJsonObject("gold_prices"));
                default: return null;
            }
        } catch (Refuse r) {
            return obj("status", false, "message", r.getMessage());
        }
    }

    // ---- sign-in, registration, profile -------------------------------------------------------

    JsonObject sendCode(Call c, boolean register) {
        String phone = phone(str(c.body, "phone"));
        User user = userByPhone(phone);
        if (register && user != null) throw new Refuse("This phone already has an account, please log in");
        if (!register && user == null) throw new Refuse("No account for this phone, please sign up");
        codes.values().removeIf(p -> p.phone.equals(phone) && p.register == register);
        int code;
        do {
            code = 1000 + random.nextInt(9000);
        } while (codes.containsKey(code));
        Pending pending = new Pending();
        pending.phone = phone;
        pending.register = register;
        codes.put(code, pending);
        System.out.println("[backend] SMS to " + phone + ": your code is " + code);
        return ok("The code was sent", obj("code", code));
    }

    JsonObject login(Call c) {
        Pending pending = null;
        try {
            pending = codes.get(Integer.valueOf(str(c.body, "code")));
        } catch (NumberFormatException ignored) {
        }
        if (pending == null || pending.register) throw new Refuse("Wrong code");
        codes.values().remove(pending);
        User user = userByPhone(pending.phone);
        if (user == null) throw new Refuse("No account for this phone, please sign up");
        if (!str(c.body, "fcm_token").isEmpty()) user.fcmToken = str(c.body, "fcm_token");
        return ok("Welcome " + user.name, obj("user", userJson(user, newToken(user))));
    }

    JsonObject register(Call c) {
        String phone = phone(str(c.body, "phone"));
        String name = str(c.body, "name"), email = str(c.body, "email");
        if (userByPhone(phone) != null) throw new Refuse("This phone already has an account, please log in");
        boolean issued = false;
        for (Pending p : codes.values()) issued |= p.phone.equals(phone) && p.register;
        if (!issued) throw new Refuse("Ask for a code for this phone first");
        checkNameAndEmail(name, email);
        codes.values().removeIf(p -> p.phone.equals(phone) && p.register);
        JsonObject allowance = seed.getAsJsonObject("new_user");
        User user = new User();
        user.id = ++lastUser;
        user.phone = phone;
        user.name = name;
        user.email = email;
        user.ads = allowance.get("ads").getAsInt();
        user.pinnedAds = allowance.get("pinned_ads").getAsInt();
        user.videoAds = allowance.get("video_ads").getAsInt();
        user.latitude = allowance.get("latitude").getAsDouble();
        user.longitude = allowance.get("longitude").getAsDouble();
        users.put(user.id, user);
        return ok("Your account was created", obj("user", userJson(user, newToken(user))));
    }

    JsonObject editProfile(Call c) {
        User user = c.need();
        String name = str(c.body, "name"), email = str(c.body, "email");
        checkNameAndEmail(name, email);
        user.name = name;
        user.email = email;
        return ok("Your profile was saved", obj("user", userJson(user, c.token)));
    }

    JsonObject profile(Call c) {
        User u = c.need();
        JsonObject user = obj("id", u.id, "name", u.name, "image", u.image, "phone", u.phone, "email", u.email,
                "product_number", String.valueOf(u.ads), "pinned_number", String.valueOf(u.pinnedAds),
                "video_number", String.valueOf(u.videoAds), "latitude", u.latitude, "longitude", u.longitude);
        JsonArray list = new JsonArray();
        for (Product p : sorted(products.values())) {
            if (p.userId == u.id) list.add(summary(p, u));
        }
        return ok("", obj("profile", obj("user", user, "product", list)));
    }

    void checkNameAndEmail(String name, String email) {
        if (name.isEmpty()) throw new Refuse("Enter your name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refuse("Enter a valid e-mail");
    }

    String phone(String phone) {
        phone = phone.replaceAll("[\\s-]", "");
        if (!phone.matches("\\+?\\d{6,15}")) throw new Refuse("Enter a valid phone number");
        return phone;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    String newToken(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, user.id);
        return token;
    }

    JsonObject userJson(User u, String token) {
        return obj("id", u.id, "name", u.name, "phone", u.phone, "email", u.email, "image", u.image,
                "api_token", token, "latitude", u.latitude, "longitude", u.longitude);
    }

    JsonObject userBrief(int id) {
        User u = users.get(id);
        return obj("id", id, "name", u == null ? "" : u.name, "image", u == null ? null : u.image);
    }

    // ---- catalogue --------------------------------------------------------------------------

    JsonObject home(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            JsonArray subs = new JsonArray();
            for (JsonElement s : cat.getAsJsonArray("subcategories")) subs.add(subcategoryJson(s.getAsJsonObject(), c));
            list.add(obj("id", cat.get("id"), "name", text(cat.get("name"), c), "type", cat.get("type"),
                    "banner", media(cat.get("banner").getAsString()), "subcategory", subs));
        }
        return ok("", obj("home", obj("category", list)));
    }

    JsonObject categories(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            list.add(obj("id", cat.get("id"), "name", text(cat.get("name"), c), "type", cat.get("type")));
        }
        return ok("", obj("category", obj("data", list, "next_page_url", null)));
    }

    JsonObject subcategories(Call c) {
        JsonArray list = new JsonArray();
        JsonObject cat = category((int) number(c.query.get("category_id")));
        if (cat != null) {
            for (JsonElement s : cat.getAsJsonArray("subcategories")) list.add(subcategoryJson(s.getAsJsonObject(), c));
        }
        return ok("", obj("subcategory", obj("data", list, "next_page_url", null)));
    }

    JsonObject subcategoryJson(JsonObject s, Call c) {
        return obj("id", s.get("id"), "name", text(s.get("name"), c), "image", media(s.get("image").getAsString()));
    }

    JsonObject category(int id) {
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject subcategory(JsonObject cat, int id) {
        for (JsonElement s : cat.getAsJsonArray("subcategories")) {
            if (s.getAsJsonObject().get("id").getAsInt() == id) return s.getAsJsonObject();
        }
        return null;
    }

    JsonObject settings(Call c) {
        JsonObject s = seed.getAsJsonObject("settings");
        return obj("about", text(s.get("about"), c), "terms", text(s.get("terms"), c), "image", media(s.get("image").getAsString()));
    }

    JsonObject complaint(Call c) {
        String name = str(c.body, "name"), email = str(c.body, "email"), status = str(c.body, "status"), msg = str(c.body, "msg");
        if (name.isEmpty()) throw new Refuse("Enter your name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refuse("Enter a valid e-mail");
        if (!status.equals("1") && !status.equals("2")) throw new Refuse("Choose complaint or suggestion");
        if (msg.isEmpty()) throw new Refuse("Write your message");
        complaints.add(obj("user_id", c.user == null ? null : c.user.id, "name", name, "email", email,
                "status", status, "msg", msg, "created_at", now()));
        return ok("Thank you, your message was received", null);
    }

    // ---- ads ----------------------------------------------------------------------------------

    JsonObject productList(Call c) {
        int sub = (int) number(c.query.get("sub_category_id"));
        String name = c.query.containsKey("name") ? c.query.get("name").trim().toLowerCase() : null;
        List<Product> found = new ArrayList<>();
        for (Product p : sorted(products.values())) {
            if ((sub == 0 || p.subcategoryId == sub) && (name == null || p.name.toLowerCase().contains(name))) found.add(p);
        }
        // A name search (the search screen reads one reply) answers every match at once; the lists page by six.
        int page = page(c), size = name == null ? PRODUCTS_PAGE : Math.max(1, found.size());
        JsonArray list = new JsonArray();
        for (Product p : pageOf(found, page, size)) list.add(summary(p, c.user));
        String next = null;
        if (found.size() > page * size) {
            next = base + "/api/products?page=" + (page + 1);
        }
        return ok("", obj("product", obj("current_page", page, "data", list, "next_page_url", next)));
    }

    JsonObject details(Call c) {
        Product p = products.get(c.id());
        if (p == null) throw new Refuse("This ad does not exist");
        p.view++;
        JsonObject cat = category(p.categoryId);
        JsonObject sub = cat == null ? null : subcategory(cat, p.subcategoryId);
        JsonArray images = new JsonArray();
        for (Media m : p.media) images.add(obj("image", media(m.file), "img_type", m.type));
        JsonArray similar = new JsonArray();
        for (Product o : sorted(products.values())) {
            if (o.subcategoryId == p.subcategoryId && o.id != p.id && similar.size() < 10) similar.add(summary(o, c.user));
        }
        JsonObject product = obj("id", p.id, "name", p.name, "img", cover(p), "image", cover(p), "images", images,
                "similar_goods", similar, "price", number(p.price), "price_statuse", p.priceStatuse, "type", p.type,
                "category", cat == null ? "" : text(cat.get("name"), c), "category_id", p.categoryId,
                "sub_category", sub == null ? "" : text(sub.get("name"), c),
                "subcategory_id", p.subcategoryId, "caliber", p.caliber, "gram", number(p.gram), "money", number(p.money),
                "has_bill", p.bill, "desc", p.desc, "view", p.view, "latitude", p.latitude, "longitude", p.longitude,
                "phone", p.phone, "user", userBrief(p.userId), "has_favorite", isFavourite(c.user, p),
                "is_pinned", p.pinned, "is_repost", p.repost, "allow_msg", p.msg, "has_video", p.video,
                "created_at", p.createdAt);
        return ok("", obj("product", product));
    }

    /** POST /api/product (old == null) and PUT /api/products/{id}: the same form fields. */
    JsonObject saveProduct(Call c, Product old) {
        User user = c.need();
        JsonObject b = c.body;
        Product p = new Product();
        JsonObject cat = category((int) number(str(b, "category_id")));
        if (cat == null) throw new Refuse("Choose the main section");
        p.categoryId = cat.get("id").getAsInt();
        p.subcategoryId = (int) number(str(b, "sub_category_id"));
        if (subcategory(cat, p.subcategoryId) == null) throw new Refuse("Choose the subsection");
        p.type = cat.get("type").getAsString();
        p.name = str(b, "name");
        p.desc = str(b, "desc");
        if (p.name.isEmpty()) throw new Refuse("Enter the ad's name");
        p.bill = bool(b, "bill");
        p.priceStatuse = str(b, "price_statuse").equals("2") && p.type.equals("1") ? "2" : "1";
        if (p.priceStatuse.equals("2")) {
            p.money = number(str(b, "money"));
        } else {
            p.price = number(str(b, "price"));
        }
        if (p.type.equals("1")) {
            p.gram = number(str(b, "gram"));
            p.caliber = (int) number(str(b, "caliber"));
            if (p.caliber != 18 && p.caliber != 21 && p.caliber != 22 && p.caliber != 24) throw new Refuse("Choose the caliber");
        }
        p.latitude = number(str(b, "latitude"));
        p.longitude = number(str(b, "longitude"));
        p.phone = str(b, "phone").isEmpty() ? user.phone : str(b, "phone");
        p.msg = bool(b, "msg");
        p.repost = bool(b, "repost");
        p.pinned = bool(b, "pinned");
        if (b.has("media") && b.get("media").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("media")) {
                if (e.isJsonObject()) p.media.add(decode(e.getAsJsonObject()));
            }
        }
        p.media.sort(Comparator.comparing(m -> m.type)); // images before videos
        if (old != null && p.media.isEmpty()) p.media = old.media;
        boolean hasVideoFile = false;
        for (Media m : p.media) hasVideoFile |= m.type.equals("2");
        p.video = bool(b, "video") || hasVideoFile;

        boolean newVideo = p.video && (old == null || !old.video), newPin = p.pinned && (old == null || !old.pinned);
        if (old == null && user.ads < 1) throw new Refuse("You have no ads left, buy a package");
        if (newVideo && user.videoAds < 1) throw new Refuse("You have no video ads left, buy a package");
        if (newPin && user.pinnedAds < 1) throw new Refuse("You have no pinned ads left, buy a package");
        if (old == null) user.ads--;
        if (newVideo) user.videoAds--;
        if (newPin) user.pinnedAds--;

        for (Media m : p.media) {
            if (m.file == null) {
                m.file = "upload" + (++lastFile) + (m.type.equals("2") ? ".mp4" : m.bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
                uploads.put(m.file, m.bytes);
            }
        }
        if (old == null) {
            p.id = ++lastProduct;
            p.userId = user.id;
            p.createdAt = now();
            p.order = ++clock;
        } else {
            p.id = old.id;
            p.userId = old.userId;
            p.createdAt = old.createdAt;
            p.order = old.order;
            p.view = old.view;
            dropFiles(old, p);
        }
        products.put(p.id, p);
        return ok(old == null ? "Your ad was added" : "Your ad was saved", obj("product", obj("id", p.id)));
    }

    Media decode(JsonObject o) {
        Media m = new Media();
        m.type = str(o, "img_type").equals("2") ? "2" : "1";
        String base64 = str(o, "base");
        base64 = base64.substring(base64.indexOf("base64,") < 0 ? 0 : base64.indexOf("base64,") + 7);
        try {
            m.bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refuse("A photo or video could not be read");
        }
        byte[] x = m.bytes;
        boolean png = x.length > 8 && x[0] == (byte) 0x89 && x[1] == 'P' && x[2] == 'N' && x[3] == 'G';
        boolean jpeg = x.length > 3 && x[0] == (byte) 0xFF && x[1] == (byte) 0xD8 && x[2] == (byte) 0xFF;
        if (m.type.equals("1") ? !png && !jpeg : x.length == 0) throw new Refuse("A photo or video could not be read");
        return m;
    }

    void dropFiles(Product old, Product now) {
        for (Media m : old.media) {
            if (now == null || !now.media.contains(m)) uploads.remove(m.file);
        }
    }

    Product owned(Call c) {
        Product p = products.get(c.id());
        if (p == null) throw new Refuse("This ad does not exist");
        if (p.userId != c.need().id) throw new Refuse("This ad is not yours");
        return p;
    }

    Product ownedFromBody(Call c) {
        c.ids.add((int) number(str(c.body, "product")));
        return owned(c);
    }

    JsonObject deleteProduct(Call c) {
        Product p = owned(c);
        products.remove(p.id);
        dropFiles(p, null);
        for (User u : users.values()) u.favourites.remove(p.id);
        return ok("Your ad was deleted", null);
    }

    JsonObject pin(Call c) {
        Product p = ownedFromBody(c);
        if (p.pinned) throw new Refuse("This ad is already pinned");
        if (c.user.pinnedAds < 1) throw new Refuse("You have no pinned ads left, buy a package");
        c.user.pinnedAds--;
        p.pinned = true;
        return ok("Your ad is pinned", null);
    }

    JsonObject repost(Call c) {
        Product p = ownedFromBody(c);
        if (c.user.ads < 1) throw new Refuse("You have no ads left, buy a package");
        c.user.ads--;
        p.order = ++clock;
        return ok("Your ad was reposted", null);
    }

    JsonObject summary(Product p, User viewer) {
        return obj("id", p.id, "name", p.name, "price", number(p.price), "image", cover(p), "img", cover(p),
                "has_favorite", isFavourite(viewer, p), "is_pinned", p.pinned);
    }

    String cover(Product p) {
        for (Media m : p.media) {
            if (m.type.equals("1")) return media(m.file);
        }
        return null;
    }

    /** Pinned ads first, then the newest (a repost makes an ad newest). */
    List<Product> sorted(Iterable<Product> all) {
        List<Product> list = new ArrayList<>();
        for (Product p : all) list.add(p);
        list.sort((a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Long.compare(b.order, a.order));
        return list;
    }

    // ---- favourites and notifications -------------------------------------------------------

    boolean isFavourite(User viewer, Product p) {
        return viewer != null && viewer.favourites.contains(p.id);
    }

    JsonObject toggleFavourite(Call c) {
        User user = c.need();
        Product p = products.get((int) number(str(c.body, "product")));
        if (p == null) throw new Refuse("This ad does not exist");
        if (user.favourites.remove(p.id)) return ok("Removed from favourites", null);
        user.favourites.add(p.id);
        if (p.userId != user.id) {
            Notice n = new Notice();
            n.productId = p.id;
            n.userId = p.userId;
            n.name = "New favourite";
            n.description = user.name + " added your ad \"" + p.name + "\" to favourites";
            n.createdAt = now();
            notices.add(n);
        }
        return ok("Added to favourites", null);
    }

    JsonObject favourites(Call c) {
        User user = c.need();
        List<Integer> ids = new ArrayList<>(user.favourites);
        JsonArray list = new JsonArray();
        for (int i = ids.size() - 1; i >= 0; i--) list.add(summary(products.get(ids.get(i)), user));
        return ok("", obj("products", list));
    }

    JsonObject notifications(Call c) {
        User user = c.need();
        List<Notice> mine = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).userId == user.id) mine.add(notices.get(i));
        }
        int page = page(c);
        JsonArray list = new JsonArray();
        for (Notice n : pageOf(mine, page, NOTICES_PAGE)) {
            list.add(obj("id", n.productId, "name", n.name, "description", n.description, "created_at", n.createdAt));
        }
        String next = mine.size() > page * NOTICES_PAGE ? base + "/api/user/notification?page=" + (page + 1) : null;
        return ok("", obj("current", obj("current_page", page, "data", list, "next_page_url", next)));
    }

    // ---- messages -----------------------------------------------------------------------------

    JsonObject conversationList(Call c) {
        User user = c.need();
        List<Conversation> mine = new ArrayList<>();
        for (Conversation v : conversations.values()) {
            if (v.userA == user.id || v.userB == user.id) mine.add(v);
        }
        mine.sort((a, b) -> b.lastMessage - a.lastMessage);
        int page = page(c);
        JsonArray list = new JsonArray();
        for (Conversation v : pageOf(mine, page, CONVERSATIONS_PAGE)) {
            Message last = messages.get(v.lastMessage - 1);
            list.add(obj("id", v.id, "user", userBrief(v.userA == user.id ? v.userB : v.userA),
                    "message", obj("message", last.text, "created_at", last.createdAt)));
        }
        String next = mine.size() > page * CONVERSATIONS_PAGE ? base + "/api/conversations?page=" + (page + 1) : null;
        return ok("", obj("conversations", obj("current_page", page, "data", list, "next_page_url", next)));
    }

    Conversation conversationOf(Call c, int id) {
        Conversation v = conversations.get(id);
        if (v == null || (v.userA != c.need().id && v.userB != c.user.id)) throw new Refuse("This conversation does not exist");
        return v;
    }

    User otherUser(Call c, int id) {
        User other = users.get(id);
        if (other == null || other.id == c.need().id) throw new Refuse("This user does not exist");
        return other;
    }

    Conversation between(int a, int b) {
        for (Conversation v : conversations.values()) {
            if ((v.userA == a && v.userB == b) || (v.userA == b && v.userB == a)) return v;
        }
        return null;
    }

    /** The conversation's messages, newest first; an empty page when there is no conversation yet. */
    JsonObject messagePage(Call c, Conversation v, String path) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && v != null; i--) {
            if (messages.get(i).conversationId == v.id) list.add(messages.get(i));
        }
        int page = page(c);
        JsonArray data = new JsonArray();
        for (Message m : pageOf(list, page, MESSAGES_PAGE)) {
            JsonObject o = messageJson(m);
            o.add("user", userBrief(m.userId)); // the sender
            data.add(o);
        }
        String next = list.size() > page * MESSAGES_PAGE ? base + path + "?page=" + (page + 1) : null;
        return ok("", obj("messages", obj("current_page", page, "data", data, "next_page_url", next)));
    }

    JsonObject sendMessage(Call c) {
        User user = c.need();
        String text = str(c.body, "message");
        if (text.isEmpty()) throw new Refuse("Write a message");
        int conversationId = (int) number(str(c.body, "conversation_id"));
        Conversation v;
        if (conversationId != 0) {
            v = conversationOf(c, conversationId);
        } else {
            User other = otherUser(c, (int) number(str(c.body, "user_id")));
            v = between(user.id, other.id);
            if (v == null) {
                v = new Conversation();
                v.id = ++lastConversation;
                v.userA = user.id;
                v.userB = other.id;
                conversations.put(v.id, v);
            }
        }
        Message m = new Message();
        m.id = ++lastMessage; // message ids are positions in the list: messages are never removed
        m.conversationId = v.id;
        m.userId = user.id;
        m.text = text;
        m.createdAt = now();
        messages.add(m);
        v.lastMessage = m.id;
        return ok("Sent", messageJson(m));
    }

    JsonObject messageJson(Message m) {
        return obj("id", m.id, "conversation_id", m.conversationId, "user_id", m.userId, "message", m.text, "created_at", m.createdAt);
    }

    // ---- packages and payments ---------------------------------------------------------------

    JsonObject packageJson(JsonObject b, Call c) {
        return obj("id", b.get("id"), "name", text(b.get("name"), c), "desc", text(b.get("desc"), c), "normal", b.get("normal"),
                "pinned", b.get("pinned"), "video", b.get("video"), "price", b.get("price"));
    }

    JsonObject bouquet(int id) {
        for (JsonElement e : seed.getAsJsonArray("packages")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new Refuse("This package does not exist");
    }

    JsonObject packages(Call c) {
        c.need();
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("packages")) list.add(packageJson(e.getAsJsonObject(), c));
        return ok("", list);
    }

    JsonObject paymentLink(Call c) {
        Payment pay = new Payment();
        pay.userId = c.need().id;
        pay.bouquetId = bouquet(c.id()).get("id").getAsInt();
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        String ref = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        payments.put(ref, pay);
        return ok("", obj("link", base + "/payment?ref=" + ref));
    }

    JsonObject buyPackage(Call c) {
        User user = c.need();
        JsonObject b = bouquet((int) number(str(c.body, "bouquet")));
        int id = b.get("id").getAsInt();
        for (Payment pay : payments.values()) {
            if (pay.userId == user.id && pay.bouquetId == id && Boolean.TRUE.equals(pay.accepted) && !pay.used) {
                pay.used = true;
                user.ads += b.get("normal").getAsInt();
                user.pinnedAds += b.get("pinned").getAsInt();
                user.videoAds += b.get("video").getAsInt();
                return ok("The package was added to your account", null);
            }
        }
        throw new Refuse("The payment for this package was not completed");
    }

    // ---- helpers --------------------------------------------------------------------------------

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = obj("status", true, "message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** A whole number as an integer (1500, not 1500.0), a fraction as it is. */
    static Number number(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Number) (long) d : (Number) d;
    }

    static double number(String s) {
        try {
            double d = Double.parseDouble(s == null ? "" : s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    static boolean bool(JsonObject o, String key) {
        return str(o, key).equals("true") || str(o, key).equals("1");
    }

    /** Seed texts are a plain string or {"en": ..., "ar": ...}; the app's lang header picks one. */
    static String text(JsonElement e, Call c) {
        if (!e.isJsonObject()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        return o.has(c.lang) ? o.get(c.lang).getAsString() : o.get("en").getAsString();
    }

    String media(String file) {
        return base + "/media/" + file;
    }

    static int page(Call c) {
        return Math.max(1, (int) number(c.query.get("page")));
    }

    static <T> List<T> pageOf(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
