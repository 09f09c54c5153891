// Stand-in for the company's REST server, which can't be had here: a small working HTTP server on
// this machine with the four calls the app makes (login, update, visitas, fecha), its users and
// visits loaded from datos.json beside this file and kept in memory while it runs. See README.md,
// "Stand-ins".
//
// Settings (system properties): port (default 8089, the app's AppConfig.BASE_URL), version_ps (the
// app version it announces at login, default 1.0, the app's versionName), datos (the data file).

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;

public class ApiServer {
    private static final Gson GSON = new Gson();
    private static final String VERSION_PS = System.getProperty("version_ps", "1.0");

    private static JsonArray usuarios;
    private static JsonArray visitas;

    public static void main(String[] args) throws IOException {
        String datos = System.getProperty("datos", "stubs/api/datos.json");
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(datos)), StandardCharsets.UTF_8)).getAsJsonObject();
        usuarios = json.getAsJsonArray("usuarios");
        visitas = json.getAsJsonArray("visitas");

        int port = Integer.parseInt(System.getProperty("port", "8089"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", exchange -> responder(exchange, ApiServer::login));
        server.createContext("/update", exchange -> responder(exchange, ApiServer::update));
        server.createContext("/visitas", exchange -> responder(exchange, ApiServer::visitas));
        server.createContext("/fecha", exchange -> responder(exchange, pedido -> fecha()));
        server.start();
        System.out.println("API stand-in on http://localhost:" + port + "/ (version_ps " + VERSION_PS + ")");
    }

    private static synchronized void responder(HttpExchange exchange, Function<JsonObject, JsonObject> llamada) throws IOException {
        JsonObject pedido = new JsonObject();
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonElement cuerpo = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (cuerpo.isJsonObject()) {
                pedido = cuerpo.getAsJsonObject();
            }
        }
        byte[] respuesta = GSON.toJson(llamada.apply(pedido)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, respuesta.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(respuesta);
        }
    }

    private static JsonObject login(JsonObject pedido) {
        JsonObject usuario = usuario(pedido);
        if (usuario == null || !texto(usuario, "password").equals(texto(pedido, "password"))) {
            return error("Usuario o contraseña incorrectos.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("nombre", texto(usuario, "nombre"));
        data.addProperty("matricula", texto(usuario, "matricula"));
        data.addProperty("foto", texto(usuario, "foto"));
        data.addProperty("version_ps", VERSION_PS);
        JsonObject respuesta = exito();
        respuesta.add("data", data);
        return respuesta;
    }

    private static JsonObject update(JsonObject pedido) {
        JsonObject usuario = usuario(pedido);
        String password = texto(pedido, "password");
        if (usuario == null || password.isEmpty()) {
            return error("No se pudo actualizar la clave.");
        }
        usuario.addProperty("password", password);
        return exito();
    }

    /** Records the uploaded results, then answers the user's visits not yet done. */
    private static JsonObject visitas(JsonObject pedido) {
        JsonObject usuario = usuario(pedido);
        if (usuario == null) {
            return error("Usuario inexistente.");
        }
        String nombreUsuario = texto(usuario, "usuario");
        if (pedido.has("visitas") && pedido.get("visitas").isJsonArray()) {
            for (JsonElement enviado : pedido.getAsJsonArray("visitas")) {
                JsonObject resultado = enviado.getAsJsonObject();
                JsonObject visita = visita(nombreUsuario, resultado.get("id").getAsInt());
                if (visita != null) {
                    // Recorded on the visit, which is then done and no longer answered as pending.
                    visita.add("resultado", resultado);
                    System.out.println("Resultado recibido de " + nombreUsuario + ": " + resultado);
                }
            }
        }
        JsonArray pendientes = new JsonArray();
        for (JsonElement e : visitas) {
            JsonObject visita = e.getAsJsonObject();
            if (texto(visita, "usuario").equals(nombreUsuario) && !visita.has("resultado")) {
                JsonObject copia = visita.deepCopy();
                copia.remove("usuario");
                pendientes.add(copia);
            }
        }
        JsonObject respuesta = exito();
        respuesta.addProperty("fecha", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        respuesta.add("visitas", pendientes);
        return respuesta;
    }

    private static JsonObject fecha() {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("fecha_hora", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        return respuesta;
    }

    private static JsonObject usuario(JsonObject pedido) {
        for (JsonElement e : usuarios) {
            if (texto(e.getAsJsonObject(), "usuario").equals(texto(pedido, "usuario"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject visita(String usuario, int id) {
        for (JsonElement e : visitas) {
            JsonObject visita = e.getAsJsonObject();
            if (texto(visita, "usuario").equals(usuario) && visita.get("id").getAsInt() == id) {
                return visita;
            }
        }
        return null;
    }

    private static String texto(JsonObject objeto, String clave) {
        return objeto.has(clave) && !objeto.get(clave).isJsonNull() ? objeto.get(clave).getAsString() : "";
    }

    private static JsonObject exito() {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("success", true);
        return respuesta;
    }

    private static JsonObject error(String mensaje) {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("success", false);
        respuesta.addProperty("error", mensaje);
        return respuesta;
    }
}
