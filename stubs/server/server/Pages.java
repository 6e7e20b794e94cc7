package server;

import server.BackendServer.Post;
import server.BackendServer.User;
import server.Http.Req;
import server.Http.Resp;

import static server.Http.esc;

/** The HTML pages the app opens in a WebView or the browser (weather, blog post, password, terms). */
final class Pages {

    private static final String[] SKIES = {"Soleado", "Parcialmente nublado", "Nublado", "Lluvias ligeras", "Tormentas en la tarde"};

    /** Weather derived deterministically from lat/lng; without them (or at 0,0) asks to enable location. */
    static Resp weather(Req r, User user) {
        String hello = user == null ? "" : "<p>Hola, " + esc(user.name) + ".</p>";
        Double lat = number(r.val("lat")), lng = number(r.val("lng"));
        if (lat == null || lng == null || (lat == 0 && lng == 0)) {
            return Http.html(200, "El clima", "<h1>El clima</h1>" + hello
                    + "<p>No conocemos tu ubicación. Activa la ubicación de tu teléfono para ver el clima de tu finca.</p>");
        }
        int seed = (int) Math.round(lat * 100) * 31 + (int) Math.round(lng * 100) * 17;
        int temp = (int) Math.round(28 - Math.abs(lat) * 0.35 - Math.floorMod(seed, 9));
        StringBuilder b = new StringBuilder();
        String place = BackendServer.coord(lat) + ", " + BackendServer.coord(lng);
        b.append("<h1>El clima en ").append(place).append("</h1>").append(hello)
                .append("<p><b>").append(temp).append(" °C</b> · ").append(SKIES[Math.floorMod(seed, SKIES.length)])
                .append("</p><p>Humedad: ").append(55 + Math.floorMod(seed * 7, 40)).append(" %</p>")
                .append("<h2>Pronóstico</h2><ul>");
        String[] days = {"Mañana", "En 2 días", "En 3 días"};
        for (int k = 0; k < days.length; k++) {
            int max = temp + Math.floorMod(seed + k * 5, 4) - 1;
            b.append("<li>").append(days[k]).append(": ").append(SKIES[Math.floorMod(seed + (k + 1) * 3, SKIES.length)])
                    .append(", ").append(max - 8).append(" °C a ").append(max).append(" °C</li>");
        }
        b.append("</ul>");
        return Http.html(200, "El clima en " + place, b.toString());
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A blog post for the WebView; every view counts for the "hot" scope. */
    static Resp post(Post p) {
        if (p == null) return Http.html(404, "No encontrado", "<h1>Artículo no encontrado</h1>");
        p.views++;
        String category = (String) BackendServer.postJson(p).get("category_name");
        return Http.html(200, p.title, "<p class=\"muted\">" + esc(category) + " · " + BackendServer.dayLabel(p.created)
                + " · " + esc(p.location) + "</p><h1>" + esc(p.title) + "</h1><img src=\"" + esc(p.image) + "\" alt=\"\">"
                + p.content);
    }

    static Resp forgotPassword() {
        return Http.html(200, "Recuperar contraseña", "<h1>¿Olvidaste tu contraseña?</h1>"
                + "<p>Escribe tu correo y te enviaremos las instrucciones para crear una nueva.</p>"
                + "<form method=\"post\" action=\"/account/users/password\">"
                + "<input type=\"email\" name=\"user[email]\" placeholder=\"Correo electrónico\" required> "
                + "<button type=\"submit\">Enviar instrucciones</button></form>");
    }

    static Resp passwordSent(Req r) {
        String email = r.val("user[email]");
        return Http.html(200, "Recuperar contraseña", "<h1>Revisa tu correo</h1><p>Si " + esc(email == null ? "el correo" : email)
                + " está registrado, te enviaremos las instrucciones para restablecer tu contraseña.</p>");
    }

    static Resp terms() {
        return Http.html(200, "Términos y condiciones", "<h1>Términos y condiciones</h1>"
                + "<p>Agroneto es una comunidad para productores del campo. Al usar la aplicación aceptas publicar "
                + "preguntas y respuestas con respeto y sin información falsa.</p>"
                + "<p>Los precios de mercado y el clima son informativos; confírmalos antes de vender o sembrar.</p>"
                + "<p>Tus datos personales se usan solo para tu cuenta y no se venden a terceros.</p>");
    }

    private Pages() {
    }
}
