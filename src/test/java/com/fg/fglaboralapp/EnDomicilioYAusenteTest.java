/*
 * Robolectric tests that fill the en domicilio and ausente forms of CargaVisitaActivity through
 * its views and check the stored Visita. They also check how its estado moves: 1 before anything
 * is done, 2 when saved without a CIE code, 3 once sent. Helpers from CargaVisitaActivityTest open
 * the visit, pick an option, take photos, set the location, accept the receipt dialog and read
 * back the stored record. Each test gets its own mock server from servidorConVisita, which
 * tearDown shuts down. Some tests then reopen the stored visit through a detail button to check
 * that it comes back read-only.
 */
package com.fg.fglaboralapp;

import static com.fg.fglaboralapp.CargaVisitaActivityTest.abrirVisita;
import static com.fg.fglaboralapp.CargaVisitaActivityTest.aceptarComprobante;
import static com.fg.fglaboralapp.CargaVisitaActivityTest.cargar;
import static com.fg.fglaboralapp.CargaVisitaActivityTest.guardada;
import static com.fg.fglaboralapp.CargaVisitaActivityTest.sacarFoto;
import static com.fg.fglaboralapp.CargaVisitaActivityTest.ubicacion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.fg.fglaboralapp.models.Visita;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnDomicilioYAusenteTest {
    /**
     * Mock server for one test, created in setUp and shut in tearDown, so each test starts from
     * the same single stored visit.
     */
    private Api api;

    @Before
    public void setUp() throws Exception {
        api = CargaVisitaActivityTest.servidorConVisita();
    }

    @After
    public void tearDown() throws Exception {
        // Shutting the server here keeps a test's leftover responses or requests from reaching the
        // next test's server.
        api.caer();
    }

    /**
     * Sets the text directly, with no key events, so any text watchers still run but no keyboard
     * is involved; the cast fails if the id is not an EditText.
     */
    private static void escribir(CargaVisitaActivity carga, int id, String texto) {
        ((EditText) carga.findViewById(id)).setText(texto);
    }

    /**
     * Draws one stroke, down then move then up, so the pad holds a non-empty signature that later
     * shows up as a non-empty getFirmaDigital.
     */
    private static void firmar(CargaVisitaActivity carga, int id) {
        SignaturePad firma = carga.findViewById(id);
        // All three events share this down time, with event times 0, 20 and 40 ms after it, moving
        // from (10,10) through (60,40) to (90,50).
        long t = SystemClock.uptimeMillis();
        firma.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        firma.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        firma.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 90, 50, 0));
    }

    /** En domicilio loaded with every field, a signature and the certificate photo. */
    private static CargaVisitaActivity enDomicilioCompleto(String cie) {
        CargaVisitaActivity carga = abrirVisita();
        cargar(carga, R.id.rbEnDomicilio);
        escribir(carga, R.id.edMotivo, "Lumbalgia");
        escribir(carga, R.id.edObservaciones, "Reposo");
        escribir(carga, R.id.edTrabaja, "01/12/2026");
        escribir(carga, R.id.edVolver, "20/12/2026");
        escribir(carga, R.id.edCitado, "18/12/2026");
        escribir(carga, R.id.edEnCondiciones, "19/12/2026");
        // The CIE is the only value a caller varies, so the same filled form can be saved without
        // a code or sent with one.
        escribir(carga, R.id.edCie, cie);
        firmar(carga, R.id.edFirma);
        // This photo becomes the certificate image that later tests find in getImgCertificado and
        // in the edCertificado view.
        sacarFoto(carga, R.id.edTomarFoto);
        return carga;
    }

    /** Opens the stored visit again, as from its list, and presses the detail's "Visualizar". */
    private static CargaVisitaActivity visualizar(int boton) {
        // A new activity on the same stored visit, as the list would open it.
        CargaVisitaActivity carga = abrirVisita();
        carga.findViewById(boton).performClick();
        // Runs the work the click posted to the main looper, so the form is filled before the test
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return carga;
    }

    @Test
    public void enDomicilioGuardarLaDejaSinCieConTodoLoCargado() {
        CargaVisitaActivity carga = enDomicilioCompleto("");

        // Guardar stores the form even with an empty CIE.
        carga.findViewById(R.id.btnGuardarEnDom).performClick();

        // The stored record is read only after the receipt dialog has been accepted.
        aceptarComprobante(carga);
        Visita visita = guardada();
        // Estado 2 is the saved-without-CIE state, which MainActivityTest lists under the Sin CIE
        // menu.
        assertEquals(2, visita.getEstado());
        assertEquals("Lumbalgia", visita.getMotivo());
        assertEquals("20/12/2026", visita.getVolver());
        assertEquals("19/12/2026", visita.getEnCondiciones());
        assertTrue(visita.getFirmaDigital().length() > 0);
        assertTrue(visita.getImgCertificado().length() > 0);
    }

    @Test
    public void enDomicilioEnviarExigeElCie() {
        CargaVisitaActivity carga = enDomicilioCompleto("");
        // Sending with an empty CIE stops at a toast and writes nothing: the motivo is still null
        // and the estado is still 1.
        carga.findViewById(R.id.btnEnviarEnDom).performClick();
        assertEquals("Ingrese el código CIE-10 para enviar.", ShadowToast.getTextOfLatestToast());
        assertNull(guardada().getMotivo());
        assertEquals(1, guardada().getEstado());

        // The same activity is used again, so every other field is still filled and only the CIE
        // is added.
        escribir(carga, R.id.edCie, "M54.5");
        carga.findViewById(R.id.btnEnviarEnDom).performClick();

        aceptarComprobante(carga);
        assertEquals("M54.5", guardada().getCodCie());
        // Sending with a CIE goes straight from estado 1 to 3, skipping the saved state.
        assertEquals(3, guardada().getEstado());
    }

    @Test
    public void ausenteSeEnviaConCoordenadasYSeVeSoloParaLeer() {
        CargaVisitaActivity carga = abrirVisita();
        cargar(carga, R.id.rbAusente);
        escribir(carga, R.id.auNombre, "Marta Ruiz");
        escribir(carga, R.id.auParentezco, "Esposa");
        escribir(carga, R.id.auDocumento, "20111222");
        ((CheckBox) carga.findViewById(R.id.auSeNiega)).setChecked(true);
        escribir(carga, R.id.auDescripcion, "Dice que salió");
        sacarFoto(carga, R.id.auTomarFoto);
        firmar(carga, R.id.auFirma);
        // With no coordinates, the ausente send must refuse.
        ubicacion(null, null);
        carga.findViewById(R.id.btnEnviarAusente).performClick();
        // Api.esperar is used because the toast appears only after the location attempt, not at
        // once on the click.
        assertEquals("No se pudieron obtener las coordenadas. Intente nuevamente.", Api.esperar(ShadowToast::getTextOfLatestToast));
        // Nothing from the ausente form reached the record.
        assertNull(guardada().getNombreAusente());

        // The stored coordinates are the latitude and longitude joined by a comma with no space,
        // as the assertion below shows.
        ubicacion(-34.6, -58.4);
        carga.findViewById(R.id.btnEnviarAusente).performClick();

        aceptarComprobante(carga);
        Visita visita = guardada();
        assertEquals("Marta Ruiz", visita.getNombreAusente());
        assertEquals("Esposa", visita.getParentezcoAusente());
        assertEquals("20111222", visita.getDocAusente());
        // The checked auSeNiega box is stored as the boolean niegaAusente.
        assertTrue(visita.isNiegaAusente());
        assertEquals("Dice que salió", visita.getDescAusente());
        assertTrue(visita.getImgAusente().length() > 0);
        assertTrue(visita.getFirmaDigital().length() > 0);
        assertEquals("-34.6,-58.4", visita.getCoordenadas());
        assertEquals(3, visita.getEstado());

        // A sent visit is opened through the Enviando detail button, which shows the stored
        // values, disables sending and loads the stored photo.
        CargaVisitaActivity vista = visualizar(R.id.btnVisualizarEnv);
        assertEquals("Marta Ruiz", ((EditText) vista.findViewById(R.id.auNombre)).getText().toString());
        assertFalse(vista.findViewById(R.id.btnEnviarAusente).isEnabled());
        assertNotNull(((ImageView) vista.findViewById(R.id.auFoto)).getDrawable());
    }

    @Test
    public void sinCieSeCompletaYSeEnviaConElCie() throws Exception {
        // Saves without a CIE, leaving the visit in estado 2 for the Sin CIE detail button.
        enDomicilioCompleto("").findViewById(R.id.btnGuardarEnDom).performClick();

        CargaVisitaActivity carga = visualizar(R.id.btnVisualizarSin);
        assertEquals("Lumbalgia", ((EditText) carga.findViewById(R.id.edMotivo)).getText().toString());
        // In this view the form keeps its values, but saving again is disabled and only sending
        // stays open.
        assertFalse(carga.findViewById(R.id.btnGuardarEnDom).isEnabled());
        carga.findViewById(R.id.btnEnviarEnDom).performClick();
        // Sending from the Sin CIE view still needs the code, so the estado stays 2.
        assertEquals(2, guardada().getEstado());
        escribir(carga, R.id.edCie, "M54.5");
        carga.findViewById(R.id.btnEnviarEnDom).performClick();
        aceptarComprobante(carga);
        assertEquals(3, guardada().getEstado());

        MainActivity main = Api.abrirMain().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_enviando, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The next visit list fetch gets an empty list, so the only request that carries a body of
        // interest is the sync.
        api.responder("/visitas", Api.visitas());
        shadowOf(main).clickMenuItem(R.id.sincVisitas);
        String enviado = null;
        // Reads up to five requests, waiting up to 5 s for each, and stops at the first body that
        // contains "resolucion". Any visit list fetches that come first are passed over.
        for (int i = 0; i < 5 && (enviado == null || !enviado.contains("resolucion")); i++) {
            enviado = api.server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        }
        // Visit 101 is sent as resolution 1 (en domicilio) and carries the CIE added in the Sin
        // CIE view.
        assertTrue(enviado, enviado.contains("\"id\":101,\"resolucion\":1,") && enviado.contains("\"cie_10\":\"M54.5\""));
    }

    @Test
    public void enviandoMuestraLoGuardadoSoloParaLeer() {
        // Sent at once with a CIE, so the visit goes straight to estado 3.
        enDomicilioCompleto("M54.5").findViewById(R.id.btnEnviarEnDom).performClick();

        CargaVisitaActivity carga = visualizar(R.id.btnVisualizarEnv);

        assertEquals("M54.5", ((EditText) carga.findViewById(R.id.edCie)).getText().toString());
        // The CIE field is read-only here: it keeps its text but cannot take focus.
        assertFalse(carga.findViewById(R.id.edCie).isFocusable());
        assertFalse(carga.findViewById(R.id.btnEnviarEnDom).isEnabled());
        assertNotNull(((ImageView) carga.findViewById(R.id.edCertificado)).getDrawable());

    }

    @Test
    public void cadaFormaDeEnviarGuardaSusColumnasYPasaAEnviando() {
        CargaVisitaActivity carga = abrirVisita();
        // Calls the en domicilio overload directly, with resolution 1, skipping the form's checks.
        carga.onEnviarClicked(101, "Lumbalgia", "Reposo", "01/12", "20/12", "18/12", "19/12", "M54.5", 1, "firma", "cert");
        Visita visita = guardada();
        assertEquals("M54.5", visita.getCodCie());
        assertEquals("cert", visita.getImgCertificado());
        assertEquals(3, visita.getEstado());

        // Resets the estado to 1 so that the next overload starts again from pending.
        Api.helper().actualizarEstadoVisita(Api.helper().getWritableDatabase(), 101, 1, "apaz");
        // Ausente overload, with resolution 3, the boolean niega flag and the coordinates as its
        // last argument.
        carga.onEnviarClicked(101, "Marta Ruiz", "Esposa", "20111222", true, "Salió", "foto", 3, "firma3", "-34.6,-58.4");
        visita = guardada();
        assertEquals("Marta Ruiz", visita.getNombreAusente());
        assertEquals("firma3", visita.getFirmaDigital());
        assertEquals(3, visita.getEstado());

        Api.helper().actualizarEstadoVisita(Api.helper().getWritableDatabase(), 101, 1, "apaz");
        // The five-argument overload is resolution 4: observation, photo and coordinates.
        carga.onEnviarClicked(101, "Calle cortada", "foto4", 4, "-34.8,-58.2");
        visita = guardada();
        assertEquals("Calle cortada", visita.getObsNoRealizable());
        assertEquals("-34.8,-58.2", visita.getCoordenadas());
        // The motivo from the first send is still there after the fourth, so each form writes only
        // its own columns and leaves the others as they were.
        assertEquals("Lumbalgia", visita.getMotivo());
        assertEquals(3, visita.getEstado());
    }
}
