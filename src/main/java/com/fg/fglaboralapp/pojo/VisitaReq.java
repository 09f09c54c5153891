/*
 * Describes one visit result in the shape Gson maps to and from JSON, with each field bound to a
 * snake_case key through @SerializedName. Only the implicit no-argument constructor exists, so an
 * instance is filled field by field through the setters. Unset numbers stay 0 and unset text stays
 * null. With Gson's default settings, null fields are left out of the output while 0 values are
 * still written.
 */
package com.fg.fglaboralapp.pojo;

import com.google.gson.annotations.SerializedName;

public class VisitaReq {
    /**
     * Because id and resolucion are ints, they cannot be null and are written even when never set;
     * an unset id goes out as 0.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("resolucion")
    private int resolucion;
    /**
     * fecha_carga and the four other fecha_ fields are plain strings. This class imposes no date
     * format, so the text that is set is exactly the text serialized.
     */
    @SerializedName("fecha_carga")
    private String fecha_carga;
    @SerializedName("motivo")
    private String motivo;
    @SerializedName("observaciones")
    private String observaciones;
    @SerializedName("firma")
    private String firma;
    @SerializedName("descripcion")
    private String descripcion;
    @SerializedName("fecha_trabaja")
    private String fecha_trabaja;
    @SerializedName("fecha_volver")
    private String fecha_volver;
    @SerializedName("fecha_citado")
    private String fecha_citado;
    @SerializedName("fecha_condiciones")
    private String fecha_condiciones;
    /**
     * cie_10 accepts any string; no code is checked in this class.
     */
    @SerializedName("cie_10")
    private String cie_10;
    @SerializedName("nombre_completo")
    private String nombre_completo;
    @SerializedName("parentesco")
    private String parentesco;
    @SerializedName("documento")
    private String documento;
    /**
     * niega_datos is an int, not a boolean, so a yes/no flag must be turned into a number before
     * it is set. This class does not define which numbers mean what.
     */
    @SerializedName("niega_datos")
    private int niega_datos;
    @SerializedName("coordenadas")
    private String coordenadas;
    /**
     * foto, certificado and firma carry their content as strings inside the same JSON body, so
     * large values make the whole serialized request large.
     */
    @SerializedName("foto")
    private String foto;
    @SerializedName("certificado")
    private String certificado;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResolucion() {
        return resolucion;
    }

    public void setResolucion(int resolucion) {
        this.resolucion = resolucion;
    }

    public String getFecha_carga() {
        return fecha_carga;
    }

    public void setFecha_carga(String fecha_carga) {
        this.fecha_carga = fecha_carga;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getFecha_trabaja() {
        return fecha_trabaja;
    }

    public void setFecha_trabaja(String fecha_trabaja) {
        this.fecha_trabaja = fecha_trabaja;
    }

    public String getFecha_volver() {
        return fecha_volver;
    }

    public void setFecha_volver(String fecha_volver) {
        this.fecha_volver = fecha_volver;
    }

    public String getFecha_citado() {
        return fecha_citado;
    }

    public void setFecha_citado(String fecha_citado) {
        this.fecha_citado = fecha_citado;
    }

    public String getFecha_condiciones() {
        return fecha_condiciones;
    }

    public void setFecha_condiciones(String fecha_condiciones) {
        this.fecha_condiciones = fecha_condiciones;
    }

    public String getCie_10() {
        return cie_10;
    }

    public void setCie_10(String cie_10) {
        this.cie_10 = cie_10;
    }

    public String getNombre_completo() {
        return nombre_completo;
    }

    public void setNombre_completo(String nombre_completo) {
        this.nombre_completo = nombre_completo;
    }

    public String getParentesco() {
        return parentesco;
    }

    public void setParentesco(String parentesco) {
        this.parentesco = parentesco;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public int getNiega_datos() {
        return niega_datos;
    }

    public void setNiega_datos(int niega_datos) {
        this.niega_datos = niega_datos;
    }

    public String getCoordenadas() {
        return coordenadas;
    }

    public void setCoordenadas(String coordenadas) {
        this.coordenadas = coordenadas;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getCertificado() {
        return certificado;
    }

    public void setCertificado(String certificado) {
        this.certificado = certificado;
    }
}
