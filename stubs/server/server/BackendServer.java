package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Http.Fail;
import static server.Http.Req;
import static server.Http.Resp;
import static server.Http.obj;

/**
 * Stands in for the app's REST backend, which cannot be had here. It serves the endpoints the app
 * calls (the paths in utils/ServerAPIAsyncTask and the pages it opens) from in-memory state, on
 * http://localhost:8731/ (R.string.local).
 * All state is public and static so tests in the same JVM can read it; hold the BackendServer.class
 * monitor while reading it (every request is handled under that lock). reset() re-seeds it.
 */
public class BackendServer {

    public static final int PORT = 8731;
    public static final String BASE = "http://localhost:" + PORT + "/";
    public static final String NO_PROFILE_IMAGE = BASE + "images/no-profile-image.png";

    // ---- model ----

    public static class Entity {
        public int id;
    }

    public static class City extends Entity {
        public String name, department;
    }

    public static class Interest extends Entity {
        public String name;
    }

    public static class User extends Entity {
        public String name, email, password, token, fbId, image, profession, mainActivity;
        public String phone, address, birthdate, gender;
        public City city;
        public List<Integer> interestIds = new ArrayList<Integer>();
        public boolean confirmed;
        public int likes, dislikes;
    }

    /** Something users vote on: likes = base + the +1 votes, one vote per user id. */
    public static class Votable extends Entity {
        public int userId, baseLikes, baseDislikes;
        public String text, image;
        public long created;
        public Map<Integer, Integer> votes = new LinkedHashMap<Integer, Integer>();

        public int likes() {
            return baseLikes + Collections.frequency(votes.values(), 1);
        }

        public int dislikes() {
            return baseDislikes + Collections.frequency(votes.values(), -1);
        }
    }

    public static class Question extends Votable {
        public List<Answer> answers = new ArrayList<Answer>();
    }

    public static class Answer extends Votable {
        public int questionId;
    }

    public static class Category extends Entity {
        public String name;
    }

    public static class Post extends Entity {
        public int categoryId, views;
        public String title, abstractText, content, slug, location, image;
        public long created;
    }

    public static class Variation {
        public long date, value;
    }

    public static class Commodity extends Entity {
        public String name;
        public List<Variation> variations = new ArrayList<Variation>();
    }

    public static class Notification extends Entity {
        public int userId;
        public String text, image, objectType, objectId;
        public long created;
        public boolean read;
    }

    public static class Message extends Entity {
        public int fromId, toId;
        public String text;
        public long created;
    }

    public static class Upload {
        public String name, contentType;
        public byte[] data;
    }

    // ---- state ----

    public static final List<User> users = new ArrayList<User>();
    public static final List<City> cities = new ArrayList<City>();
    public static final List<Interest> interests = new ArrayList<Interest>();
    public static final List<Question> questions = new ArrayList<Question>();
    public static final List<Category> categories = new ArrayList<Category>();
    public static final List<Post> posts = new ArrayList<Post>();
    public static final List<Commodity> commodities = new ArrayList<Commodity>();
    public static final List<Notification> notifications = new ArrayList<Notification>();
    public static final List<Message> messages = new ArrayList<Message>();
    /** Every param of each feedbacks.json call, plus "user_id". */
    public static final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    /** Uploaded files by name, served at BASE + "uploads/" + name. */
    public static final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    /** The ad served by ads.json; null means "no ad" ({}). */
    public static Map<String, Object> ad;

