/*
 * Holds a visit's address as seven independent strings, each with a plain getter and setter.
 * Nothing is validated, trimmed or defaulted, so any part left unset reads back as null. equals
 * and hashCode are not overridden, so two addresses compare by identity.
 */
package com.fg.fglaboralapp.models;

import java.io.Serializable;

/**
 * Address of a visit. Serializable because Visita, which holds one, is.
 */
public class Domicilio implements Serializable {
    private String calle;
    private String numero;
    /**
     * Floor and apartment share one string rather than having a field each.
     */
    private String pisoDepto;
    private String entreCalles;
    private String localidad;
    private String provincia;
    private String pais;

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getPisoDepto() {
        return pisoDepto;
    }

    public void setPisoDepto(String pisoDepto) {
        this.pisoDepto = pisoDepto;
    }

    public String getEntreCalles() {
        return entreCalles;
    }

    public void setEntreCalles(String entreCalles) {
        this.entreCalles = entreCalles;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }
}
