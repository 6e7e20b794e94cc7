package server;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Random;

import server.BackendServer.Answer;
import server.BackendServer.Category;
import server.BackendServer.City;
import server.BackendServer.Commodity;
import server.BackendServer.Interest;
import server.BackendServer.Message;
import server.BackendServer.Post;
import server.BackendServer.Question;
import server.BackendServer.User;
import server.BackendServer.Variation;

import static server.BackendServer.BASE;

/** The sample data BackendServer.reset() loads; times are relative to the given "now". */
final class Seed {

    static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    private static final String[][] CITIES = {
            {"Ibagué", "Tolima"}, {"Bogotá", "Cundinamarca"}, {"Medellín", "Antioquia"}, {"Manizales", "Caldas"},
            {"Chinchiná", "Caldas"}, {"Chiquinquirá", "Boyacá"}, {"Pereira", "Risaralda"}, {"Armenia", "Quindío"},
            {"Neiva", "Huila"}, {"Tunja", "Boyacá"}, {"Cali", "Valle del Cauca"}};

    private static final String[] INTERESTS = {"Café", "Aguacate Hass", "Plátano", "Ganadería", "Cacao",
            "Hortalizas", "Frutales", "Piscicultura", "Flores"};

    // author (user id), text
    private static final Object[][] QUESTIONS = {
            {1, "¿Qué fungicida recomiendan para la roya del café en época de lluvias?"},
            {4, "¿Cada cuánto debo fertilizar un cultivo de aguacate Hass en etapa de producción?"},
            {1, "Mis plátanos tienen manchas negras en las hojas, ¿puede ser sigatoka negra?"},
            {4, "¿Cuál es la mejor raza de ganado doble propósito para clima frío en Boyacá?"},
            {3, "¿Cómo controlo la broca del café sin usar tantos químicos?"},
            {2, "¿Qué distancia de siembra recomiendan para cacao clonado?"},
            {1, "¿Vale la pena instalar riego por goteo en un lote de tomate de media hectárea?"},
            {4, "¿Cómo sé si mi suelo necesita cal antes de sembrar maíz?"},
            {3, "¿A qué precio están comprando la carga de café en Chinchiná esta semana?"},
            {4, "¿Qué hago con las vacas que bajaron la producción de leche después del verano?"},
            {2, "¿Alguien ha usado trampas con melaza para la mosca de la fruta en mango?"},
            {1, "¿Cuántas colmenas se pueden tener por hectárea cerca de un cafetal?"},
            {4, "¿Qué variedad de papa resiste mejor la gota en zonas altas?"},
            {3, "¿Cómo preparo un buen compost con la pulpa del café?"},
            {2, "¿Es rentable criar tilapia en estanques pequeños de tierra?"},
            {1, "¿Qué síntomas tiene la deficiencia de potasio en el plátano?"},
            {3, "¿Cuándo es el mejor momento para podar los árboles de aguacate?"},
            {1, "¿Dónde puedo conseguir semilla certificada de fríjol en el Tolima?"},
            {4, "¿Cómo evito que las hormigas arrieras acaben con los cítricos recién sembrados?"},
            {4, "¿Qué pasto recomiendan para rotación de potreros en tierra caliente?"},
            {2, "¿Cuánto tiempo debe fermentar el cacao antes del secado?"},
            {3, "¿Sirve el caldo bordelés para controlar hongos en la mora?"},
            {3, "¿Qué requisitos piden para exportar aguacate Hass a Europa?"},
            {1, "¿Cómo calculo la cantidad de concentrado para pollos de engorde por semana?"},
            {2, "¿Qué plantas sirven como barrera viva contra el viento en un cafetal?"},
            {4, "¿Alguien conoce créditos para pequeños productores con el Banco Agrario?"},
            {1, "¿Cómo manejo el exceso de lluvia en un cultivo de cebolla larga?"},
            {2, "¿Qué tan profundo debe quedar el colino de plátano al sembrarlo?"},
            {4, "¿Es bueno mezclar gallinaza con el abono químico para el maíz?"},
            {3, "¿Cómo identifico a tiempo la mastitis en las vacas de ordeño?"}};

