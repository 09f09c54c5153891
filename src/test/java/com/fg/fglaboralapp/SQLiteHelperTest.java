/*
 * Checks SQLiteHelper against a Robolectric database by merging server-style lists and reading
 * rows back through obtenerVisita and obtenerVisitas. Each list starts with a date row (header 1),
 * followed by visits keyed by codigoInterno, all under user apaz. The tests check four things: a
 * merge updates server fields but keeps locally entered answers and estado; visits missing from a
 * newer list are removed; one date row stays first with the latest date; and every cursor the
 * helper opens is closed.
 */
package com.fg.fglaboralapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.fg.fglaboralapp.controller.SQLiteHelper;
import com.fg.fglaboralapp.models.Domicilio;
import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.utils.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The merge of the server's list into SQLite, as MainActivity runs it: deleteInexistentes, then insertarVisitas. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {
    /**
     * JUnit creates a new instance for each test method, so this helper and its writable handle
     * are obtained again for every test.
     */
    private final SQLiteHelper helper = Api.helper();
    private final SQLiteDatabase db = helper.getWritableDatabase();

    private static Visita header(String fecha) {
        Visita header = new Visita();
        header.setHeader(1);
        header.setFechaHora(fecha);
        return header;
    }

    private static Visita visita(int id, String prestador) {
        Visita visita = new Visita();
        visita.setCodigoInterno(id);
        // codigo is derived from the id, so id 101 gets codigo 5101. Only calle is set on the
        // domicilio, which leaves localidad free for a test to change.
        visita.setCodigo(id + 5000);
        visita.setPrestador(prestador);
        visita.setPaciente("Carlos Ruiz");
        Domicilio domicilio = new Domicilio();
        domicilio.setCalle("Mitre");
        visita.setDomicilio(domicilio);
        return visita;
    }

    /**
     * Both steps get the same list and user, in this order, so rows the list no longer holds are
     * dropped before the list is written.
     */
    private void fusionar(Visita... delServidor) {
        List<Visita> lista = Arrays.asList(delServidor);
        helper.deleteInexistentes(db, lista, "apaz");
        helper.insertarVisitas(db, lista, "apaz");
    }

    @Test
    public void unaVisitaYaGuardadaConservaSusRespuestasYEstado() {
        fusionar(header("16/12/2026"), visita(101, "Metalúrgica Sur"));
        // Mode 1 stores the text as the no-responde observation, as the mode test below shows.
        // Estado 3 is a local change that the next merge must keep.
        helper.actualizarDatosVisita(db, 101, "Casa sin timbre", "foto", 1, "-34.6,-58.4", "apaz");
        helper.actualizarEstadoVisita(db, 101, 3, "apaz");

        Visita mudada = visita(101, "Metalúrgica Norte");
        mudada.getDomicilio().setLocalidad("Lanús");
        fusionar(header("17/12/2026"), mudada);

        Visita guardada = helper.obtenerVisita(db, 101, "apaz");
        assertEquals("Metalúrgica Norte", guardada.getPrestador());
        assertEquals("Lanús", guardada.getDomicilio().getLocalidad());
        assertEquals("Casa sin timbre", guardada.getObsNoResponde());
        assertEquals(3, guardada.getEstado());
        // Two rows means the date row plus the single visit, so the second merge updated visit 101
        // instead of adding a copy.
        assertEquals(2, helper.obtenerVisitas(db, 0, "apaz").size());
    }

    @Test
    public void unaVisitaQueElServidorYaNoTraeSeBorra() {
        fusionar(header("16/12/2026"), visita(101, "A"), visita(102, "B"));

        fusionar(header("16/12/2026"), visita(102, "B"));

        assertNull(helper.obtenerVisita(db, 101, "apaz"));
        // Index 1 is used because the date row sits at index 0 of this list.
        assertEquals(102, helper.obtenerVisitas(db, 1, "apaz").get(1).getCodigoInterno());
    }

    @Test
    public void laFilaDeFechaQuedaPrimeraYTomaLaFechaNueva() {
        fusionar(header("16/12/2026"), visita(101, "A"));

        fusionar(header("17/12/2026"), visita(101, "A"));

        List<Visita> pendientes = helper.obtenerVisitas(db, 1, "apaz");
        // There are still two rows after the second merge, so the date row was replaced rather
        // than duplicated.
        assertEquals(2, pendientes.size());
        assertEquals(1, pendientes.get(0).getHeader());
        assertEquals("17/12/2026", pendientes.get(0).getFechaHora());
    }

    @Test
    public void modoUnoGuardaComoNoRespondeYOtroComoNoRealizable() {
        fusionar(header("16/12/2026"), visita(101, "A"), visita(102, "B"));

        // Modes 1 and 2 send the same kind of input to different observation and image columns.
        // The pair a mode does not use stays null.
        helper.actualizarDatosVisita(db, 101, "Nadie atiende", "foto1", 1, "-34.6,-58.4", "apaz");
        helper.actualizarDatosVisita(db, 102, "Calle cortada", "foto2", 2, "-34.7,-58.3", "apaz");

        Visita noResponde = helper.obtenerVisita(db, 101, "apaz");
        assertEquals("Nadie atiende", noResponde.getObsNoResponde());
        assertEquals("foto1", noResponde.getImgNoResponde());
        assertNull(noResponde.getObsNoRealizable());
        Visita noRealizable = helper.obtenerVisita(db, 102, "apaz");
        assertEquals("Calle cortada", noRealizable.getObsNoRealizable());
        assertEquals("foto2", noRealizable.getImgNoRealizable());
        assertNull(noRealizable.getObsNoResponde());
        assertEquals("-34.7,-58.3", noRealizable.getCoordenadas());
    }

    @Test
    public void lasLecturasDeLaFusionYLasListasCierranSusCursores() {
        List<Cursor> cursores = new ArrayList<>();
        // The cursor factory records every cursor that this helper's queries create, so the test
        // can inspect them after the calls.
        SQLiteHelper contado = new SQLiteHelper(RuntimeEnvironment.getApplication(), "DBFG", (base, driver, tabla, consulta) -> {
            Cursor cursor = new SQLiteCursor(driver, tabla, consulta);
            cursores.add(cursor);
            return cursor;
        }, AppConfig.DB_VERSION);
        SQLiteDatabase base = contado.getWritableDatabase();

        contado.insertarVisitas(base, Arrays.asList(header("16/12/2026"), visita(101, "A")), "apaz");
        contado.obtenerVisita(base, 101, "apaz");
        contado.obtenerVisitas(base, 1, "apaz");

        // Four is the total across the three calls above. Adding or removing a query in any of
        // them changes this count even if every cursor is closed.
        assertEquals(4, cursores.size());
        for (Cursor cursor : cursores) {
            assertTrue(cursor.isClosed());
        }
    }
}
