package com.fg.fglaboralapp;

import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.views.VisitasListener;

/**
 * Implemented by the activity hosting the carga fragments, which cast their activity to this type
 * in onAttach.
 */
public interface OnCargaListener {
    /**
     * ResolucionFragment passes the visit's internal code and the chosen option, 1 to 4.
     */
    void onComenzarCargaClicked(int seleccion, int tipo);
    void onIniciarClicked();
    void onEnviarClicked(int id, String desc, String mapa, int resolucion, String coord);
    void onEnviarClicked(int id, String desc, String foto, String firma, boolean ausente, String nombre, String dni, int resolucion, String coord, String fechaEstado);
    void onEnviarClicked(int id, String descDomicilio, String foto, String firma, String nombre, String apellido, String dni, String telefono, int resolucion, String coord, String fechaEstado);
    void onGuardarClicked(int id, String descDomicilio, String foto, String firma, String nombre, String apellido, String dni, String telefono, int resolucion, int activada, String coord, String fechaEstado);
    /**
     * The fragments read the result from OnFinished(Location) and treat null as a failed lookup.
     */
    void onGetCoordenadas(VisitasListener listener);
    void onEditarVisita(int id, String nombre, String dni,String parentesco, int tipo);
    void onVisualizarVisita(Visita visita);
}