    // question index, author (user id), text
    private static final Object[][] ANSWERS = {
            {0, 2, "Use un fungicida a base de cobre cada 30 días y mejore el drenaje del lote."},
            {0, 3, "También ayuda renovar con variedades resistentes como Castillo o Cenicafé 1."},
            {2, 2, "Por la foto parece sigatoka. Deshoje las hojas enfermas y aplique un fungicida sistémico."},
            {3, 1, "En Boyacá le ha ido muy bien al normando, da buena leche y buena carne."},
            {4, 2, "Recoja los granos del suelo (re-re) y use trampas con alcohol y café."},
            {5, 3, "Nosotros sembramos a tres por tres metros con sombrío de plátano al comienzo."},
            {7, 2, "Haga un análisis de suelo; si el pH está por debajo de 5,5 conviene encalar."},
            {9, 3, "Revise la sal mineralizada y el agua; el estrés por calor baja mucho la producción."},
            {12, 1, "La Diacol Capiro y la Pastusa Suprema aguantan bien si se fumiga a tiempo."},
            {13, 4, "Mezcle la pulpa con cal y estiércol, y voltee la pila cada ocho días."},
            {15, 2, "Las hojas se amarillean desde el borde y se secan; los racimos quedan pequeños."},
            {20, 3, "Entre cinco y siete días, volteando la masa cada dos días para que fermente parejo."},
            {25, 3, "El Banco Agrario tiene líneas Finagro con tasa subsidiada para pequeños productores."}};

    private static final String[] CATEGORIES = {"Mercados", "Clima", "Tecnología agrícola", "Cultivos"};

    // category index, title, abstract, location
    private static final String[][] POSTS = {
            {"0", "Precio del café sube por tercera semana consecutiva", "La carga de café pergamino seco se cotizó por encima de 1,8 millones en Chinchiná.", "Caldas"},
            {"1", "Ideam prevé lluvias por encima de lo normal en la región Andina", "Los productores deben revisar drenajes y planear las aplicaciones de fungicidas.", "Colombia"},
            {"2", "Drones para fumigar: lo que debe saber antes de contratarlos", "Costos, permisos y cuidados para usar drones en cultivos de ladera.", "Antioquia"},
            {"3", "Cinco claves para renovar un cafetal envejecido", "La renovación por zoca o siembra nueva recupera la productividad en pocos años.", "Risaralda"},
            {"0", "El aguacate Hass colombiano gana espacio en Europa", "Las exportaciones crecieron y abren oportunidades para pequeños productores.", "Antioquia"},
            {"1", "Cómo proteger el ganado durante la temporada seca", "Agua, sombra y reservas de forraje evitan pérdidas de peso y leche.", "Córdoba"},
            {"2", "Riego por goteo con energía solar para pequeñas fincas", "Un sistema sencillo reduce el consumo de agua hasta en un 40 %.", "Tolima"},
            {"3", "Manejo integrado de la sigatoka negra en plátano", "Deshoje, drenajes y fungicidas rotados mantienen el cultivo sano.", "Quindío"},
            {"0", "Leche cruda: así quedó el precio pagado al productor", "El nuevo precio base regirá durante el próximo semestre.", "Boyacá"},
            {"1", "Heladas en zonas altas: recomendaciones para papa y hortalizas", "Riegos nocturnos y coberturas ayudan a reducir el daño.", "Cundinamarca"},
            {"2", "Aplicaciones móviles que ayudan a llevar las cuentas de la finca", "Registrar gastos e ingresos permite saber qué lote es rentable.", "Colombia"},
            {"3", "Cacao fino de aroma: de la fermentación depende el precio", "Un buen beneficio puede subir el valor del grano en el mercado.", "Huila"},
            {"0", "Plátano hartón baja de precio por sobreoferta", "La abundante cosecha en los Llanos presiona los precios en las centrales.", "Meta"},
            {"1", "Fenómeno de El Niño: qué cultivos son más vulnerables", "Café, pastos y hortalizas sufren más con la falta de lluvia.", "Colombia"},
            {"2", "Análisis de suelo: por qué hacerlo antes de fertilizar", "Saber qué le falta al suelo ahorra dinero en abonos.", "Caldas"},
            {"3", "Cómo sembrar fríjol arbustivo en clima medio", "Distancias, fertilización y control de malezas para una buena cosecha.", "Tolima"},
            {"0", "La papa pastusa recupera su precio en Corabastos", "Tras meses de precios bajos, el bulto vuelve a cotizarse mejor.", "Bogotá"},
            {"1", "Cosechar agua lluvia: reservorios para la época seca", "Un reservorio bien hecho asegura el riego durante el verano.", "Santander"},
            {"2", "Trampas con feromonas para el picudo del plátano", "Una alternativa económica para reducir el uso de insecticidas.", "Valle del Cauca"},
            {"3", "Abonos orgánicos con residuos de la finca", "Pulpa de café, estiércol y cascarilla se convierten en abono de calidad.", "Caldas"},
            {"0", "Cacao en grano: precios estables pese a la caída internacional", "La demanda de la industria nacional sostiene el valor del grano.", "Santander"},
            {"1", "Vientos fuertes: cómo proteger los cultivos de plátano", "Barreras vivas y amarres evitan el volcamiento de las plantas.", "Urabá"},
            {"2", "Sensores de humedad para decidir cuándo regar", "Medir la humedad del suelo evita riegos innecesarios.", "Cundinamarca"},
            {"3", "Poda de formación en aguacate Hass", "Una buena poda facilita la cosecha y mejora la entrada de luz.", "Antioquia"},
            {"3", "Rotación de potreros para mejorar la producción de leche", "Dividir los potreros permite que el pasto se recupere.", "Boyacá"}};

