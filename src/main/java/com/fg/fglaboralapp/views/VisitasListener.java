/*
 * Callback whose three OnFinished overloads deliver a visit list, a location or a success flag.
 */
package com.fg.fglaboralapp.views;

import android.location.Location;

import com.fg.fglaboralapp.models.Visita;

import java.util.List;

public interface VisitasListener {
    void OnFinished(List<Visita> list);
    void OnFinished(Location loc);
    void OnFinished(boolean exito);
}
