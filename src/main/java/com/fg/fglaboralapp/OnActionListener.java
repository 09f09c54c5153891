/*
 * Callbacks that visit screens invoke on their host, with results coming back asynchronously
 * through a VisitasListener.
 */
package com.fg.fglaboralapp;

import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.views.VisitasListener;

public interface OnActionListener {
    void onVisitaClicked(Visita visita);
    void onVisitasRequest(int estado, VisitasListener listener);
    void onUpdatePassword(String password, VisitasListener listener);
    void onGetVersion(VisitasListener listener);
    void onSincronizarVisitas(VisitasListener listener);
}
