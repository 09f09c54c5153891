/*
 * Holds all data for one visit in a single mutable, Java-serializable object: numeric codes, text
 * fields, a Domicilio object, image and signature strings, and location text. An instance is built
 * either empty and filled through the setters, or in one step through the constructor that takes
 * every field. Nothing is checked or derived, so each getter returns exactly what was last stored.
 * Because the class implements Serializable, writing an instance with Java serialization also
 * writes its nested Domicilio.
 */
package com.fg.fglaboralapp.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class's
 * shape. Adding, removing or retyping a field changes that value, and instances serialized before
 * the change can no longer be read back.
 */
public class Visita implements Serializable {
    private int codigo;
    private String prestador;
    private String paciente;
    /**
     * This is the only field whose type is another project class. Java serialization of a Visita
     * writes it as well, so a non-null value whose class is not serializable makes the write fail
     * with NotSerializableException.
     */
    private Domicilio domicilio;
    private String indicaciones;
    /**
     * This field and the other int fields (codigo, estado, header, codigoInterno) start at 0 after
     * the no-argument constructor. A stored 0 therefore cannot be told apart from a value that was
     * never set, using this class alone.
     */
    private int respuesta;
    private String motivo;
    private String observaciones;
    /**
     * trabaja, volver, citado and enCondiciones are plain strings. No date or other format is
     * checked here, so any text stored is returned unchanged.
     */
    private String trabaja;
    private String volver;
    private String citado;
    private String enCondiciones;
    private String codCie;
    /**
     * Each field ending in Ausente, NoRealizable or NoResponde stays null (false for niegaAusente)
     * until its setter is called. Nothing here ties them to the value of respuesta.
     */
    private String nombreAusente;
    private String parentezcoAusente;
    private String docAusente;
    private String descAusente;
    /**
     * Images and the signature are held as strings, not bytes or files, so their encoding is
     * decided entirely by whoever sets them.
     */
    private String imgAusente;
    private boolean niegaAusente;
    private String obsNoRealizable;
    private String imgNoRealizable;
    private String obsNoResponde;
    private String imgNoResponde;
    private int estado;
    private String fechaHora;
    private int header;
    private String firmaDigital;
    private int codigoInterno;
    private String coordenadas;
    private String imgCertificado;


    /**
     * Leaves every reference field null, every int 0 and niegaAusente false; callers fill the
     * object through the setters afterwards.
     */
    public Visita() {
    }

