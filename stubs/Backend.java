/*
 * Backend stand-in for the taxi app (the real servers can't be had here). A single-file Java 17
 * program: java stubs/Backend.java <data file> <PKCS12 key store> <password>
 *
 * It answers every host name of the app on 127.0.0.1, HTTP on 80 and HTTPS on 443: sign-in,
 * positions, rides and the driver's profile (form fields in Base64, answers in the JSON shapes
 * the app reads), reverse geocoding from a small street table, directions computed from the two
 * points, placeholder photos, and the citizen's side, which offers a ride to the nearest free
 * taxi through the MQTT broker (mosquitto_pub) and can cancel it. State lives in memory, seeded
 * from the data file; POST /reset goes back to the seed.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    static final double SPEED_METRES_PER_SECOND = 30 / 3.6;

    static class Driver {
        String login, code, state, id, nombre, apellido1, apellido2, telefono, ciudad, pais, foto, puntuacion, fechaFin;
        String token;
        Double lat, lng;
        String visible = "1", alarma = "0";
    }

    static class Point {
        int type;
        double lat, lng;
        String visible = "1", alarma = "0";
    }

    static class Street {
        double lat, lng;
        String road, number, city, country;
        /** The address key the place's name comes under: city, or town or village outside cities. */
        String place = "city";
    }

    static class Ride {
        int id, citizenId;
        double lat, lng;
        String direccion, observaciones, nombre, driverId, state, precio, puntuacion;
    }

    Path seed;
    final List<Driver> drivers = new ArrayList<>();
    final List<Point> points = new ArrayList<>();
    final List<Street> streets = new ArrayList<>();
    final Map<Integer, Ride> rides = new HashMap<>();
    int nextRide = 100;
    int nextCitizen = 500;

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend();
        backend.load(Path.of(args[0]));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", backend::handle);
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(args[1], args[2].toCharArray())));
        https.createContext("/", backend::handle);
        https.start();
        System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
    }

    static SSLContext tls(String keyStore, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Back to the seeded state: nobody signed in, no rides. */
    void load(Path file) throws IOException {
        seed = file;
        drivers.clear();
        points.clear();
        streets.clear();
        rides.clear();
        for (String line : Files.readAllLines(file)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "driver" -> {
                    Driver d = new Driver();
                    d.login = f[1]; d.code = f[2]; d.state = f[3]; d.id = f[4]; d.nombre = f[5];
                    d.apellido1 = f[6]; d.apellido2 = f[7]; d.telefono = f[8]; d.ciudad = f[9]; d.pais = f[10];
                    d.foto = f[11]; d.puntuacion = f[12]; d.fechaFin = f[13];
                    drivers.add(d);
                }
                case "taxi", "client" -> {
                    Point p = new Point();
                    p.type = f[0].equals("taxi") ? 1 : 2;
                    p.lat = Double.parseDouble(f[1]);
                    p.lng = Double.parseDouble(f[2]);
                    if (p.type == 1) {
                        p.visible = f[3];
                        p.alarma = f[4];
                    }
                    points.add(p);
                }
                case "street" -> {
                    Street s = new Street();
                    s.lat = Double.parseDouble(f[1]); s.lng = Double.parseDouble(f[2]);
                    s.road = f[3]; s.number = f[4]; s.city = f[5]; s.country = f[6];
                    if (f.length > 7) {
                        s.place = f[7];
                    }
                    streets.add(s);
                }
                default -> throw new IOException("unknown row: " + line);
            }
        }
    }

    /** What carries the driver's credentials or position answers only over HTTPS. */
    static final Set<String> HTTPS_ONLY = Set.of("/setUsuario.php", "/setPosicion.php", "/carreraTaxista.php", "/obtenerUsuario.php", "/reverse");

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (HTTPS_ONLY.contains(path) && !(exchange instanceof HttpsExchange)) {
            send(exchange, 403, "text/plain", "HTTPS only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery(), false);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> form = form(new String(body, StandardCharsets.UTF_8), true);
        try {
            switch (path) {
                case "/setUsuario.php" -> json(exchange, signIn(form));
                case "/setPosicion.php" -> json(exchange, positions(form));
                case "/carreraTaxista.php" -> json(exchange, rideAction(form));
                case "/obtenerUsuario.php" -> json(exchange, profile(form));
                case "/reverse" -> json(exchange, reverse(query));
                case "/maps/api/directions/xml" -> send(exchange, 200, "application/xml", directions(query).getBytes(StandardCharsets.UTF_8));
                case "/ciudadano.php" -> json(exchange, citizen(form));
                case "/reset" -> {
                    load(seed);
                    json(exchange, object("respuesta", "OK"));
                }
                default -> {
                    if (path.startsWith("/sites/default/files/")) {
                        send(exchange, 200, "image/png", photo(path));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Form fields; with codificado=true every other value comes in Base64. */
    static Map<String, String> form(String raw, boolean body) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (body && "true".equals(values.get("codificado"))) {
            values.replaceAll((key, value) -> key.equals("codificado") ? value
                    : new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8));
        }
        return values;
    }

    static String b64(Object value) {
        return Base64.getEncoder().encodeToString(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    static String quote(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                default -> out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** A JSON object of string values, in the given order. */
    static String object(String... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return out.append('}').toString();
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    Driver byLogin(String login) {
        for (Driver d : drivers) {
            if (d.login.equalsIgnoreCase(String.valueOf(login))) {
                return d;
            }
        }
        return null;
    }

    /** The signed-in driver the identificacion and token name, or null. */
    Driver session(Map<String, String> form) {
        Driver d = byLogin(form.get("identificacion"));
        return d != null && d.token != null && d.token.equals(form.get("token")) ? d : null;
    }

    String signIn(Map<String, String> form) {
        Driver d = byLogin(form.get("identificacion"));
        if (d == null || !d.code.equals(form.get("pass"))) {
            return object("respuesta", "-1");
        }
        if (d.state.equals("expired")) {
            return object("respuesta", "-2");
        }
        if (d.state.equals("notvalidated")) {
            return object("respuesta", "-3");
        }
        d.token = UUID.randomUUID().toString();
        d.visible = "1";
        d.alarma = "0";
        place(d, form);
        return object("respuesta", "OK", "idusuario", b64(d.id), "token", b64(d.token), "mosquitto", b64("mqtt-" + d.id),
                "foto", b64(d.foto), "nombre", b64(d.nombre + " " + d.apellido1 + " " + d.apellido2));
    }

    static void place(Driver d, Map<String, String> form) {
        try {
            double lat = Double.parseDouble(form.get("lat")), lng = Double.parseDouble(form.get("lng"));
            if (lat != 0 || lng != 0) {
                d.lat = lat;
                d.lng = lng;
            }
        } catch (RuntimeException e) {
            // no usable position in this request
        }
    }

    String positions(Map<String, String> form) {
        Driver d = session(form);
        if (d == null) {
            return object("respuesta", "-1");
        }
        place(d, form);
        d.visible = form.getOrDefault("visible", d.visible);
        d.alarma = form.getOrDefault("alarma", d.alarma);
        StringBuilder list = new StringBuilder();
        if (!"1".equals(form.get("devuelvevacio")) && d.lat != null) {
            double radius = Double.parseDouble(form.getOrDefault("metros", "10000"));
            List<Point> around = new ArrayList<>(points);
            for (Driver other : drivers) {
                if (other != d && other.token != null && other.lat != null) {
                    Point p = new Point();
                    p.type = 1; p.lat = other.lat; p.lng = other.lng; p.visible = other.visible; p.alarma = other.alarma;
                    around.add(p);
                }
            }
            for (Ride r : rides.values()) {
                if (r.state.equals("ofrecida")) {
                    Point p = new Point();
                    p.type = 2; p.lat = r.lat; p.lng = r.lng;
                    around.add(p);
                }
            }
            for (Point p : around) {
                if (metres(d.lat, d.lng, p.lat, p.lng) <= radius) {
                    list.append(list.length() == 0 ? "" : ",").append(object("longitud", b64(p.lng), "latitud", b64(p.lat),
                            "tipousuario", b64(p.type), "visible", b64(p.visible), "alarma", b64(p.alarma)));
                }
            }
        }
        return "{\"respuesta\":\"OK\",\"posiciones\":[" + list + "]}";
    }

    String rideAction(Map<String, String> form) {
        Driver d = session(form);
        if (d == null) {
            return object("respuesta", "-2");
        }
        String action = String.valueOf(form.get("accion"));
        if (action.equals("crear")) {
            Ride r = new Ride();
            r.id = nextRide++;
            r.citizenId = -1;
            r.driverId = d.id;
            r.state = "aceptada";
            r.direccion = form.get("direccion");
            r.lat = Double.parseDouble(form.getOrDefault("lat", "0"));
            r.lng = Double.parseDouble(form.getOrDefault("lng", "0"));
            rides.put(r.id, r);
            return object("respuesta", "OK", "idcarrera", b64(r.id));
        }
        Ride r = rides.get(Integer.valueOf(form.getOrDefault("id_carrera", "-1").trim()));
        if (r == null) {
            return object("respuesta", "-3");
        }
        if (!d.id.equals(r.driverId)) {
            return object("respuesta", "-5");
        }
        switch (action) {
            case "aceptar" -> {
                if (!r.state.equals("ofrecida")) {
                    return object("respuesta", "-4");
                }
                r.state = "aceptada";
            }
            case "cancelar" -> {
                if (!r.state.equals("ofrecida") && !r.state.equals("aceptada")) {
                    return object("respuesta", "-4");
                }
                r.state = "rechazada";
            }
            case "empezar" -> {
                if (!r.state.equals("aceptada")) {
                    return object("respuesta", "-4");
                }
                r.state = "empezada";
            }
            case "finalizar" -> {
                if (!r.state.equals("aceptada") && !r.state.equals("empezada")) {
                    return object("respuesta", "-4");
                }
                r.state = "finalizada";
                r.precio = form.get("precio");
                r.puntuacion = form.get("puntuacion");
            }
            default -> {
                return object("respuesta", "-3");
            }
        }
        return object("respuesta", "OK");
    }

    String profile(Map<String, String> form) {
        Driver d = session(form);
        if (d == null) {
            return object("respuesta", "-2");
        }
        return object("respuesta", "OK", "name", d.login, "nombre", d.nombre, "apellido1", d.apellido1, "apellido2", d.apellido2,
                "mail", d.login, "telefono", d.telefono, "ciudad", d.ciudad, "pais", d.pais, "foto", d.foto,
                "puntuacion", d.puntuacion, "fechafinlicencia", d.fechaFin);
    }

    /** Nominatim's shape: the nearest street of the table. */
    String reverse(Map<String, String> query) {
        // Only display_name and an address with road, house_number, one place key and country are
        // returned. Nominatim also sends lat, lon, place_id and further address parts, and its
        // display_name lists more of the address than road, number and city.
        Street best = nearestStreet(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
        String address = object("road", best.road, "house_number", best.number, best.place, best.city, "country", best.country);
        return "{\"display_name\":" + quote(best.road + " " + best.number + ", " + best.city) + ",\"address\":" + address + "}";
    }

    Street nearestStreet(double lat, double lng) {
        Street best = null;
        for (Street s : streets) {
            if (best == null || metres(lat, lng, s.lat, s.lng) < metres(lat, lng, best.lat, best.lng)) {
                best = s;
            }
        }
        return best;
    }

    /** A route in four straight steps at a fixed speed, in the directions service's XML shape. */
    static String directions(Map<String, String> query) {
        // Each step carries only travel_mode, start and end locations, duration and distance. The
        // Directions API also sends html_instructions and a polyline per step, and a summary and
        // overview_polyline for the route. Here the status is always OK, and the duration text is
        // always in whole minutes, never hours.
        String[] from = query.get("origin").split(","), to = query.get("destination").split(",");
        double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
        double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
        int steps = 4;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route><leg>");
        for (int i = 0; i < steps; i++) {
            double aLat = lat1 + (lat2 - lat1) * i / steps, aLng = lng1 + (lng2 - lng1) * i / steps;
            double bLat = lat1 + (lat2 - lat1) * (i + 1) / steps, bLng = lng1 + (lng2 - lng1) * (i + 1) / steps;
            double length = metres(aLat, aLng, bLat, bLng);
            xml.append("<step><travel_mode>").append(query.getOrDefault("mode", "driving").toUpperCase(Locale.ROOT)).append("</travel_mode>")
                    .append(location("start_location", aLat, aLng)).append(location("end_location", bLat, bLng))
                    .append(measures(length)).append("</step>");
        }
        xml.append(measures(metres(lat1, lng1, lat2, lng2))).append("</leg></route></DirectionsResponse>\n");
        return xml.toString();
    }

    static String location(String tag, double lat, double lng) {
        return String.format(Locale.US, "<%s><lat>%.7f</lat><lng>%.7f</lng></%s>", tag, lat, lng, tag);
    }

    static String measures(double length) {
        long seconds = Math.round(length / SPEED_METRES_PER_SECOND);
        return String.format(Locale.US, "<duration><value>%d</value><text>%d mins</text></duration><distance><value>%d</value><text>%.1f km</text></distance>",
                seconds, Math.max(1, Math.round(seconds / 60.0)), Math.round(length), length / 1000);
    }

    /** A small solid PNG whose colour follows the file name. */
    static byte[] photo(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The citizen's side. accion=pedir (lat, lng, direccion, observaciones, nombre) offers a new
     * ride to the nearest signed-in free taxi; accion=cancelar (id_carrera) withdraws it;
     * accion=estado (id_carrera) tells where it stands.
     */
    String citizen(Map<String, String> form) {
        String action = String.valueOf(form.get("accion"));
        if (action.equals("pedir")) {
            Ride r = new Ride();
            r.lat = Double.parseDouble(form.get("lat"));
            r.lng = Double.parseDouble(form.get("lng"));
            Driver nearest = null;
            for (Driver d : drivers) {
                if (d.token != null && d.lat != null && "1".equals(d.visible) && (nearest == null
                        || metres(r.lat, r.lng, d.lat, d.lng) < metres(r.lat, r.lng, nearest.lat, nearest.lng))) {
                    nearest = d;
                }
            }
            if (nearest == null) {
                return object("respuesta", "-1");
            }
            r.id = nextRide++;
            r.citizenId = nextCitizen++;
            Street street = nearestStreet(r.lat, r.lng);
            r.direccion = form.getOrDefault("direccion", street.road + " " + street.number + ", " + street.city);
            r.observaciones = form.getOrDefault("observaciones", "");
            r.nombre = form.getOrDefault("nombre", "Cliente " + r.citizenId);
            r.driverId = nearest.id;
            r.state = "ofrecida";
            rides.put(r.id, r);
            publish(nearest.id, String.format(Locale.US,
                    "{\"accion\":\"crear_carrera\",\"id_carrera\":%d,\"id_ciudadano\":%d,\"direccion\":%s,\"lat\":%.7f,\"lng\":%.7f,"
                            + "\"observaciones\":%s,\"tipo_carrera\":2,\"foto_ciudadano\":\"public://fotos/ciudadano%d.png\","
                            + "\"nombre_ciudadano\":%s,\"votos_ciudadano\":%.1f}",
                    r.id, r.citizenId, quote(r.direccion), r.lat, r.lng, quote(r.observaciones), r.citizenId, quote(r.nombre), rating(r.nombre)));
            return object("respuesta", "OK", "id_carrera", String.valueOf(r.id), "idusuario", nearest.id);
        }
        Ride r = rides.get(Integer.valueOf(form.getOrDefault("id_carrera", "-1")));
        if (r == null) {
            return object("respuesta", "-1");
        }
        if (action.equals("cancelar")) {
            r.state = "cancelada";
            publish(r.driverId, "{\"accion\":\"cancelar_carrera\",\"id_carrera\":\"" + r.id + "\"}");
        }
        return object("respuesta", "OK", "estado", r.state, "precio", r.precio, "puntuacion", r.puntuacion, "idusuario", r.driverId);
    }

    /** The mean of what drivers rated this client at finalizar, 0 for a client nobody has rated. */
    double rating(String nombre) {
        double sum = 0;
        int count = 0;
        for (Ride r : rides.values()) {
            if (r.puntuacion != null && nombre.equals(r.nombre)) {
                sum += Double.parseDouble(r.puntuacion);
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    static void publish(String driverId, String message) {
        try {
            new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", "1883", "-q", "1",
                    "-t", "not_" + driverId + "_server", "-m", message).inheritIO().start().waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("mosquitto_pub failed", e);
        }
    }

    static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
