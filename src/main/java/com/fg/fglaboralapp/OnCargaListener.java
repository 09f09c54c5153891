/*
 * Callbacks that the load fragments call on their host activity, which each fragment casts from in
 * onAttach. Lookups such as coordinates answer through a VisitasListener.
 */
package com.fg.fglaboralapp;

import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.views.VisitasListener;

public interface OnCargaListener {
    void onComenzarCargaClicked(int codigoVisita, int opcion);
    void onIniciarClicked();
    /**
     * Short send used by the no-responde and no-realizable fragments: modo 1 comes from the
     * no-responde form and modo 2 from the no-realizable one.
     */
    void onEnviarClicked(int visita, String observaciones, String foto, int modo, String coordenadas);
    void onEnviarClicked(int visita, String nombre, String parentezco, String documento, boolean seNiega, String breveDesc, String foto, int opcion, String firma, String coordenadas);
    void onEnviarClicked(int visita, String motivo, String observaciones, String trabaja, String volver, String citado, String enCondiciones, String cie, int opcion, String firma, String certificado);
    void onGuardarClicked(int visita, String motivo, String observaciones, String trabaja, String volver, String citado, String enCondiciones, String cie, int opcion, int estado, String firma, String certificado);
    /**
     * Asynchronous: the location, possibly null, arrives through the listener's
     * OnFinished(Location).
     */
    void onGetCoordenadas(VisitasListener listener);
    void onEditarVisita(int visita, String codCie, String motivo, String observaciones, int estado);
    void onVisualizarVisita(Visita visita);
}
