/*
 * Robolectric tests of LoginActivity against a mock server. They cover online login, empty fields,
 * a rejected password, a version mismatch, a forced password change, offline login from saved
 * credentials and the location permission flow. ingresar builds a fresh activity, fills user and
 * password and presses Ingresar. mainAbierta then waits for the next started activity and checks
 * that it is MainActivity. setUp answers /visitas with an empty list and grants fine location, so
 * a test stops at the permission request only when it revokes it itself.
 */
package com.fg.fglaboralapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fg.fglaboralapp.utils.ManageSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A successful login answer; version_ps "1.0" is the version that lets login pass, and one
     * test swaps it for "2.0" to force the update dialog.
     */
    private static final String LOGIN_OK = "{\"success\":true,\"data\":{\"nombre\":\"Ana Paz\",\"matricula\":\"MN 1234\","
            + "\"foto\":\"\",\"version_ps\":\"1.0\"}}";
    private Api api;

    @Before
    public void setUp() throws Exception {
        api = new Api();
        // Any visit list fetch during these tests gets an empty list.
        api.responder("/visitas", "{\"success\":true,\"fecha\":\"17/12/2026\",\"visitas\":[]}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        api.caer();
    }

    private LoginActivity ingresar(String usuario, String password) {
        // setup() runs the activity through create, start and resume, so its views are ready to
        // fill.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnIngresar).performClick();
        return login;
    }

    private static Intent mainAbierta(LoginActivity login) {
        // Waits because MainActivity is started only after the login answer comes back from the
        // server.
        Intent siguiente = Api.esperar(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        return siguiente;
    }

    @Test
    public void ingresoOnlineAbreMainConNombreYMatriculaYRecuerdaLosDatos() {
        api.responder("/login", LOGIN_OK);

        Intent siguiente = mainAbierta(ingresar("apaz", "clave1"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ana Paz", ((TextView) header.findViewById(R.id.navUsuario)).getText().toString());
        assertEquals("MN 1234", ((TextView) header.findViewById(R.id.navMatricula)).getText().toString());

        // A second LoginActivity comes up filled in, which shows that the successful login stored
        // both user and password.
        LoginActivity otraVez = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("apaz", ((EditText) otraVez.findViewById(R.id.usuario)).getText().toString());
        assertEquals("clave1", ((EditText) otraVez.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void campoVacioPideCompletarSinLlamarAlServidor() {
        ingresar("apaz", "");

        assertEquals("Por favor, complete los campos.", Api.mensajeDialogo());
        // The empty field is caught locally: the server never receives a request.
        assertEquals(0, api.server.getRequestCount());
    }

    @Test
    public void claveRechazadaMuestraElErrorDelServidor() {
        api.responder("/login", "{\"success\":false,\"error\":\"Usuario o clave incorrectos.\"}");

        LoginActivity login = ingresar("apaz", "mala");

        // The toast shows the text of the server's "error" field, and no activity is started.
        assertEquals("Usuario o clave incorrectos.", Api.esperar(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void otraVersionEnElServidorPideActualizar() {
        // Only the version differs from a good login, so the update dialog alone is what blocks
        // entry.
        api.responder("/login", LOGIN_OK.replace("\"1.0\"", "\"2.0\""));

        LoginActivity login = ingresar("apaz", "clave1");

        assertEquals("Necesita la nueva versión para continuar.", Api.esperar(Api::mensajeDialogo));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void claveIgualAlUsuarioPideUnaNuevaYLaGuarda() throws Exception {
        api.responder("/login", LOGIN_OK);
        api.responder("/update", "{\"success\":true}");

        LoginActivity login = ingresar("apaz", "apaz");

        // A password equal to the user name makes the activity ask for a new one in a dialog
        // instead of opening MainActivity.
        Api.esperar(Api::mensajeDialogo);
        // The dialog's field is found by walking its view tree, since the test has no id for it.
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("nueva1");
        Api.pulsar(DialogInterface.BUTTON_POSITIVE);

        mainAbierta(login);
        // The first request is the login itself and is discarded; the second must be the /update
        // that carries the new password.
        api.server.takeRequest();
        RecordedRequest update = api.server.takeRequest();
        assertEquals("/update", update.getPath());
        assertTrue(update.getBody().readUtf8().contains("\"password\":\"nueva1\""));
        // The new password also replaces the stored one, so the next offline login would need it.
        assertEquals("nueva1", ManageSharedPreferences.getPassword(login));
    }

    @Test
    public void sinServidorEntraElUsuarioGuardadoConSuClave() throws Exception {
        // Stores a user, password and display data as an earlier online login would have.
        ManageSharedPreferences.setUser(RuntimeEnvironment.getApplication(), "apaz", "clave1");
        ManageSharedPreferences.setDatos(RuntimeEnvironment.getApplication(), "Ana Paz", "MN 1234");
        // Shutting the server makes every request fail, which moves login onto the stored
        // credentials.
        api.caer();

        Intent siguiente = mainAbierta(ingresar("apaz", "clave1"));
        // Offline entry passes the stored name to MainActivity as the "nombre" extra.
        assertEquals("Ana Paz", siguiente.getStringExtra("nombre"));

        ingresar("apaz", "otra");
        // A stored user with a different password is refused with a message ending in "(-1)".
        assertTrue(Api.esperar(Api::mensajeDialogo).endsWith("(-1)"));
    }

    @Test
    public void sinServidorNiUsuarioGuardadoDaErrorMenosDos() throws Exception {
        api.caer();

        ingresar("apaz", "clave1");

        // With no stored user to fall back on, the message ends in "(-2)" instead.
        assertTrue(Api.esperar(Api::mensajeDialogo).endsWith("(-2)"));
    }

    /** The system's permission screen answers the request that LoginActivity started. */
    private static void responderPermiso(LoginActivity login, int resultado) {
        Intent pedido = shadowOf(login).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, pedido.getAction());
        shadowOf(login).receiveResult(pedido, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{resultado}));
    }

    @Test
    public void sinPermisoDeUbicacionLoPideExplicaAlNegarloYAlConcederloEntra() {
        // Location is denied and the rationale flag is set, so refusing again leads to the
        // explanation dialog rather than a silent stop.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        api.responder("/login", LOGIN_OK);

        LoginActivity login = ingresar("apaz", "clave1");
        // Waits until the login answer has led the activity to request the permission.
        Api.esperar(() -> shadowOf(login).getLastRequestedPermission());
        responderPermiso(login, PackageManager.PERMISSION_DENIED);
        // Denying keeps the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Necesita este permiso para continuar.", Api.mensajeDialogo());

        // Accepting the explanation asks again, and this time the permission is granted, which
        // opens MainActivity.
        Api.pulsar(DialogInterface.BUTTON_POSITIVE);
        responderPermiso(login, PackageManager.PERMISSION_GRANTED);
        mainAbierta(login);
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText encontrado = editText(((ViewGroup) view).getChildAt(i));
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }
}
