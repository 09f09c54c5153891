/*
 * Models the server reply as Gson parses it: a success flag, an error text, a date string and a
 * list of visits, each with an address. Gson fills the fields by their JSON keys. Keys missing
 * from the reply leave the Java defaults, so success reads false and the list reads null. Some
 * fields in the two nested classes are bound to JSON keys that differ from their field names.
 */
package com.fg.fglaboralapp.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VisitasResponse {

    @SerializedName("error")
    private String error;
    /**
     * A missing success key leaves this false, the same as an explicit failure, so this flag alone
     * cannot tell the two cases apart.
     */
    @SerializedName("success")
    private boolean success;
    /**
     * This is null, not empty, when the reply has no visitas key, so check it before iterating.
     */
    @SerializedName("visitas")
    private List<VisitaResp> visitas;
    @SerializedName("fecha")
    private String fecha;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<VisitaResp> getVisitas() {
        return visitas;
    }

    public void setVisitas(List<VisitaResp> visitas) {
        this.visitas = visitas;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * VisitaResp is a non-static inner class, so creating one in Java code needs an enclosing
     * VisitasResponse, as in response.new VisitaResp().
     */
    public class VisitaResp {
        @SerializedName("id")
        private int id;
        @SerializedName("numero_visita")
        private int numero_visita;
        @SerializedName("prestador")
        private String prestador;
        @SerializedName("paciente")
        private String paciente;
        @SerializedName("direccion")
        private VisitasResponse.DomResp domicilio;
        /**
         * The JSON key observaciones fills the field indicaciones, and direccion fills domicilio.
         * Renaming these fields does not change which keys are read.
         */
        @SerializedName("observaciones")
        private String indicaciones;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getNumero_visita() {
            return numero_visita;
        }

        public void setNumero_visita(int numero_visita) {
            this.numero_visita = numero_visita;
        }

        public String getPrestador() {
            return prestador;
        }

        public void setPrestador(String prestador) {
            this.prestador = prestador;
        }

        public String getPaciente() {
            return paciente;
        }

        public void setPaciente(String paciente) {
            this.paciente = paciente;
        }

        public DomResp getDomicilio() {
            return domicilio;
        }

        public void setDomicilio(DomResp domicilio) {
            this.domicilio = domicilio;
        }

        public String getIndicaciones() {
            return indicaciones;
        }

        public void setIndicaciones(String indicaciones) {
            this.indicaciones = indicaciones;
        }
    }

    /**
     * DomResp is also a non-static inner class and holds the address text; every one of its fields
     * is a String.
     */
    public class DomResp {
        @SerializedName("calle")
        private String calle;
        @SerializedName("numero")
        private String numero;
        @SerializedName("entre_calles")
        private String entre_calles;
        @SerializedName("localidad")
        private String localidad;
        @SerializedName("provincia")
        private String provincia;
        @SerializedName("pais")
        private String pais;
        /**
         * The JSON key departamento fills piso_depto. numero is read as a string, so it is kept
         * exactly as sent.
         */
        @SerializedName("departamento")
        private String piso_depto;

        public String getCalle() {
            return calle;
        }

        public void setCalle(String calle) {
            this.calle = calle;
        }

        public String getEntre_calles() {
            return entre_calles;
        }

        public void setEntre_calles(String entre_calles) {
            this.entre_calles = entre_calles;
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

        public String getPiso_depto() {
            return piso_depto;
        }

        public void setPiso_depto(String piso_depto) {
            this.piso_depto = piso_depto;
        }

        public String getNumero() {
            return numero;
        }

        public void setNumero(String numero) {
            this.numero = numero;
        }
    }

}
