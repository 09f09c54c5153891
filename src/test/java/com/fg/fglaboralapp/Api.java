package com.fg.fglaboralapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.fg.fglaboralapp.controller.SQLiteHelper;
import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.utils.AppConfig;
import com.fg.fglaboralapp.utils.ManageSharedPreferences;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: a MockWebServer that answers each path with the JSON given to it, and that the app's
 * base-URL setting points at.
 */
class Api {
    final MockWebServer server = new MockWebServer();
    private final Map<String, String> respuestas = new ConcurrentHashMap<>();
    private volatile CountDownLatch retenidas = new CountDownLatch(0);
    private volatile boolean cortado;

    Api() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                retenidas.await();
                if (cortado) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
                String json = respuestas.get(request.getPath());
                return json == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setHeader("Content-Type", "application/json").setBody(json);
            }
        });
        server.start();
        AppConfig.BASE_URL = server.url("/").toString();
    }

    void responder(String path, String json) {
        respuestas.put(path, json);
    }

    /** Answers wait until soltar(), as on a slow network. */
    void retener() {
        retenidas = new CountDownLatch(1);
    }

    void soltar() {
        retenidas.countDown();
    }

    /** The held calls and all later ones lose their connection, as when the network goes. */
    void cortar() {
        cortado = true;
        soltar();
    }

    /** The server goes away: calls fail to connect, as with no network. */
    void caer() throws IOException {
        server.shutdown();
    }

    /** A visit of the server's "visitas" list, as JSON; its numero_visita differs from its id. */
    static String visita(int id, String paciente) {
        return "{\"id\":" + id + ",\"numero_visita\":" + (id + 5000) + ",\"prestador\":\"Metalúrgica Sur\","
                + "\"paciente\":\"" + paciente + "\",\"observaciones\":\"Tocar timbre\",\"direccion\":{\"calle\":\"Mitre\","
                + "\"numero\":\"450\",\"departamento\":\"2A\",\"entre_calles\":\"Alsina y Sarmiento\","
                + "\"localidad\":\"Avellaneda\",\"provincia\":\"Buenos Aires\",\"pais\":\"Argentina\"}}";
    }

    /** The "visitas" answer with today's header date and the given visits. */
    static String visitas(String... visitas) {
        return "{\"success\":true,\"fecha\":\"17/12/2026\",\"visitas\":[" + String.join(",", visitas) + "]}";
    }

    /** Signs "apaz" in as LoginActivity leaves it (Recordar on) and opens MainActivity as it does. */
    static ActivityController<MainActivity> abrirMain() {
        Context context = RuntimeEnvironment.getApplication();
        ManageSharedPreferences.setUser(context, "apaz", "clave1");
        ManageSharedPreferences.setKeepLogged(context, true);
        ManageSharedPreferences.setDatos(context, "Ana Paz", "MN 1234");
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("nombre", "Ana Paz").putExtra("matricula", "MN 1234").putExtra("usuario", "apaz");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static SQLiteHelper helper() {
        return new SQLiteHelper(RuntimeEnvironment.getApplication(), "DBFG", null, AppConfig.DB_VERSION);
    }

    static List<Visita> guardadas(int estado) {
        return helper().obtenerVisitas(helper().getReadableDatabase(), estado, "apaz");
    }

    /** The message of the dialog shown last (framework or support AlertDialog); null while there is none. */
    static String mensajeDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        TextView mensaje = dialogo == null ? null : (TextView) dialogo.findViewById(android.R.id.message);
        return mensaje == null || mensaje.length() == 0 ? null : mensaje.getText().toString();
    }

    /** Presses a button of the dialog shown last: BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    static void pulsar(int boton) {
        int id = boton == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1 : android.R.id.button2;
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the value is there (callbacks come from OkHttp's thread). */
    static <T> T esperar(Supplier<T> valor) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = valor.get();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return valor.get();
    }
}
