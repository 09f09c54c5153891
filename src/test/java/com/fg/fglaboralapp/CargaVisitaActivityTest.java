/*
 * Robolectric tests of recording a visit's outcome. Each test starts an Api MockWebServer that
 * lists visit 101 and answers the server time, signs in, opens MainActivity, and waits for the
 * pending visits to be stored. It then opens CargaVisitaActivity for 101 from the intent
 * MainActivity starts. Helpers drive the detail screen, the outcome choice, the camera and the
 * GPS. They read the visit back from SQLite to check respuesta, fechaHora, estado, coordinates and
 * photos. Several tests open more than one activity against the same server and database.
 */
package com.fg.fglaboralapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fg.fglaboralapp.models.Visita;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CargaVisitaActivityTest {
    /**
     * A fresh server for each test: setUp builds it and tearDown shuts it down.
     */
    private Api api;

    @Before
    public void setUp() throws Exception {
        api = servidorConVisita();
    }

    /** The server has visit 101 pending and answers the time; location may be used. */
    static Api servidorConVisita() throws Exception {
        Api api = new Api();
        api.responder("/visitas", Api.visitas(Api.visita(101, "Carlos Ruiz")));
        api.responder("/fecha", "{\"fecha_hora\":\"17/12/2026 08:30:00\"}");
        // Granted to the application so that the location lookups made by the send buttons have
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return api;
    }

    @After
    public void tearDown() throws Exception {
        // Stops this test's server, so the next test starts its own.
        api.caer();
    }

    /** Fetches the Pendientes and opens visit 101 as a tap on its row does. */
    static CargaVisitaActivity abrirVisita() {
        return controladorDeVisita().get();
    }

    private static ActivityController<CargaVisitaActivity> controladorDeVisita() {
        MainActivity main = Api.abrirMain().get();
        // Waits until exactly two estado 1 visits are stored for apaz. esperar gives up after 200
        // rounds of about 20 ms and returns the last value, so a count that never reaches 2 does
        // not fail here, only later.
        Api.esperar(() -> Api.guardadas(1).size() == 2);
        // The visit is read back as stored by the fetch and passed to the row-tap handler.
        // getNextStartedActivity then takes the intent it started, so this must be the first
        // activity MainActivity starts after setup.
        main.onVisitaClicked(Api.helper().obtenerVisita(Api.helper().getReadableDatabase(), 101, "apaz"));
        return Robolectric.buildActivity(CargaVisitaActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static Fragment pantalla(CargaVisitaActivity carga) {
        // The outcome screens replace each other in containerCarga, so the current screen is
        // whichever fragment holds that container now.
        return carga.getSupportFragmentManager().findFragmentById(R.id.containerCarga);
    }

    /** pedirCarga, then the outcome screen once the time is in. */
    static Fragment cargar(CargaVisitaActivity carga, int opcion) {
        pedirCarga(carga, opcion);
        // The supplier returns null while ResolucionFragment, where the option is picked, is still
        // shown, so esperar keeps idling until the screen opened after the time answer replaces
        // it. If the retry limit runs out, whatever is there is returned.
        return Api.esperar(() -> pantalla(carga) instanceof ResolucionFragment ? null : pantalla(carga));
    }

    /** Detail, "Iniciar", the option's radio button, "Cargar": the time request goes out. */
    private static void pedirCarga(CargaVisitaActivity carga, int opcion) {
        carga.findViewById(R.id.btnIniciar).performClick();
        // Idling lets the view that Iniciar opens be attached before its radio buttons and Cargar
        // are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        carga.findViewById(opcion).performClick();
        // There is no idle after Cargar, so the caller decides how to wait; that lets a test stop
        // the activity while the time request is still out.
        carga.findViewById(R.id.btnCargar).performClick();
    }

    static Visita guardada() {
        // Read from SQLite on each call, so assertions see what the app last wrote.
        return Api.helper().obtenerVisita(Api.helper().getReadableDatabase(), 101, "apaz");
    }

    /** The host's camera app answers ACTION_IMAGE_CAPTURE with a thumbnail. */
    static Bitmap sacarFoto(Activity activity, int boton) {
        activity.findViewById(boton).performClick();
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.getAction());
        // A tiny 4x3 bitmap is enough to stand as the camera thumbnail, and the same object is
        // returned for comparison with what the screen shows.
        Bitmap foto = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // Delivered through the activity as a result carrying a "data" extra, the form the
        // fragments read the thumbnail from.
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        return foto;
    }

    /** The device's last known location, or none. */
    static void ubicacion(Double latitud, Double longitud) {
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null latitude stores a null last-known fix, which is the no-coordinates case. longitud
        // is unboxed only when latitud is set, so it must then be non-null.
        Location location = null;
        if (latitud != null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitud);
            location.setLongitude(longitud);
        }
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The success dialog's "Aceptar" returns 100 and closes. */
    static void aceptarComprobante(Activity activity) {
        // esperar retries because the dialog appears only after the save. The receipt number is
        // the internal code 101, not the numero_visita 5101 (101 + 5000) that the server also
        // sent.
        assertEquals("Visita actualizada con éxito. Su número de comprobante es 101", Api.esperar(Api::mensajeDialogo));
        Api.pulsar(DialogInterface.BUTTON_POSITIVE);
        // 100 is the result code that the receipt's Aceptar sets before finishing.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iniciarMuestraElDetalleYCargarPideUnaOpcionYLaHoraDelServidor() throws Exception {
        CargaVisitaActivity carga = abrirVisita();
        assertEquals("Metalúrgica Sur", ((TextView) carga.findViewById(R.id.detPrestador)).getText().toString());
        // Street, number and floor are joined with spaces: Mitre, 450 and 2A give "Mitre 450 2A".
        assertEquals("Mitre 450 2A", ((TextView) carga.findViewById(R.id.detDireccion)).getText().toString());
        assertEquals("Tocar timbre", ((TextView) carga.findViewById(R.id.detIndicaciones)).getText().toString());

        carga.findViewById(R.id.btnIniciar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        carga.findViewById(R.id.btnCargar).performClick();
        // Cargar with no option chosen only shows this toast and stays on the choice.
        assertEquals("Seleccione una opción para poder continuar.", ShadowToast.getTextOfLatestToast());

        carga.findViewById(R.id.rbNoResponde).performClick();
        carga.findViewById(R.id.btnCargar).performClick();
        Api.esperar(() -> pantalla(carga) instanceof NoRespondeFragment);

        // The server's time string is stored as fechaHora exactly as sent and shown on the No
        // responde screen; respuesta 2 marks No responde.
        assertEquals("17/12/2026 08:30:00", guardada().getFechaHora());
        assertEquals(2, guardada().getRespuesta());
        assertEquals("17/12/2026 08:30:00", ((TextView) carga.findViewById(R.id.nrFechaHora)).getText().toString());
    }

    @Test
    public void cadaOpcionAbreSuPantalla() {
        // The options are listed in respuesta order, so index i stores respuesta i + 1, from En
        // domicilio as 1 to No realizable as 4. A fresh activity is opened for each option, and
        // each pass overwrites visit 101's respuesta.
        int[] opciones = {R.id.rbEnDomicilio, R.id.rbNoResponde, R.id.rbAusente, R.id.rbNoRealizable};
        Class<?>[] pantallas = {EnDomicilioFragment.class, NoRespondeFragment.class, AusenteFragment.class,
                NoRealizableFragment.class};
        for (int i = 0; i < opciones.length; i++) {
            assertEquals(pantallas[i], cargar(abrirVisita(), opciones[i]).getClass());
            assertEquals(i + 1, guardada().getRespuesta());
        }
    }

    @Test
    public void sinServidorOConHoraIlegibleUsaElRelojDelEquipo() throws Exception {
        // Only the dd/MM/yyyy prefix is compared, because the fallback time comes from the device
        // clock and its seconds can't be predicted.
        String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // A fecha_hora that is not a date, "mañana", must be handled like no answer.
        api.responder("/fecha", "{\"fecha_hora\":\"mañana\"}");
        cargar(abrirVisita(), R.id.rbNoResponde);
        assertTrue(guardada().getFechaHora().startsWith(hoy));

        CargaVisitaActivity carga = abrirVisita();
        // The server is shut only after the activity is open, so the pending fetch succeeded and
        // only the time request fails to connect.
        api.caer();
        cargar(carga, R.id.rbNoRealizable);
        assertTrue(guardada().getFechaHora().startsWith(hoy));
    }

    @Test
    public void laHoraQueLlegaConLaPantallaDetenidaOCerradaNoLaRompe() {
        ActivityController<CargaVisitaActivity> controlador = controladorDeVisita();
        CargaVisitaActivity carga = controlador.get();
        // retener holds the time answer until soltar. The activity is paused, has its state saved
        // and is stopped before the answer arrives, so the answer is handled while a fragment
        // change cannot be committed. respuesta 4 must still be stored meanwhile.
        api.retener();
        pedirCarga(carga, R.id.rbNoRealizable);
        controlador.pause().saveInstanceState(new Bundle()).stop();
        api.soltar();
        Api.esperar(() -> guardada().getRespuesta() == 4);
        // After restart and resume, the deferred screen change has been applied and No realizable
        // is shown.
        controlador.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pantalla(carga) instanceof NoRealizableFragment);

        controlador = controladorDeVisita();
        api.retener();
        pedirCarga(controlador.get(), R.id.rbNoRealizable);
        // This time the activity is destroyed before the answer arrives.
        controlador.pause().stop().destroy();
        api.soltar();
        // getRequestCount counts every request this server has seen in the test, both rounds
        // included. There is no assertion afterwards: passing means the late answer to a destroyed
        // activity threw nothing on the main looper.
        Api.esperar(() -> api.server.getRequestCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noRespondeExigeFotoYGuardaConCoordenadas() {
        CargaVisitaActivity carga = abrirVisita();
        cargar(carga, R.id.rbNoResponde);
        ((EditText) carga.findViewById(R.id.etDescDomicilio)).setText("Casa con rejas");
        // A description alone is not enough: without a photo, send only shows the toast.
        carga.findViewById(R.id.btnEnviarNoesponse).performClick();
        assertEquals("Adjunte una foto para continuar.", ShadowToast.getTextOfLatestToast());

        Bitmap foto = sacarFoto(carga, R.id.ibTomarFoto);
        // The bitmap shown is the one the camera reply carried.
        assertEquals(foto, ((BitmapDrawable) ((ImageView) carga.findViewById(R.id.ivFoto)).getDrawable()).getBitmap());
        // The fix is set before sending because the location is looked up at send time.
        ubicacion(-34.6, -58.4);
        carga.findViewById(R.id.btnEnviarNoesponse).performClick();

        aceptarComprobante(carga);
        Visita visita = guardada();
        assertEquals("Casa con rejas", visita.getObsNoResponde());
        assertTrue(visita.getImgNoResponde().length() > 0);
        // Latitude and longitude are joined with a comma using Java's double-to-text form, so
        // -34.6 and -58.4 give "-34.6,-58.4".
        assertEquals("-34.6,-58.4", visita.getCoordenadas());
        // Estado 3 marks the visit as sent.
        assertEquals(3, visita.getEstado());
    }

    @Test
    public void sinUbicacionNoGuardaYLoAvisa() {
        CargaVisitaActivity carga = abrirVisita();
        cargar(carga, R.id.rbNoResponde);
        sacarFoto(carga, R.id.ibTomarFoto);
        ubicacion(null, null);

        carga.findViewById(R.id.btnEnviarNoesponse).performClick();

        // esperar is needed because the toast appears only after the asynchronous location answer.
        assertEquals("No se pudieron obtener las coordenadas. Intente nuevamente.", Api.esperar(ShadowToast::getTextOfLatestToast));
        // With no fix nothing is stored: coordinates stay null and estado stays 1, so the same
        // form can be sent again.
        assertNull(guardada().getCoordenadas());
        assertEquals(1, guardada().getEstado());
    }

    @Test
    public void noRealizableSeEnviaSinFoto() {
        CargaVisitaActivity carga = abrirVisita();
        cargar(carga, R.id.rbNoRealizable);
        ((EditText) carga.findViewById(R.id.noObservaciones)).setText("Calle cortada");
        sacarFoto(carga, R.id.ibnTomarFoto);
        ubicacion(null, null);
        carga.findViewById(R.id.btnEnviarNoRealizable).performClick();
        // A first send with a photo but no fix fails with the toast; waiting for it makes sure
        // that attempt is over before the photo is deleted.
        Api.esperar(ShadowToast::getTextOfLatestToast);
        carga.findViewById(R.id.ibnEliminarFoto).performClick();
        ubicacion(-34.7, -58.3);

        carga.findViewById(R.id.btnEnviarNoRealizable).performClick();

        aceptarComprobante(carga);
        Visita visita = guardada();
        assertEquals("Calle cortada", visita.getObsNoRealizable());
        assertNull(visita.getObsNoResponde());
        // The deleted photo is stored as null, not as an empty string, and the No responde field
        // is left untouched.
        assertNull(visita.getImgNoRealizable());
        assertEquals("-34.7,-58.3", visita.getCoordenadas());
        assertEquals(3, visita.getEstado());
    }

    @Test
    public void volverDesdeLaEleccionPreguntaYAlConfirmarDescartaLoCargado() {
        CargaVisitaActivity carga = abrirVisita();
        cargar(carga, R.id.rbNoResponde);
        // The first back press from an outcome screen returns to the choice without asking.
        carga.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pantalla(carga) instanceof ResolucionFragment);

        carga.onBackPressed();
        assertEquals("Si sale perderá lo cargado.", Api.mensajeDialogo());
        // Declining keeps the choice screen and the stored respuesta 2.
        Api.pulsar(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pantalla(carga) instanceof ResolucionFragment);
        assertEquals(2, guardada().getRespuesta());

        carga.onBackPressed();
        Api.pulsar(DialogInterface.BUTTON_POSITIVE);
        // Confirming resets the visit in SQLite to respuesta 0, an empty fechaHora and estado 1.
        // It then finishes with result 100, the same code the receipt dialog uses.
        assertEquals(0, guardada().getRespuesta());
        assertEquals("", guardada().getFechaHora());
        assertEquals(1, guardada().getEstado());
        assertEquals(100, shadowOf(carga).getResultCode());
        assertTrue(carga.isFinishing());
    }
}