    private static final String[] CATEGORY_TEXT = {
            "Los precios de referencia cambian cada semana; consulte la sección de mercados antes de vender su cosecha.",
            "Siga los boletines del Ideam y ajuste las labores de la finca al pronóstico de su zona.",
            "Antes de invertir en una tecnología, pruébela en un lote pequeño y compare los resultados.",
            "La asistencia técnica de su gremio o de la Umata puede ayudarle a adaptar estas prácticas a su finca."};

    // name, start value, weekly step, rounding unit
    private static final Object[][] COMMODITIES = {
            {"Café pergamino seco (carga 125 kg)", 1700000L, 30000L, 5000L},
            {"Plátano hartón (kg)", 1400L, 60L, 50L},
            {"Aguacate Hass (kg)", 6200L, 250L, 50L},
            {"Cacao en grano (kg)", 10500L, 400L, 100L},
            {"Papa pastusa (bulto 50 kg)", 80000L, 4000L, 500L},
            {"Leche cruda (litro)", 1700L, 30L, 10L}};

    static void seed(long now) {
        for (int i = 0; i < CITIES.length; i++) {
            City c = new City();
            c.id = i + 1;
            c.name = CITIES[i][0];
            c.department = CITIES[i][1];
            BackendServer.cities.add(c);
        }
        for (int i = 0; i < INTERESTS.length; i++) {
            Interest in = new Interest();
            in.id = i + 1;
            in.name = INTERESTS[i];
            BackendServer.interests.add(in);
        }

        // The known user: profile incomplete (no photo, no birthdate), email not confirmed.
        User ana = user("Ana Gómez", "productor@agroneto.co", "cosecha2026", "Ibagué", null, null, "Cultivo de café", 12, 1);
        ana.phone = "3001234567";
        ana.address = "Vereda La Palma";
        ana.gender = "f";
        ana.interestIds.add(1);
        ana.interestIds.add(3);
        User pedro = user("Pedro Ruiz", "pedro.ruiz@agroneto.co", "pedro2026", "Manizales", "Técnico agrícola",
                BASE + "images/user-2.png", "Asistencia técnica", 30, 2);
        User lucia = user("Lucía Torres", "lucia.torres@agroneto.co", "lucia2026", "Medellín", "Ingeniera agrónoma",
                BASE + "images/user-3.png", "Cultivo de aguacate Hass", 21, 0);
        User jorge = user("Jorge Ramírez", "jorge.ramirez@agroneto.co", "jorge2026", "Chiquinquirá", "Ganadero",
                null, "Ganadería doble propósito", 8, 3);
        pedro.interestIds.add(1);
        lucia.interestIds.add(2);
        jorge.interestIds.add(4);

        for (int i = 0; i < QUESTIONS.length; i++) {
            Question q = new Question();
            q.id = i + 1;
            q.userId = (Integer) QUESTIONS[i][0];
            q.text = (String) QUESTIONS[i][1];
            q.created = now - (i * 7 + 1) * HOUR - (i % 3) * 20 * MIN;
            q.baseLikes = (i * 7 + 3) % 13;
            q.baseDislikes = i % 4 == 0 ? 1 : 0;
            if (i == 2 || i == 10) q.image = BASE + "images/pregunta-" + q.id + ".png";
            BackendServer.questions.add(q);
        }
        BackendServer.questions.get(0).votes.put(pedro.id, 1);
        BackendServer.questions.get(1).votes.put(ana.id, 1);
        BackendServer.questions.get(3).votes.put(lucia.id, -1);
        int answerId = 1;
        for (Object[] a : ANSWERS) {
            Question q = BackendServer.questions.get((Integer) a[0]);
            Answer ans = new Answer();
            ans.id = answerId++;
            ans.questionId = q.id;
            ans.userId = (Integer) a[1];
            ans.text = (String) a[2];
            ans.created = q.created + (q.answers.size() + 1) * 25 * MIN;
            ans.baseLikes = (ans.id * 5) % 7;
            if (ans.id == 3) ans.image = BASE + "images/respuesta-" + ans.id + ".png";
            q.answers.add(ans);
        }

        for (int i = 0; i < CATEGORIES.length; i++) {
            Category c = new Category();
            c.id = i + 1;
            c.name = CATEGORIES[i];
            BackendServer.categories.add(c);
        }
        for (int i = 0; i < POSTS.length; i++) {
            Post p = new Post();
            p.id = i + 1;
            int cat = Integer.parseInt(POSTS[i][0]);
            p.categoryId = cat + 1;
            p.title = POSTS[i][1];
            p.abstractText = POSTS[i][2];
            p.location = POSTS[i][3];
            p.content = "<p>" + p.abstractText + "</p><p>" + CATEGORY_TEXT[cat] + "</p>";
            p.slug = slug(p.title);
            p.image = BASE + "images/post-" + p.id + ".png";
            p.created = now - i * DAY - 3 * HOUR;
            p.views = (i * 37 + 11) % 97 + 5;
            BackendServer.posts.add(p);
        }

        for (int i = 0; i < COMMODITIES.length; i++) {
            Commodity c = new Commodity();
            c.id = i + 1;
            c.name = (String) COMMODITIES[i][0];
            long value = (Long) COMMODITIES[i][1], step = (Long) COMMODITIES[i][2], unit = (Long) COMMODITIES[i][3];
            Random random = new Random(1000 + i);
            for (int w = 52; w >= 0; w--) {
                Variation v = new Variation();
                v.date = now - w * 7 * DAY;
                value = Math.max(unit, value + (long) ((random.nextDouble() - 0.45) * 2 * step));
                if (w == 0) { // alternate up/down on the last week so both arrows show
                    long prev = c.variations.get(c.variations.size() - 1).value;
                    value = i % 2 == 0 ? prev + step : Math.max(unit, prev - step);
                }
                v.value = Math.round((double) value / unit) * unit;
                c.variations.add(v);
            }
            BackendServer.commodities.add(c);
        }

        BackendServer.ad = Http.obj("id", 1, "title", "Agroinsumos La Cosecha",
                "message", "20% de descuento en fertilizantes esta semana", "image", BASE + "images/ad-promo.png",
                "link_android", "www.agroneto.co/promo", "link_ios", "https://www.agroneto.co/promo", "kind", 1,
                "ad_visit_id", "1");

        BackendServer.notify(ana.id, "Pedro Ruiz respondió tu pregunta", pedro.image, "ConsultQuestion",
                "1", BackendServer.questions.get(0).answers.get(0).created, false);
        BackendServer.notify(ana.id, "Tienes un mensaje nuevo de Pedro Ruiz", pedro.image, "User",
                String.valueOf(pedro.id), now - 2 * DAY, false);
        BackendServer.notify(ana.id, "Nuevo artículo: " + BackendServer.posts.get(0).title,
                BackendServer.posts.get(0).image, "Posts", "1", now - 3 * DAY, true);
        BackendServer.notify(ana.id, "Completa tu perfil para recibir mejores respuestas", null, "EditUser",
                String.valueOf(ana.id), now - 5 * DAY, false);

        message(pedro, ana, "Buenos días Ana, vi su pregunta sobre la roya. ¿Ya revisó el drenaje del lote?", now - 2 * DAY);
        message(ana, pedro, "Hola Pedro, sí, vamos a abrir zanjas esta semana. ¡Muchas gracias!", now - DAY - 4 * HOUR);
        message(lucia, jorge, "Jorge, ¿todavía tiene novillas normando para la venta?", now - 3 * DAY);
    }

    private static User user(String name, String email, String password, String city, String profession,
                             String image, String mainActivity, int likes, int dislikes) {
        User u = BackendServer.newUser(name, email);
        u.password = password;
        for (City c : BackendServer.cities) {
            if (c.name.equals(city)) u.city = c;
        }
        u.profession = profession;
        u.image = image;
        u.mainActivity = mainActivity;
        u.likes = likes;
        u.dislikes = dislikes;
        return u;
    }

    private static void message(User from, User to, String text, long created) {
        Message m = new Message();
        m.id = BackendServer.nextId(BackendServer.messages);
        m.fromId = from.id;
        m.toId = to.id;
        m.text = text;
        m.created = created;
        BackendServer.messages.add(m);
    }

    private static String slug(String title) {
        String s = Normalizer.normalize(title.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        return s.replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private Seed() {
    }
}