    private static HttpServer server;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static synchronized void start() throws IOException {
        if (server != null) return;
        System.setProperty("java.awt.headless", "true");
        if (users.isEmpty()) reset();
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
        } catch (BindException e) {
            return; // already running (another JVM or an earlier start)
        }
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Resp resp;
                try {
                    Req r = Http.parse(ex);
                    synchronized (BackendServer.class) {
                        resp = route(r);
                    }
                } catch (Fail f) {
                    resp = Http.error(f.status, f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = Http.error(500, "Ha ocurrido un error en el servidor");
                }
                Http.write(ex, resp);
            }
        });
        s.setExecutor(Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread t = new Thread(task, "backend-server");
                t.setDaemon(true);
                return t;
            }
        }));
        // Started from a daemon thread so the dispatcher thread is a daemon too and a test JVM can exit.
        final HttpServer started = s;
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                started.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend listening on " + BASE);
        new CountDownLatch(1).await();
    }

    public static synchronized void reset() {
        users.clear();
        cities.clear();
        interests.clear();
        questions.clear();
        categories.clear();
        posts.clear();
        commodities.clear();
        notifications.clear();
        messages.clear();
        feedbacks.clear();
        uploads.clear();
        ad = null;
        Seed.seed(System.currentTimeMillis());
    }

    static String newToken() {
        String chars = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    // ---- routing ----

    private static Matcher m; // only used under the class lock

    private static boolean is(String regex, String path) {
        m = Pattern.compile(regex).matcher(path);
        return m.matches();
    }

    static Resp route(Req r) {
        String p = r.path;
        boolean get = r.method.equals("GET");
        if (p.equals("account/v1/sessions/login.json")) return login(r);
        if (p.equals("account/v1/sessions/register.json")) return register(r);
        if (p.equals("account/v1/sessions/facebook_login.json")) return facebookLogin(r);
        if (is("account/v1/users/([^/]+)\\.json", p)) return get ? showUser(r, m.group(1)) : updateUser(r, m.group(1));
        if (is("account/v1/users/([^/]+)/upload_image\\.json", p)) return uploadImage(r, m.group(1));
        if (is("account/v1/users/([^/]+)/confirm_email\\.json", p)) return confirmEmail(r, m.group(1));
        if (p.equals("account/v1/cities.json")) return searchCities(r);
        if (p.equals("account/v1/interests.json")) return listInterests();
        if (p.equals("account/v1/feedbacks.json")) return feedback(r);
        if (p.equals("account/v1/contacts.json")) return get ? contacts(r) : sendMessage(r);
        if (is("account/v1/contacts/([^/]+)\\.json", p)) return conversation(r, m.group(1));
        if (p.equals("account/v1/notifications.json")) return listNotifications(r);
        if (p.equals("account/v1/notifications/read_all.json")) return readAll(r);
        if (p.equals("account/v1/notifications/unread_by_user.json")) return unread(r);
        if (is("account/v1/notifications/([^/]+)/read\\.json", p)) return readNotification(r, m.group(1));
        if (p.equals("consults/v1/questions.json")) return get ? listQuestions(r) : ask(r);
        if (is("consults/v1/questions/([^/]+)\\.json", p)) return Http.json(questionJson(question(m.group(1)), current(r)));
        if (is("consults/v1/questions/([^/]+)/answers\\.json", p)) return answer(r, m.group(1));
        if (is("consults/v1/questions/([^/]+)/voted\\.json", p)) return vote(r, question(m.group(1)));
        if (is("consults/v1/questions/([^/]+)/answers/([^/]+)/voted\\.json", p)) return vote(r, answerOf(question(m.group(1)), m.group(2)));
        if (p.equals("consults/v1/weather")) return Pages.weather(r, current(r));
        if (p.equals("blog/v1/posts.json")) return listPosts(r);
        if (p.equals("blog/v1/categories.json")) return listCategories();
        if (is("blog/v1/posts/([^/]+)", p)) return Pages.post(find(posts, m.group(1)));
        if (p.equals("market/v1/commodities.json")) return listCommodities();
        if (is("market/v1/commodities/([^/]+)\\.json", p)) return showCommodity(r, m.group(1));
        if (p.equals("ads.json")) return Http.json(ad == null ? obj() : ad);
        if (p.equals("account/users/password/new")) return Pages.forgotPassword();
        if (p.equals("account/users/password")) return Pages.passwordSent(r);
        if (p.equals("terminos-y-condiciones")) return Pages.terms();
        if (is("images/([^/]+)\\.png", p)) return new Resp(200, "image/png", Http.png(m.group(1)));
        if (is("uploads/([^/]+)", p) && uploads.containsKey(m.group(1))) {
            Upload u = uploads.get(m.group(1));
            return new Resp(200, u.contentType, u.data);
        }
        throw new Fail(404, "No encontrado");
    }

    // ---- lookups and auth ----

    static <T extends Entity> T find(List<T> list, String id) {
        for (T t : list) {
            if (String.valueOf(t.id).equals(id)) return t;
        }
        return null;
    }

    static User user(int id) {
        return find(users, String.valueOf(id));
    }

    static User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    static int nextId(List<? extends Entity> list) {
        int max = 0;
        for (Entity e : list) max = Math.max(max, e.id);
        return max + 1;
    }

    /** The signed-in user, or null (anonymous) when user_email/user_token are blank or wrong. */
    static User current(Req r) {
        String email = r.val("user_email"), token = r.val("user_token");
        if (email == null || token == null) return null;
        User u = userByEmail(email);
        if (u == null || u.token == null) return null;
        return MessageDigest.isEqual(u.token.getBytes(Http.UTF8), token.getBytes(Http.UTF8)) ? u : null;
    }

    static User session(Req r) {
        User u = current(r);
        if (u == null) throw new Fail(401, "Debes iniciar sesión");
        return u;
    }

    static Question question(String id) {
        Question q = find(questions, id);
        if (q == null) throw new Fail(404, "Pregunta no encontrada");
        return q;
    }

    static Answer answerOf(Question q, String id) {
        Answer a = find(q.answers, id);
        if (a == null) throw new Fail(404, "Respuesta no encontrada");
        return a;
    }

    /** Resolves {id} for the user endpoints that only the signed-in user may use on themself. */
    static User self(Req r, String id) {
        User me = session(r);
        if (find(users, id) == null) throw new Fail(404, "Usuario no encontrado");
        if (!String.valueOf(me.id).equals(id)) throw new Fail(403, "No tienes permiso para modificar este usuario");
        return me;
    }

    static Upload store(Http.Part part) {
        Upload u = new Upload();
        String fname = part.filename == null || part.filename.trim().isEmpty() ? "archivo" : part.filename;
        fname = fname.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        u.name = (uploads.size() + 1) + "-" + fname;
        u.data = part.data;
        u.contentType = part.contentType != null && !part.contentType.startsWith("application/octet-stream")
                ? part.contentType : Http.contentTypeOf(fname, part.data);
        uploads.put(u.name, u);
        return u;
    }

    // ---- JSON views ----

    static Map<String, Object> cityJson(City c) {
        return c == null ? null : obj("id", c.id, "name", c.name, "logo", obj("url", "none"));
    }

    static Map<String, Object> userPublic(User u) {
        return obj("id", u.id, "name", u.name, "image", u.image != null ? u.image : NO_PROFILE_IMAGE,
                "profession", u.profession, "main_activity", u.mainActivity,
                "location", u.city == null ? null : u.city.name + ", " + u.city.department,
                "likes", String.valueOf(u.likes), "dislikes", String.valueOf(u.dislikes), "city", cityJson(u.city));
    }

    /** The user's own view; the token only in session replies. */
    static Map<String, Object> userFull(User u, boolean withToken) {
        Map<String, Object> j = userPublic(u);
        j.put("email", u.email);
        if (withToken) j.put("authentication_token", u.token);
        j.put("confirmed", u.confirmed);
        j.put("percent", String.valueOf(percent(u)));
        j.putAll(obj("phone", u.phone, "address", u.address, "birthdate", u.birthdate, "gender", u.gender));
        List<Object> list = new ArrayList<Object>();
        for (Integer id : u.interestIds) {
            Interest i = find(interests, String.valueOf(id));
            if (i != null) list.add(obj("id", i.id, "name", i.name));
        }
        j.put("interests", list);
        return j;
    }

    public static int percent(User u) {
        Object[] fields = {u.name, u.image, u.city, u.birthdate, u.phone, u.address, u.mainActivity, u.gender,
                u.interestIds.isEmpty() ? null : u.interestIds};
        int filled = 0;
        for (Object f : fields) {
            if (f != null && !(f instanceof String && ((String) f).trim().isEmpty())) filled++;
        }
        return filled * 100 / fields.length;
    }

    static Map<String, Object> votableJson(Votable v, User viewer) {
        Integer mine = viewer == null ? null : v.votes.get(viewer.id);
        User author = user(v.userId);
        return obj("id", v.id, "text", v.text, "date", ago(v.created), "image", v.image != null ? v.image : "none",
                "liked", mine != null && mine == 1, "disliked", mine != null && mine == -1,
                "likes", v.likes(), "dislikes", v.dislikes(), "user", author == null ? null : userPublic(author));
    }

    static Map<String, Object> questionJson(Question q, User viewer) {
        Map<String, Object> j = votableJson(q, viewer);
        List<Object> list = new ArrayList<Object>();
        for (Answer a : q.answers) list.add(votableJson(a, viewer));
        j.put("answers", list);
        return j;
    }

    static Map<String, Object> messageJson(Message msg) {
        return obj("id", msg.id, "message", msg.text, "created_at", iso(msg.created),
                "user", userPublic(user(msg.toId)), "interested", userPublic(user(msg.fromId)));
    }

    static Map<String, Object> postJson(Post p) {
        Category c = find(categories, String.valueOf(p.categoryId));
        return obj("id", p.id, "title", p.title, "abstract", p.abstractText, "content", p.content, "slug", p.slug,
                "date", dayLabel(p.created), "image", p.image, "category_name", c == null ? null : c.name,
                "location", p.location, "views", p.views);
    }

    static Map<String, Object> commodityJson(Commodity c) {
        List<Variation> v = c.variations;
        long last = v.get(v.size() - 1).value, prev = v.size() > 1 ? v.get(v.size() - 2).value : last;
        return obj("id", c.id, "name", c.name, "last_value", money(last), "last_status", last > prev ? "1" : "0");
    }

    // ---- formatting ----

    static String ago(long time) {
        long min = Math.max(0, (System.currentTimeMillis() - time) / Seed.MIN);
        if (min < 1) return "justo ahora";
        if (min < 60) return "hace " + plural(min, "minuto", "minutos");
        long h = min / 60;
        if (h < 24) return "hace " + plural(h, "hora", "horas");
        long d = h / 24;
        if (d == 1) return "ayer";
        if (d < 7) return "hace " + d + " días";
        if (d < 30) return "hace " + plural(d / 7, "semana", "semanas");
        return d < 365 ? "hace " + plural(d / 30, "mes", "meses") : "hace " + plural(d / 365, "año", "años");
    }

    private static String plural(long n, String one, String many) {
        return n + " " + (n == 1 ? one : many);
    }

    static String iso(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).format(new Date(time));
    }

    static String dayLabel(long time) {
        String[] months = {"ene", "feb", "mar", "abr", "may", "jun", "jul", "ago", "sep", "oct", "nov", "dic"};
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH) + " " + months[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
    }

    /** 1850000 → "$ 1.850.000". */
    static String money(long value) {
        String digits = String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) sb.append('.');
            sb.append(digits.charAt(i));
        }
        return "$ " + sb;
    }

    static String coord(double d) {
        return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static int intParam(Req r, String name, int dflt) {
        try {
            int v = Integer.parseInt(r.val(name));
            return v < 1 ? dflt : v;
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Page n of per items each: page 2 with per 25 holds items 26 to 50. */
    static <T> List<T> page(List<T> all, Req r, int dfltPer) {
        int page = intParam(r, "page", 1), size = intParam(r, "per", dfltPer);
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---- sessions ----

    static Resp session(User u) {
        return Http.json(obj("user", userFull(u, true)));
    }

    static Resp login(Req r) {
        User u = userByEmail(r.val("email"));
        String password = r.p("password");
        if (u == null || u.password == null || password == null || !u.password.equals(password)) {
            throw new Fail(401, "Email o contraseña incorrectos");
        }
        return session(u);
    }

    static Resp register(Req r) {
        String name = r.val("name"), email = r.val("email"), password = r.p("password");
        if (name == null || email == null || password == null || password.isEmpty()) {
            throw new Fail(422, "Nombre, correo y contraseña son obligatorios");
        }
        if (userByEmail(email) != null) throw new Fail(422, "El correo ya está registrado");
        User u = newUser(name, email);
        u.password = password;
        return session(u);
    }

    static User newUser(String name, String email) {
        User u = new User();
        u.id = nextId(users);
        u.name = name;
        u.email = email;
        u.token = newToken();
        users.add(u);
        return u;
    }

    static Resp facebookLogin(Req r) {
        String email = r.val("email"), fbId = r.val("fb_id");
        if (email == null && fbId == null) throw new Fail(422, "No pudimos iniciar sesión con Facebook");
        User u = null;
        for (User x : users) {
            if (fbId != null && fbId.equals(x.fbId)) u = x;
        }
        if (u == null) u = userByEmail(email);
        if (u == null) {
            if (email == null) throw new Fail(422, "Tu cuenta de Facebook no tiene correo");
            u = newUser(r.val("name") != null ? r.val("name") : email, email);
            u.image = r.val("fb_image");
        }
        if (fbId != null) u.fbId = fbId;
        return session(u);
    }

    // ---- users ----

    static Resp showUser(Req r, String id) {
        User me = session(r);
        User u = find(users, id);
        if (u == null) throw new Fail(404, "Usuario no encontrado");
        return Http.json(u == me ? userFull(u, false) : userPublic(u));
    }

    static Resp updateUser(Req r, String id) {
        User u = self(r, id);
        if (r.p("user[name]") != null) {
            if (r.val("user[name]") == null) throw new Fail(422, "El nombre no puede estar vacío");
            u.name = r.val("user[name]");
        }
        if (r.p("user[main_activity]") != null) u.mainActivity = r.val("user[main_activity]");
        if (r.p("user[birthdate]") != null) u.birthdate = r.val("user[birthdate]");
        if (r.p("user[phone]") != null) u.phone = r.val("user[phone]");
        if (r.p("user[address]") != null) u.address = r.val("user[address]");
        if (r.val("user[gender]") != null) u.gender = r.val("user[gender]");
        if (r.p("user[city_id]") != null) u.city = find(cities, r.val("user[city_id]")); // "0" (Otro) → no city
        if (r.val("interests_ids") != null) {
            u.interestIds.clear();
            for (String s : r.val("interests_ids").split(",")) {
                Interest i = find(interests, s.trim());
                if (i != null && !u.interestIds.contains(i.id)) u.interestIds.add(i.id);
            }
        }
        return Http.json(obj("message", "Datos actualizados", "user", userFull(u, false)));
    }

    static Resp uploadImage(Req r, String id) {
        User u = self(r, id);
        Http.Part part = r.files.get("user[image]");
        if (part == null) throw new Fail(422, "Selecciona una foto");
        u.image = BASE + "uploads/" + store(part).name;
        return Http.json(obj("message", "Foto actualizada", "image", u.image));
    }

    static Resp confirmEmail(Req r, String id) {
        User u = self(r, id);
        u.confirmed = true;
        return Http.json(obj("message", "Te enviamos un correo a " + u.email + " para confirmar tu cuenta."));
    }

    static Resp searchCities(Req r) {
        String term = r.val("term") == null ? "" : r.val("term").toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<Object>();
        for (City c : cities) {
            if (c.name.toLowerCase(Locale.ROOT).startsWith(term)) out.add(cityJson(c));
        }
        return Http.json(out);
    }

    static Resp listInterests() {
        List<Object> out = new ArrayList<Object>();
        for (Interest i : interests) out.add(obj("id", i.id, "name", i.name));
        return Http.json(out);
    }

    static Resp feedback(Req r) {
        User u = session(r);
        if (r.val("feedback[details]") == null) throw new Fail(422, "Escribe tu mensaje");
        Map<String, String> f = new LinkedHashMap<String, String>(r.params);
        f.put("user_id", String.valueOf(u.id));
        feedbacks.add(f);
        return Http.json(obj("message", r.val("question_id") != null ? "Gracias por tu reporte"
                : "Gracias por escribirnos. Te responderemos pronto."));
    }

    // ---- contacts (chat) ----

    static Resp contacts(Req r) {
        User me = session(r);
        List<Message> sorted = new ArrayList<Message>(messages);
        Collections.sort(sorted, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return Long.compare(b.created, a.created);
            }
        });
        List<Integer> seen = new ArrayList<Integer>();
        List<Object> out = new ArrayList<Object>();
        for (Message msg : sorted) {
            int other = msg.fromId == me.id ? msg.toId : msg.toId == me.id ? msg.fromId : -1;
            if (other < 0 || seen.contains(other) || user(other) == null) continue;
            seen.add(other);
            out.add(userPublic(user(other)));
        }
        return Http.json(out);
    }

    static Resp conversation(Req r, String id) {
        User me = session(r);
        User other = find(users, id);
        if (other == null) throw new Fail(404, "Usuario no encontrado");
        List<Object> out = new ArrayList<Object>();
        for (Message msg : messages) { // kept in creation order
            if ((msg.fromId == me.id && msg.toId == other.id) || (msg.fromId == other.id && msg.toId == me.id)) {
                out.add(messageJson(msg));
            }
        }
        return Http.json(out);
    }

    static Resp sendMessage(Req r) {
        User me = session(r);
        User to = find(users, r.val("user_id"));
        if (to == null || to == me) throw new Fail(422, "Destinatario no válido");
        String text = r.val("user_contact[message]");
        if (text == null) throw new Fail(422, "El mensaje no puede estar vacío");
        Message msg = new Message();
        msg.id = nextId(messages);
        msg.fromId = me.id;
        msg.toId = to.id;
        msg.text = text;
        msg.created = System.currentTimeMillis();
        messages.add(msg);
        return Http.json(messageJson(msg));
    }

    // ---- notifications ----

    static Resp listNotifications(Req r) {
        User me = session(r);
        List<Notification> mine = new ArrayList<Notification>();
        for (Notification n : notifications) {
            if (n.userId == me.id) mine.add(n);
        }
        Collections.sort(mine, new Comparator<Notification>() {
            @Override
            public int compare(Notification a, Notification b) {
                return Long.compare(b.created, a.created);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Notification n : mine) {
            out.add(obj("id", String.valueOf(n.id), "text", n.text, "created_at", ago(n.created), "image", n.image,
                    "object_type", n.objectType, "object_id", n.objectId));
        }
        return Http.json(out);
    }

    static Resp readNotification(Req r, String id) {
        User me = session(r);
        Notification n = find(notifications, id);
        if (n == null || n.userId != me.id) throw new Fail(404, "Notificación no encontrada");
        n.read = true;
        return Http.json(obj("id", String.valueOf(n.id), "read", true));
    }

    static Resp readAll(Req r) {
        User me = session(r);
        for (Notification n : notifications) {
            if (n.userId == me.id) n.read = true;
        }
        return Http.json(obj("message", "Todas las notificaciones fueron marcadas como leídas", "count", 0));
    }

    static int unreadCount(User u) {
        int count = 0;
        for (Notification n : notifications) {
            if (u != null && n.userId == u.id && !n.read) count++;
        }
        return count;
    }

    static Resp unread(Req r) {
        return Http.json(obj("count", unreadCount(current(r))));
    }

    // ---- questions ----

    static Resp listQuestions(Req r) {
        User viewer = current(r);
        List<Question> sorted = new ArrayList<Question>(questions);
        final boolean hot = "hot".equals(r.val("scope"));
        Collections.sort(sorted, new Comparator<Question>() {
            @Override
            public int compare(Question a, Question b) {
                int c = hot ? Integer.compare(b.likes(), a.likes()) : 0;
                return c != 0 ? c : Long.compare(b.created, a.created);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Question q : page(sorted, r, 25)) out.add(questionJson(q, viewer));
        return Http.json(out);
    }

    static String text(Req r, String name, String what) {
        String t = r.val(name);
        if (t == null || t.length() <= 20) throw new Fail(422, what + " debe tener más de 20 caracteres");
        return t;
    }

    static Resp ask(Req r) {
        User me = session(r);
        Question q = new Question();
        q.text = text(r, "question[text]", "La pregunta");
        q.id = nextId(questions);
        q.userId = me.id;
        q.created = System.currentTimeMillis();
        Http.Part img = r.files.get("question[consult_question_images_attributes][1][source]");
        if (img != null) q.image = BASE + "uploads/" + store(img).name;
        questions.add(q);
        return Http.json(obj("id", q.id, "message", "¡Tu pregunta fue publicada!"));
    }

    static Resp answer(Req r, String questionId) {
        User me = session(r);
        Question q = question(questionId);
        Answer a = new Answer();
        a.text = text(r, "answer[text]", "La respuesta");
        int max = 0;
        for (Question x : questions) max = Math.max(max, nextId(x.answers));
        a.id = max;
        a.questionId = q.id;
        a.userId = me.id;
        a.created = System.currentTimeMillis();
        Http.Part img = r.files.get("answer[consult_answer_images_attributes][1][source]");
        if (img != null) a.image = BASE + "uploads/" + store(img).name;
        q.answers.add(a);
        if (q.userId != me.id) {
            notify(q.userId, me.name + " respondió tu pregunta", me.image != null ? me.image : NO_PROFILE_IMAGE,
                    "ConsultQuestion", String.valueOf(q.id), a.created, false);
        }
        return Http.json(votableJson(a, me));
    }

    static Notification notify(int userId, String text, String image, String type, String objectId, long created, boolean read) {
        Notification n = new Notification();
        n.id = nextId(notifications);
        n.userId = userId;
        n.text = text;
        n.image = image;
        n.objectType = type;
        n.objectId = objectId;
        n.created = created;
        n.read = read;
        notifications.add(n);
        return n;
    }

    static Resp vote(Req r, Votable v) {
        User me = session(r);
        String value = r.val("value");
        if (!"1".equals(value) && !"-1".equals(value)) throw new Fail(422, "Voto no válido");
        v.votes.put(me.id, Integer.valueOf(value));
        return Http.json(obj("message", "¡Gracias por tu voto!", "value", Integer.valueOf(value),
                "likes", v.likes(), "dislikes", v.dislikes()));
    }

    // ---- blog ----

    static Resp listPosts(Req r) {
        List<Post> sorted = new ArrayList<Post>();
        String category = r.val("category_id");
        for (Post p : posts) {
            if (category == null || String.valueOf(p.categoryId).equals(category)) sorted.add(p);
        }
        final boolean hot = "hot".equals(r.val("scope"));
        Collections.sort(sorted, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                int c = hot ? Integer.compare(b.views, a.views) : 0;
                return c != 0 ? c : Long.compare(b.created, a.created);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Post p : page(sorted, r, 10)) out.add(postJson(p));
        return Http.json(out);
    }

    static Resp listCategories() {
        List<Object> out = new ArrayList<Object>();
        for (Category c : categories) out.add(obj("id", c.id, "name", c.name));
        return Http.json(out);
    }

    // ---- market ----

    static Resp listCommodities() {
        List<Object> out = new ArrayList<Object>();
        for (Commodity c : commodities) out.add(commodityJson(c));
        return Http.json(out);
    }

    static Resp showCommodity(Req r, String id) {
        Commodity c = find(commodities, id);
        if (c == null) throw new Fail(404, "Producto no encontrado");
        long days = "month".equals(r.val("scope")) ? 31 : 366;
        long since = System.currentTimeMillis() - days * Seed.DAY;
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        List<Object> vars = new ArrayList<Object>();
        for (Variation v : c.variations) {
            if (v.date >= since) vars.add(obj("date", f.format(new Date(v.date)), "value", v.value));
        }
        Map<String, Object> j = commodityJson(c);
        j.put("variations", vars);
        return Http.json(j);
    }
}
