/*
 * Robolectric tests of MainActivity against a mock server whose /visitas answer in setUp holds
 * visits 101 and 102. They cover the Pendientes list with its refresh, offline fallback and empty
 * screen, and the Sin CIE and Enviando lists. They also cover the sync that posts each resolution,
 * sync errors, the 15-minute background alarm, the about screen and logout. lista measures and
 * lays out a RecyclerView so that its rows exist, elegir picks a drawer item, and cargada moves a
 * stored visit forward through the database helper.
 */
package com.fg.fglaboralapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fg.fglaboralapp.controller.SQLiteHelper;
import com.fg.fglaboralapp.utils.FormatDates;
import com.fg.fglaboralapp.utils.ManageSharedPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The fecha_carga fragment expected in the sync body, built with the same offset 0 that
     * cargada passes to actualizarFechaVisita.
     */
    private static final String FECHA = "\"fecha_carga\":\"" + FormatDates.GetStringDate(0) + "\",";
    private Api api;

    @Before
    public void setUp() throws Exception {
        api = new Api();
        api.responder("/visitas", Api.visitas(Api.visita(101, "Carlos Ruiz"), Api.visita(102, "Laura Benitez")));
    }

    @After
    public void tearDown() throws Exception {
        api.caer();
    }

    private static RecyclerView lista(MainActivity main, int id) {
        RecyclerView lista = main.findViewById(id);
        // Waits for the fragment to set an adapter, since the list is filled after the fetch
        // answers.
        Api.esperar(() -> lista.getAdapter());
        // A RecyclerView creates child rows only once it is laid out; an exact 480 by 1600 size
        // makes getChildAt return real rows.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 1600);
        return lista;
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private static void elegir(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling the main looper lets the fragment change that the drawer item started finish
        // before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A visit fetched as Pendientes, then answered and moved to the given estado. */
    private static void cargada(int id, int respuesta, int estado) {
        SQLiteHelper helper = Api.helper();
        // Records the answer code with date offset 0 first, then sets the estado; MainActivity
        // lists estado 2 under Sin CIE and estado 3 under Enviando.
        helper.actualizarFechaVisita(helper.getWritableDatabase(), id, 0, respuesta, "apaz");
        helper.actualizarEstadoVisita(helper.getWritableDatabase(), id, estado, "apaz");
    }

    @Test
    public void pendientesTraeLasVisitasLasGuardaYRefrescaAlDeslizar() throws Exception {
        MainActivity main = Api.abrirMain().get();

        RecyclerView lista = lista(main, R.id.listVisitas);
        // Two visits give three rows, because row 0 is the date header and the visits follow it.
        assertEquals(3, lista.getAdapter().getItemCount());
        assertEquals("17/12/2026", texto(lista.getChildAt(0), R.id.fechaActual));
        assertEquals("5101", texto(lista.getChildAt(1), R.id.nroVisita));
        assertEquals("Paciente: Carlos Ruiz", texto(lista.getChildAt(1), R.id.paciente));
        assertEquals("Mitre 450 2A - Avellaneda", texto(lista.getChildAt(1), R.id.domicilio));
        assertEquals(3, Api.guardadas(1).size());
        // The label under the list shows the stored time of the last fetch.
        assertEquals(ManageSharedPreferences.getLastGet(main), ((TextView) main.findViewById(R.id.fechaGet)).getText().toString());

        api.responder("/visitas", Api.visitas(Api.visita(102, "Laura Benitez")));
        ((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout)).setRefreshing(true);
        VisitasFragment fragment = (VisitasFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onRefresh();
        // Waits for both the second request and the shorter list, since the request arrives before
        // the list is redrawn.
        Api.esperar(() -> api.server.getRequestCount() == 2 && lista.getAdapter().getItemCount() == 2);
        assertEquals(2, lista.getAdapter().getItemCount());
        // After the refresh, 102 is the second stored pending visit.
        assertEquals(102, Api.guardadas(1).get(1).getCodigoInterno());
    }

    @Test
    public void pendientesSinConexionMuestraLoGuardadoAunqueSeGireLaPantalla() throws Exception {
        Api.abrirMain();
        // The first open fills the database before the server stops answering.
        Api.esperar(() -> Api.guardadas(1).size() == 3);
        // The second MainActivity's fetch is held without an answer, and recreate() rebuilds it as
        // a screen rotation would.
        api.retener();

        ActivityController<MainActivity> controlador = Api.abrirMain();
        controlador.recreate();
        // The connection is then cut, so the held fetch fails after the rebuild.
        api.cortar();

        // Two OBTENER log entries mark that the fetch attempts have ended; the list then shows the
        // three stored rows without a server answer.
        Api.esperar(() -> ShadowLog.getLogsForTag("OBTENER").size() == 2);
        assertEquals(3, lista(controlador.get(), R.id.listVisitas).getAdapter().getItemCount());
    }

    @Test
    public void pendientesSinVisitasMuestraLaImagenDeSinDatos() {
        api.responder("/visitas", Api.visitas());

        MainActivity main = Api.abrirMain().get();

        Api.esperar(() -> main.findViewById(R.id.img_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nodata).getVisibility());
        // With no visits, the list is made INVISIBLE while the no-data image and text show.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.listVisitas).getVisibility());
    }

    @Test
    public void sinCieYEnviandoLeenSuEstadoYUnaFilaAbreLaVisita() {
        MainActivity main = Api.abrirMain().get();
        Api.esperar(() -> Api.guardadas(1).size() == 3);
        // Visit 101 moves to estado 2 and visit 102 to estado 3, so each lower list holds exactly
        // one visit.
        cargada(101, 1, 2);
        cargada(102, 2, 3);
        // The last-sync time is set to the epoch, so the Enviando label must show the stored value
        // rather than a fresh time.
        ManageSharedPreferences.setLastSync(main, new java.util.Date(0));

        elegir(main, R.id.nav_sincie);
        RecyclerView sinCie = lista(main, R.id.listVisitasSin);
        assertEquals(1, sinCie.getAdapter().getItemCount());
        assertEquals("5101", texto(sinCie.getChildAt(0), R.id.nroVisita));

        elegir(main, R.id.nav_enviando);
        RecyclerView enviando = lista(main, R.id.listVisitasEnviando);
        assertEquals("5102", texto(enviando.getChildAt(0), R.id.nroVisita));
        assertEquals(ManageSharedPreferences.getLastSync(main), ((TextView) main.findViewById(R.id.fechaSync)).getText().toString());

        enviando.getChildAt(0).performClick();
        Intent carga = shadowOf(main).getNextStartedActivity();
        assertEquals(CargaVisitaActivity.class.getName(), carga.getComponent().getClassName());
        // The row opens CargaVisitaActivity with the visit's code as the int extra "visita".
        assertEquals(102, carga.getIntExtra("visita", 0));
    }

    @Test
    public void sincronizarEnviaCadaResolucionConSusCamposYRefrescaLaLista() throws Exception {
        api.responder("/visitas", Api.visitas(Api.visita(101, "A"), Api.visita(102, "B"), Api.visita(103, "C"), Api.visita(104, "D")));
        MainActivity main = Api.abrirMain().get();
        // Waits until all four new visits are stored before writing over them.
        Api.esperar(() -> Api.guardadas(1).size() == 5);
        SQLiteHelper helper = Api.helper();
        // Each actualizarDatosVisita overload fills the columns of one form: en domicilio, 102's
        // description and photo, ausente, and 104's observation.
        helper.actualizarDatosVisita(helper.getWritableDatabase(), 101, "Lumbalgia", "Reposo", "01/12/2026", "20/12/2026",
                "18/12/2026", "19/12/2026", "M54.5", "firma", "apaz", "certificado");
        helper.actualizarDatosVisita(helper.getWritableDatabase(), 102, "Casa sin timbre", "foto2", 1, "-34.6,-58.4", "apaz");
        helper.actualizarDatosVisita(helper.getWritableDatabase(), 103, "Marta Ruiz", "Esposa", "20111222", true,
                "No sabe", "foto3", "firma3", "apaz", "-34.7,-58.3");
        helper.actualizarDatosVisita(helper.getWritableDatabase(), 104, "Calle cortada", "foto4", 4, "-34.8,-58.2", "apaz");
        for (int id = 101; id <= 104; id++) {
            // The resolution is id minus 100, so visits 101 to 104 are sent as resolutions 1 to 4,
            // all in estado 3.
            cargada(id, id - 100, 3);
        }
        elegir(main, R.id.nav_enviando);
        // The fetch after the sync gets an empty list, which brings up the empty Enviando screen.
        api.responder("/visitas", Api.visitas());
        // Discards the first queued request so that the next one taken is the sync body.
        api.server.takeRequest();

        shadowOf(main).clickMenuItem(R.id.sincVisitas);

        String enviado = api.server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // Each object carries only its resolution's fields, always with niega_datos; the true flag
        // given for 103 is sent as 1, and false flags as 0.
        assertTrue(enviado, enviado.contains("{\"id\":101,\"resolucion\":1," + FECHA
                + "\"motivo\":\"Lumbalgia\",\"observaciones\":\"Reposo\",\"firma\":\"firma\",\"fecha_trabaja\":\"01/12/2026\","
                + "\"fecha_volver\":\"20/12/2026\",\"fecha_citado\":\"18/12/2026\",\"fecha_condiciones\":\"19/12/2026\","
                + "\"cie_10\":\"M54.5\",\"niega_datos\":0,\"certificado\":\"certificado\"}"));
        assertTrue(enviado, enviado.contains("{\"id\":102,\"resolucion\":2," + FECHA
                + "\"descripcion\":\"Casa sin timbre\",\"niega_datos\":0,\"coordenadas\":\"-34.6,-58.4\",\"foto\":\"foto2\"}"));
        assertTrue(enviado, enviado.contains("{\"id\":103,\"resolucion\":3," + FECHA
                + "\"firma\":\"firma3\",\"descripcion\":\"No sabe\",\"nombre_completo\":\"Marta Ruiz\",\"parentesco\":\"Esposa\","
                + "\"documento\":\"20111222\",\"niega_datos\":1,\"coordenadas\":\"-34.7,-58.3\",\"foto\":\"foto3\"}"));
        assertTrue(enviado, enviado.contains("{\"id\":104,\"resolucion\":4," + FECHA
                + "\"observaciones\":\"Calle cortada\",\"niega_datos\":0,\"coordenadas\":\"-34.8,-58.2\",\"foto\":\"foto4\"}"));
        Api.esperar(() -> main.findViewById(R.id.img_nodataEnviando).getVisibility() == View.VISIBLE);
        // After a good sync, no visit is left in estado 3 and the last-sync label shows the newly
        // stored time.
        assertTrue(Api.guardadas(3).isEmpty());
        assertEquals(ManageSharedPreferences.getLastSync(main), ((TextView) main.findViewById(R.id.fechaSync)).getText().toString());
    }

    @Test
    public void sincronizarConErrorDelServidorOSinConexionLoAvisa() throws Exception {
        MainActivity main = Api.abrirMain().get();
        Api.esperar(() -> Api.guardadas(1).size() == 3);
        elegir(main, R.id.nav_enviando);

        // A success false answer gives code -3 followed by the server's error text.
        api.responder("/visitas", "{\"success\":false,\"error\":\"Token vencido\"}");
        shadowOf(main).clickMenuItem(R.id.sincVisitas);
        assertEquals("Hubo un error al sincronizar visitas. Reintente. (-3: Token vencido)",
                Api.esperar(ShadowToast::getTextOfLatestToast));

        api.caer();
        shadowOf(main).clickMenuItem(R.id.sincVisitas);
        // Waiting until a second toast exists keeps the first error toast from being read as the
        // connection error, code -4.
        assertEquals("Hubo un error de conexi\u00f3n. Reintente. (-4)",
                Api.esperar(() -> ShadowToast.shownToastCount() == 2 ? ShadowToast.getTextOfLatestToast() : null));
    }

    @Test
    public void laAlarmaSincronizaEnSegundoPlanoHastaCerrarSesion() throws Exception {
        MainActivity main = Api.abrirMain().get();
        Api.esperar(() -> Api.guardadas(1).size() == 3);
        cargada(102, 2, 3);
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Opening MainActivity schedules a repeating alarm every fifteen minutes.
        ShadowAlarmManager.ScheduledAlarm alarma = alarmas.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarma.getIntervalMs());
        // Drops the initial visit list fetch, so the request after the alarm is the sync.
        api.server.takeRequest();

        alarmas.fireAlarm(alarma);
        shadowOf(Looper.getMainLooper()).idle();

        // The alarm alone sends the stored estado 3 visit 102 as resolution 2.
        assertTrue(api.server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("\"id\":102,\"resolucion\":2"));
        // With the stored user cleared, the next alarm must send nothing; 200 ms without a request
        // counts as nothing sent.
        ManageSharedPreferences.setUser(main, null, null);
        alarmas.fireAlarm(alarmas.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(api.server.takeRequest(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void acercaDeMuestraNombreYVersion() {
        MainActivity main = Api.abrirMain().get();

        elegir(main, R.id.nav_acerca);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AcercaFragment);
        assertEquals("Versión 1.0", ((TextView) main.findViewById(R.id.acercaVersion)).getText().toString());
    }

    @Test
    public void cerrarSesionConfirmadoBorraElUsuarioYVuelveAlIngreso() {
        MainActivity main = Api.abrirMain().get();

        elegir(main, R.id.nav_cerrar);
        // Confirming clears the stored user and the last-fetch time, finishes MainActivity and
        // returns to LoginActivity.
        Api.pulsar(DialogInterface.BUTTON_POSITIVE);

        assertNull(ManageSharedPreferences.getUser(main));
        assertNull(ManageSharedPreferences.getLastGet(main));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cerrarSesionCanceladoVuelveAPendientes() {
        MainActivity main = Api.abrirMain().get();
        // Enviando is opened first, to show that cancelling leads back to Pendientes rather than
        // staying on the previous screen.
        elegir(main, R.id.nav_enviando);

        elegir(main, R.id.nav_cerrar);
        // Cancelling keeps the user signed in, checks Pendientes in the drawer and shows
        // VisitasFragment.
        Api.pulsar(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("apaz", ManageSharedPreferences.getUser(main));
        assertFalse(main.isFinishing());
        assertEquals(R.id.nav_pendientes, ((NavigationView) main.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VisitasFragment);
    }
}