    /**
     * Takes one argument per field, in declaration order from codigo to imgCertificado. Many
     * neighbouring parameters are Strings, so swapping two of them still compiles but stores the
     * values in the wrong fields. Adding a field means extending this signature and every call
     * that uses it.
     */
    public Visita(int codigo, String prestador, String paciente, Domicilio domicilio, String indicaciones, int respuesta, String motivo, String observaciones, String trabaja, String volver, String citado, String enCondiciones, String codCie, String nombreAusente, String parentezcoAusente, String docAusente, String descAusente, String imgAusente, boolean niegaAusente, String obsNoRealizable, String imgNoRealizable, String obsNoResponde, String imgNoResponde, int estado, String fechaHora, int header, String firmaDigital, int codigoInterno, String coordenadas, String imgCertificado) {
        this.codigo = codigo;
        this.prestador = prestador;
        this.paciente = paciente;
        this.domicilio = domicilio;
        this.indicaciones = indicaciones;
        this.respuesta = respuesta;
        this.motivo = motivo;
        this.observaciones = observaciones;
        this.trabaja = trabaja;
        this.volver = volver;
        this.citado = citado;
        this.enCondiciones = enCondiciones;
        this.codCie = codCie;
        this.nombreAusente = nombreAusente;
        this.parentezcoAusente = parentezcoAusente;
        this.docAusente = docAusente;
        this.descAusente = descAusente;
        this.imgAusente = imgAusente;
        this.niegaAusente = niegaAusente;
        this.obsNoRealizable = obsNoRealizable;
        this.imgNoRealizable = imgNoRealizable;
        this.obsNoResponde = obsNoResponde;
        this.imgNoResponde = imgNoResponde;
        this.estado = estado;
        this.fechaHora = fechaHora;
        this.header = header;
        this.firmaDigital = firmaDigital;
        this.codigoInterno = codigoInterno;
        this.coordenadas = coordenadas;
        this.imgCertificado = imgCertificado;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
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

    /**
     * Returns the stored reference itself, so changes made through the returned object also change
     * this visit's address.
     */
    public Domicilio getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(Domicilio domicilio) {
        this.domicilio = domicilio;
    }

    public String getIndicaciones() {
        return indicaciones;
    }

    public void setIndicaciones(String indicaciones) {
        this.indicaciones = indicaciones;
    }

    public int getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(int respuesta) {
        this.respuesta = respuesta;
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

    public String getTrabaja() {
        return trabaja;
    }

    public void setTrabaja(String trabaja) {
        this.trabaja = trabaja;
    }

    public String getVolver() {
        return volver;
    }

    public void setVolver(String volver) {
        this.volver = volver;
    }

    public String getCitado() {
        return citado;
    }

    public void setCitado(String citado) {
        this.citado = citado;
    }

    public String getEnCondiciones() {
        return enCondiciones;
    }

    public void setEnCondiciones(String enCondiciones) {
        this.enCondiciones = enCondiciones;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public int getHeader() {
        return header;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public String getNombreAusente() {
        return nombreAusente;
    }

    public void setNombreAusente(String nombreAusente) {
        this.nombreAusente = nombreAusente;
    }

    public String getDocAusente() {
        return docAusente;
    }

    public void setDocAusente(String docAusente) {
        this.docAusente = docAusente;
    }

    public String getDescAusente() {
        return descAusente;
    }

    public void setDescAusente(String descAusente) {
        this.descAusente = descAusente;
    }

    public String getImgAusente() {
        return imgAusente;
    }

    public void setImgAusente(String imgAusente) {
        this.imgAusente = imgAusente;
    }

    /**
     * The getter uses the is prefix, which bean-style tools read as the boolean property
     * niegaAusente.
     */
    public boolean isNiegaAusente() {
        return niegaAusente;
    }

    public void setNiegaAusente(boolean niegaAusente) {
        this.niegaAusente = niegaAusente;
    }

    public String getObsNoRealizable() {
        return obsNoRealizable;
    }

    public void setObsNoRealizable(String obsNoRealizable) {
        this.obsNoRealizable = obsNoRealizable;
    }

    public String getImgNoRealizable() {
        return imgNoRealizable;
    }

    public void setImgNoRealizable(String imgNoRealizable) {
        this.imgNoRealizable = imgNoRealizable;
    }

    public String getObsNoResponde() {
        return obsNoResponde;
    }

    public void setObsNoResponde(String obsNoResponde) {
        this.obsNoResponde = obsNoResponde;
    }

    public String getImgNoResponde() {
        return imgNoResponde;
    }

    public void setImgNoResponde(String imgNoResponde) {
        this.imgNoResponde = imgNoResponde;
    }

    public String getCodCie() {
        return codCie;
    }

    public void setCodCie(String codCie) {
        this.codCie = codCie;
    }

    public String getParentezcoAusente() {
        return parentezcoAusente;
    }

    public void setParentezcoAusente(String parentezcoAusente) {
        this.parentezcoAusente = parentezcoAusente;
    }

    public String getFirmaDigital() {
        return firmaDigital;
    }

    public void setFirmaDigital(String firmaDigital) {
        this.firmaDigital = firmaDigital;
    }

    public int getCodigoInterno() {
        return codigoInterno;
    }

    public void setCodigoInterno(int codigoInterno) {
        this.codigoInterno = codigoInterno;
    }

    public String getCoordenadas() {
        return coordenadas;
    }

    public void setCoordenadas(String coordenadas) {
        this.coordenadas = coordenadas;
    }

    public String getImgCertificado() {
        return imgCertificado;
    }

    public void setImgCertificado(String imgCertificado) {
        this.imgCertificado = imgCertificado;
    }
}
