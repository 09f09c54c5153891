/*
 * Keeps each user's visit records in one SQLite table, Visitas, where a row is found by
 * codigo_interno together with usuario. A row is either a full visit (header 0), with patient,
 * address and outcome fields, or a header row (header 1) that holds only codigo, codigo_interno,
 * estado and fecha_hora. insertarVisitas merges a received list into the table: it inserts rows it
 * does not have yet and refreshes the initial data of rows it already has. deleteInexistentes then
 * removes local rows that are missing from that list. The actualizar methods each rewrite one
 * group of columns of a single row, and the obtener methods rebuild Visita objects from the
 * columns by position; every method works on an open SQLiteDatabase passed in by the caller.
 */
package com.fg.fglaboralapp.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fg.fglaboralapp.models.Domicilio;
import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.utils.FormatDates;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the Visitas table on first open and rebuilds it on version change; every query and update
 * below filters on usuario, so rows of different users share the table without mixing.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    static final String TBL_VISITAS = "Visitas";
    /**
     * Static, so all instances share it; each constructor call replaces it with the context it was
     * given.
     */
    private static Context context;

    /**
     * The table has no primary key or unique constraint, so nothing in SQLite stops two rows with
     * the same codigo_interno and usuario; insertarVisitas checks visitaExiste before inserting to
     * avoid that. Column order here does not matter for reads, which use the campos arrays
     * instead.
     */
    String sqlCreateVisitas = "CREATE TABLE " + TBL_VISITAS + "(" +
            "codigo INTEGER, " +
            "prestador TEXT, " +
            "paciente TEXT, " +
            "calle TEXT, " +
            "numero TEXT, " +
            "piso_depto TEXT, " +
            "entre_calles TEXT, " +
            "localidad TEXT, " +
            "provincia TEXT, " +
            "pais TEXT, " +
            "indicaciones TEXT, " +
            "respuesta INTEGER, " +
            "motivo TEXT, " +
            "observaciones TEXT, " +
            "trabaja TEXT, " +
            "volver TEXT, " +
            "citado TEXT, " +
            "encondiciones TEXT, " +
            "cod_cie TEXT," +
            "nombre_ausente TEXT, " +
            "parentezco_ausente TEXT, " +
            "doc_ausente TEXT, " +
            "desc_ausente TEXT, " +
            "img_ausente TEXT, " +
            "niega_ausente INTEGER, " +
            "obs_norealizable TEXT, " +
            "foto_norealizable TEXT, " +
            "obs_noresponde TEXT, " +
            "foto_noresponde TEXT,"+
            "estado INTEGER, " +
            "fecha_hora TEXT, " +
            "firma_digital TEXT, " +
            "codigo_interno INTEGER, " +
            "header INTEGER, " +
            "coordenadas TEXT, " +
            "usuario TEXT, " +
            "certificado TEXT, " +
            "prueba TEXT " + ")";


    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Stores the context statically after the superclass has taken it, so the most recently
        // built helper decides the stored value.
        SQLiteHelper.context = context;
    }


    /**
     * Runs only when the database file has no schema yet, creating the single Visitas table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreateVisitas);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all stored visits of every user and recreates it
        // empty; no data is carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_VISITAS);
        onCreate(db);
    }


    /**
     * Removes every row of the user, header row included; returns false only if delete throws, and
     * deleting zero rows still counts as success.
     */
    public boolean deleteVisitas(SQLiteDatabase db, String usuario) {
        boolean exito = true;
        String[] args = new String[1];
        args[0]=usuario;
        try {
            db.delete(TBL_VISITAS, "usuario=?", args);
        } catch (Exception ex) {
            exito = false;
        }
        return exito;
    }

    /**
     * Deletes the one row whose codigo_interno and usuario match; a missing row is not an error
     * and still returns true.
     */
    public boolean deleteVisita(SQLiteDatabase db, int codigo_interno, String usuario) {
        boolean exito = true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigo_interno);
        args[1]=usuario;

        try {
            db.delete(TBL_VISITAS, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito = false;
        }
        return exito;
    }

    /**
     * Overload told apart by its int argument: deletes all of the user's rows in the given estado,
     * for example every row with estado 3.
     */
    public boolean deleteVisitas(SQLiteDatabase db, int estado, String usuario) {
        boolean exito = true;
        String[] args = new String[2];
        args[0] = String.valueOf(estado);
        args[1]=usuario;

        try {
            db.delete(TBL_VISITAS, "estado=? and usuario=?", args);
        } catch (Exception ex) {
            exito = false;
        }
        return exito;
    }



    /**
     * Removes local rows whose codigo_interno does not appear in the given list. For example,
     * stored codes 5, 7 and 9 with an incoming list of 5 and 9 delete only 7. The nested loop
     * compares every stored row with every incoming one.
     */
    public boolean deleteInexistentes(SQLiteDatabase db, List<Visita> visitas, String usuario) {
        boolean exito=true;
        // estado 0 makes obtenerVisitas skip the estado filter, so this reads all of the user's
        // rows, header row included.
        List<Visita> visitasDB = obtenerVisitas(db, 0, usuario);

        for(Visita v : visitasDB) {
            boolean existe=false;
            for(Visita v1 : visitas) {
                if (v.getCodigoInterno()==v1.getCodigoInterno()) {
                    existe=true;
                }
            }
            if (!existe) {
                exito=deleteVisita(db, v.getCodigoInterno(), usuario);
            }
        }
        return exito;
    }



    /**
     * Returns the row matching codigo_interno and usuario as a Visita, or null when no row
     * matches; if several rows matched, each pass of the loop replaces visita, so the last one is
     * returned.
     */
    public Visita obtenerVisita(SQLiteDatabase db, int codigoInterno, String usuario) {
        Cursor c;

        Visita visita = null;
        // Positions in this array are the indexes read with c.getString below, for example 29
        // estado, 30 fecha_hora, 32 codigo_interno and 33 header; adding or moving a name here
        // shifts every index after it.
        String[] campos = new String[] {"codigo", "prestador", "paciente", "calle", "numero", "piso_depto", "entre_calles",
                "localidad", "provincia", "pais", "indicaciones", "respuesta", "motivo", "observaciones", "trabaja",
                "volver", "citado", "encondiciones", "cod_cie",
                "nombre_ausente", "parentezco_ausente", "doc_ausente", "desc_ausente", "img_ausente", "niega_ausente",
                "obs_norealizable", "foto_norealizable", "obs_noresponde", "foto_noresponde","estado", "fecha_hora", "firma_digital",
                "codigo_interno", "header", "coordenadas", "certificado"};
        String[] args = new String[2];
        args[0] = String.valueOf(codigoInterno);
        args[1] = usuario;

        c = db.query(TBL_VISITAS, campos, "codigo_interno=? and usuario=?", args, null, null, null);

        try {
            if (c.moveToFirst()) {
                do {
                    visita = new Visita();

                    // Index 33 is header. Only full visit rows (header "0") have every column
                    // filled; header rows leave most columns null, so Integer.parseInt on
                    // respuesta or niega_ausente would throw for them, and the else branch reads
                    // just the columns a header row has.
                    if (c.getString(33).equals("0")) {
                        Domicilio domicilio = new Domicilio();

                        visita.setCodigo(Integer.parseInt(c.getString(0)));
                        visita.setPrestador(c.getString(1));
                        visita.setPaciente(c.getString(2));
                        domicilio.setCalle(c.getString(3));
                        domicilio.setNumero(c.getString(4));
                        domicilio.setPisoDepto(c.getString(5));
                        domicilio.setEntreCalles(c.getString(6));
                        domicilio.setLocalidad(c.getString(7));
                        domicilio.setProvincia(c.getString(8));
                        domicilio.setPais(c.getString(9));
                        visita.setDomicilio(domicilio);
                        visita.setIndicaciones(c.getString(10));

                        visita.setRespuesta(Integer.parseInt(c.getString(11)));
                        visita.setMotivo(c.getString(12));
                        visita.setObservaciones(c.getString(13));
                        visita.setTrabaja(c.getString(14));
                        visita.setVolver(c.getString(15));
                        visita.setCitado(c.getString(16));
                        visita.setEnCondiciones(c.getString(17));
                        visita.setCodCie(c.getString(18));

                        visita.setNombreAusente(c.getString(19));
                        visita.setParentezcoAusente(c.getString(20));
                        visita.setDocAusente(c.getString(21));
                        visita.setDescAusente(c.getString(22));
                        visita.setImgAusente(c.getString(23));
                        // niega_ausente is stored as 1 or 0; any other number reads as false.
                        if (Integer.parseInt(c.getString(24))==1) {
                            visita.setNiegaAusente(true);
                        } else {
                            visita.setNiegaAusente(false);
                        }

                        visita.setObsNoRealizable(c.getString(25));
                        visita.setImgNoRealizable(c.getString(26));
                        visita.setObsNoResponde(c.getString(27));
                        visita.setImgNoResponde(c.getString(28));

                        visita.setEstado(Integer.parseInt(c.getString(29)));
                        visita.setFechaHora(c.getString(30));
                        visita.setFirmaDigital(c.getString(31));

                        visita.setCodigoInterno(Integer.parseInt(c.getString(32)));
                        visita.setHeader(Integer.parseInt(c.getString(33)));
                        visita.setCoordenadas(c.getString(34));
                        visita.setImgCertificado(c.getString(35));
                    } else {
                        // Header rows get codigo 0 here whatever value the codigo column holds,
                        // and they get no Domicilio.
                        visita.setCodigo(0);
                        visita.setCodigoInterno(Integer.parseInt(c.getString(32)));
                        visita.setFechaHora(c.getString(30));
                        visita.setEstado(Integer.parseInt(c.getString(29)));
                        visita.setHeader(Integer.parseInt(c.getString(33)));
                    }

                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        return visita;
    }

    /**
     * Returns the user's rows ordered by codigo ascending; estado above 0 keeps only rows in that
     * estado, and 0 returns every row of the user. An empty result gives an empty list.
     */
    public List<Visita> obtenerVisitas(SQLiteDatabase db, int estado, String usuario) {
        Cursor c = null;
        List<Visita> visitas = new ArrayList<>();
        String[] campos = new String[] {"codigo", "prestador", "paciente", "calle", "numero", "piso_depto", "entre_calles",
                "localidad",   "provincia", "pais", "indicaciones", "respuesta", "motivo", "observaciones", "trabaja",
                "volver", "citado", "encondiciones", "cod_cie",
                "nombre_ausente", "parentezco_ausente", "doc_ausente", "desc_ausente", "img_ausente",
                "niega_ausente", "obs_norealizable", "foto_norealizable", "obs_noresponde", "foto_noresponde", "estado", "fecha_hora",
                "firma_digital", "codigo_interno", "header", "coordenadas", "certificado"};

        if (estado > 0) {
            String[] args = new String[2];
            args[0] = String.valueOf(estado);
            args[1] = usuario;
            c = db.query(TBL_VISITAS, campos, "estado=? and usuario=?", args, null, null, "codigo ASC");
        } else if (estado == 0) {
            String[] args = new String[1];
            args[0]=usuario;
            c=db.query(TBL_VISITAS, campos, "usuario=?", args, null, null, "codigo ASC");
        }

        // Each row is split the same way as in obtenerVisita: header "0" rows are read in full and
        // any other header value gets only codigo_interno, fecha_hora, estado and header.
        if (c.moveToFirst()) {
            do {
                Visita visita = new Visita();

                if (c.getString(33).equals("0")) {
                    Domicilio domicilio = new Domicilio();

                    visita.setCodigo(Integer.parseInt(c.getString(0)));
                    visita.setPrestador(c.getString(1));
                    visita.setPaciente(c.getString(2));
                    domicilio.setCalle(c.getString(3));
                    domicilio.setNumero(c.getString(4));
                    domicilio.setPisoDepto(c.getString(5));
                    domicilio.setEntreCalles(c.getString(6));
                    domicilio.setLocalidad(c.getString(7));
                    domicilio.setProvincia(c.getString(8));
                    domicilio.setPais(c.getString(9));
                    visita.setDomicilio(domicilio);
                    visita.setIndicaciones(c.getString(10));

                    visita.setRespuesta(Integer.parseInt(c.getString(11)));
                    visita.setMotivo(c.getString(12));
                    visita.setObservaciones(c.getString(13));
                    visita.setTrabaja(c.getString(14));
                    visita.setVolver(c.getString(15));
                    visita.setCitado(c.getString(16));
                    visita.setEnCondiciones(c.getString(17));
                    visita.setCodCie(c.getString(18));

                    visita.setNombreAusente(c.getString(19));
                    visita.setParentezcoAusente(c.getString(20));
                    visita.setDocAusente(c.getString(21));
                    visita.setDescAusente(c.getString(22));
                    visita.setImgAusente(c.getString(23));
                    if (Integer.parseInt(c.getString(24))==1) {
                        visita.setNiegaAusente(true);
                    } else {
                        visita.setNiegaAusente(false);
                    }

                    visita.setObsNoRealizable(c.getString(25));
                    visita.setImgNoRealizable(c.getString(26));
                    visita.setObsNoResponde(c.getString(27));
                    visita.setImgNoResponde(c.getString(28));

                    visita.setEstado(Integer.parseInt(c.getString(29)));
                    visita.setFechaHora(c.getString(30));
                    visita.setFirmaDigital(c.getString(31));

                    visita.setCodigoInterno(Integer.parseInt(c.getString(32)));
                    visita.setHeader(Integer.parseInt(c.getString(33)));
                    visita.setCoordenadas(c.getString(34));
                    visita.setImgCertificado(c.getString(35));
                } else {
                    // Header rows carry codigo 0 in the result, which sorts them among rows by the
                    // stored codigo column, not by this value.
                    visita.setCodigo(0);
                    visita.setCodigoInterno(Integer.parseInt(c.getString(32)));
                    visita.setFechaHora(c.getString(30));
                    visita.setEstado(Integer.parseInt(c.getString(29)));
                    visita.setHeader(Integer.parseInt(c.getString(33)));
                }

                visitas.add(visita);

            } while (c.moveToNext());
        }
        c.close();

        return visitas;
    }

    /**
     * Merges a received list into the table. Full visits (header 0) are inserted when absent, or
     * have only their initial data refreshed when present; a header visit (header 1) is inserted
     * once and later only has its date updated. Items with any other header value are skipped. A
     * failed insert sets the result to false but the loop goes on with the rest.
     */
    public boolean insertarVisitas(SQLiteDatabase db, List<Visita> visitas, String usuario) {
        boolean exito = true;
        for (Visita visita : visitas) {
            if (visita.getHeader() == 0) {
                boolean existe = visitaExiste(db, visita.getCodigoInterno(), usuario);

                // Existence is checked per item by codigo_interno and usuario, so calling this
                // again with the same list adds no second copy.
                if (!existe) {
                    ContentValues registro = new ContentValues();
                    registro.put("codigo", visita.getCodigo());
                    registro.put("prestador", visita.getPrestador());
                    registro.put("paciente", visita.getPaciente());
                    registro.put("calle", visita.getDomicilio().getCalle());
                    registro.put("numero", visita.getDomicilio().getNumero());
                    registro.put("piso_depto", visita.getDomicilio().getPisoDepto());
                    registro.put("entre_calles", visita.getDomicilio().getEntreCalles());
                    registro.put("localidad", visita.getDomicilio().getLocalidad());
                    registro.put("provincia", visita.getDomicilio().getProvincia());
                    registro.put("pais", visita.getDomicilio().getPais());
                    registro.put("indicaciones", visita.getIndicaciones());

                    registro.put("respuesta", visita.getRespuesta());
                    registro.put("motivo", visita.getMotivo());
                    registro.put("observaciones", visita.getObservaciones());
                    registro.put("trabaja", visita.getTrabaja());
                    registro.put("volver", visita.getVolver());
                    registro.put("citado", visita.getCitado());
                    registro.put("encondiciones", visita.getEnCondiciones());
                    registro.put("cod_cie", visita.getCodCie());

                    registro.put("nombre_ausente", visita.getNombreAusente());
                    registro.put("parentezco_ausente", visita.getParentezcoAusente());
                    registro.put("doc_ausente", visita.getDocAusente());
                    registro.put("desc_ausente", visita.getDescAusente());
                    if (visita.isNiegaAusente()) {
                        registro.put("niega_ausente", 1);
                    } else {
                        registro.put("niega_ausente", 0);
                    }
                    registro.put("img_ausente", visita.getImgAusente());
                    registro.put("obs_norealizable", visita.getObsNoRealizable());
                    registro.put("foto_norealizable", visita.getImgNoRealizable());
                    registro.put("obs_noresponde", visita.getObsNoResponde());
                    registro.put("foto_noresponde", visita.getImgNoResponde());

                    // New rows always start with estado 1 and header 0, whatever the incoming
                    // Visita holds, and the row is tagged with the usuario argument.
                    registro.put("estado", 1);
                    registro.put("fecha_hora", visita.getFechaHora());
                    registro.put("firma_digital", visita.getFirmaDigital());

                    registro.put("codigo_interno", visita.getCodigoInterno());
                    registro.put("header", 0);
                    registro.put("coordenadas", visita.getCoordenadas());
                    registro.put("certificado", visita.getImgCertificado());
                    registro.put("usuario", usuario);

                    try {
                        db.insertOrThrow(TBL_VISITAS, null, registro);
                    } catch (Exception ex) {
                        exito = false;
                    }
                } else {
                    // The row already exists, so only prestador, paciente, indicaciones and the
                    // address are overwritten; outcome fields recorded on the device, such as
                    // respuesta, estado and firma_digital, are left as they are.
                    actualizarDatosIniciales(db, visita.getCodigoInterno(),
                                             visita.getPrestador(), visita.getPaciente(),
                                             visita.getIndicaciones(), visita.getDomicilio(), usuario);
                } //Existe
            } else if (visita.getHeader() == 1) {
                // The header row is looked up by codigo_interno 0, while the insert below stores
                // the incoming codigo_interno; the check finds it only if that value is 0.
                boolean existeHeader = visitaExiste(db, 0, usuario);

                if (!existeHeader) {
                    ContentValues registro = new ContentValues();
                    registro.put("header", 1);
                    registro.put("fecha_hora", visita.getFechaHora());
                    registro.put("estado", 1);
                    registro.put("codigo", visita.getCodigo());
                    registro.put("codigo_interno", visita.getCodigoInterno());
                    registro.put("usuario", usuario);

                    try {
                        db.insertOrThrow(TBL_VISITAS, null, registro);
                    } catch (Exception ex) {
                        exito = false;
                    }
                } else {
                    // Updates fecha_hora of the row with codigo_interno 0 for this user; its
                    // result is not used by this method.
                    actualizarFechaHeader(db, visita.getFechaHora(), 0, usuario);
                }
            } //Es Header
        }

        return exito;
    }

    /**
     * True when at least one row of the user has this codigo_interno; the loop only confirms a
     * first row exists, so the number of matches does not matter.
     */
    private boolean visitaExiste(SQLiteDatabase db, int codigoInterno, String usuario)
    {
        boolean existe = false;
        String[] args = new String [2];
        args[0] = String.valueOf(codigoInterno);
        args[1] = usuario;
        String[] campos = new String[] {"codigo_interno"};

        Cursor c = db.query(TBL_VISITAS, campos, "codigo_interno=? and usuario=?", args, null, null, null);
        
        if (c.moveToFirst()) {
            do {
                existe = true;
            } while (c.moveToNext());
        }
        c.close();

        return existe;
    }

    /**
     * Inserts one row from every field of the Visita as given, including its estado and header,
     * unlike insertarVisitas, which forces estado 1 and header 0. No existence check is made, so
     * calling it for a code already stored adds a second row.
     */
    public boolean insertarVisita(SQLiteDatabase db, Visita visita, String usuario) {
        boolean exito = true;
        ContentValues registro = new ContentValues();

        registro.put("codigo", visita.getCodigo());
        registro.put("prestador", visita.getPrestador());
        registro.put("paciente", visita.getPaciente());
        registro.put("calle", visita.getDomicilio().getCalle());
        registro.put("numero", visita.getDomicilio().getNumero());
        registro.put("piso_depto", visita.getDomicilio().getPisoDepto());
        registro.put("entre_calles", visita.getDomicilio().getEntreCalles());
        registro.put("localidad", visita.getDomicilio().getLocalidad());
        registro.put("provincia", visita.getDomicilio().getProvincia());
        registro.put("pais", visita.getDomicilio().getPais());
        registro.put("indicaciones", visita.getIndicaciones());

        registro.put("respuesta", visita.getRespuesta());
        registro.put("motivo", visita.getMotivo());
        registro.put("observaciones", visita.getObservaciones());
        registro.put("trabaja", visita.getTrabaja());
        registro.put("volver", visita.getVolver());
        registro.put("citado", visita.getCitado());
        registro.put("encondiciones", visita.getEnCondiciones());
        registro.put("cod_cie", visita.getCodCie());

        registro.put("nombre_ausente", visita.getNombreAusente());
        registro.put("parentezco_ausente", visita.getParentezcoAusente());
        registro.put("doc_ausente", visita.getDocAusente());
        registro.put("desc_ausente", visita.getDescAusente());
        if (visita.isNiegaAusente()) {
            registro.put("niega_ausente", 1);
        } else {
            registro.put("niega_ausente", 0);
        }
        registro.put("img_ausente", visita.getImgAusente());
        registro.put("obs_norealizable", visita.getObsNoRealizable());
        registro.put("foto_norealizable", visita.getImgNoRealizable());
        registro.put("obs_noresponde", visita.getObsNoResponde());
        registro.put("foto_noresponde", visita.getImgNoResponde());

        registro.put("estado", visita.getEstado());
        registro.put("fecha_hora", visita.getFechaHora());
        registro.put("firma_digital", visita.getFirmaDigital());

        registro.put("codigo_interno", visita.getCodigoInterno());
        registro.put("header", visita.getHeader());
        registro.put("coordenadas", visita.getCoordenadas());
        registro.put("certificado", visita.getImgCertificado());
        registro.put("usuario", usuario);

        try {
            db.insert(TBL_VISITAS, null, registro);
        } catch (Exception ex) {
            exito = false;
        }

        return exito;
    }


    /**
     * Only estado 0 is handled: it counts every row of the table through queryNumEntries, for all
     * users and header rows included; any other estado returns 0.
     */
    public long cantidadVisitas(SQLiteDatabase db, int estado) {
        long cnt = 0;

        if (estado==0) {
            cnt = DatabaseUtils.queryNumEntries(db, TBL_VISITAS);
        }

        return cnt;
    }

    /**
     * Sets fecha_hora on the row matching codigoInterno and usuario; returns false when update
     * throws or when no row matched.
     */
    public boolean actualizarFechaHeader(SQLiteDatabase db, String fecha, int codigoInterno, String usuario) {
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigoInterno);
        args[1]=usuario;
        ContentValues registro;
        int updated=0;

        registro = new ContentValues();
        registro.put("fecha_hora", fecha);

        try {
            updated = db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito=false;
        }

        // update returns the number of changed rows, so 0 means no row has this codigo_interno for
        // this user.
        if (updated == 0)  exito = false;

        return exito;
    }

    /**
     * The codigo parameter is matched against the codigo_interno column, not the codigo column; it
     * writes the date and stores opcion as respuesta, failing when no row matched.
     */
    public boolean actualizarFechaVisita(SQLiteDatabase db, int codigo, long fecha, int opcion, String usuario) {
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigo);
        args[1]=usuario;
        ContentValues registro;
        int updated=0;

        registro = new ContentValues();
        // The long date is turned into text by FormatDates.GetStringDate before storing, since
        // fecha_hora is a TEXT column.
        registro.put("fecha_hora", FormatDates.GetStringDate(fecha));
        registro.put("respuesta", opcion);

        try {
            updated = db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito=false;
        }

        if (updated == 0)  exito = false;

        return exito;
    }


    /**
     * Rewrites only prestador, paciente, indicaciones and the seven address columns taken from
     * domicilio, leaving outcome fields untouched; returns false when no row matched.
     */
    public boolean actualizarDatosIniciales(SQLiteDatabase db, int codigoInterno, String prestador,
                                            String paciente, String indicaciones, Domicilio domicilio, String usuario){
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigoInterno);
        args[1]=usuario;
        ContentValues registro;
        int updated=0;

        registro = new ContentValues();
        registro.put("prestador", prestador);
        registro.put("paciente", paciente);
        registro.put("indicaciones", indicaciones);
        registro.put("calle", domicilio.getCalle());
        registro.put("numero", domicilio.getNumero());
        registro.put("piso_depto", domicilio.getPisoDepto());
        registro.put("entre_calles", domicilio.getEntreCalles());
        registro.put("localidad", domicilio.getLocalidad());
        registro.put("provincia", domicilio.getProvincia());
        registro.put("pais", domicilio.getPais());

        try {
            updated = db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito=false;
        }

        if (updated == 0)  exito = false;

        return exito;
    }

    /**
     * Writes only cod_cie on the row whose codigo_interno equals codigo; returns false if update
     * throws or no row matched.
     */
    public boolean actualizarCodigoCieVisita(SQLiteDatabase db, int codigo, String cie, String usuario) {
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigo);
        args[1]=usuario;
        ContentValues registro;
        int updated=0;

        registro = new ContentValues();
        registro.put("cod_cie", cie);

        try {
            updated = db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito = false;
        }

        if (updated == 0) exito = false;

        return exito;
    }


    /**
     * Writes cod_cie, motivo and observaciones together on the row whose codigo_interno equals
     * codigo; false if update throws or no row matched.
     */
    public boolean actualizarDetalleVisita(SQLiteDatabase db, int codigo,
                                           String cie,
                                           String usuario,
                                           String motivo,
                                           String observaciones) {
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigo);
        args[1]=usuario;
        ContentValues registro;
        int updated=0;

        registro = new ContentValues();
        registro.put("cod_cie", cie);
        registro.put("motivo", motivo);
        registro.put("observaciones", observaciones);

        try {
            updated = db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito = false;
        }

        if (updated == 0) exito = false;

        return exito;
    }

    /**
     * Stores respuesta and the formatted date; this overload returns true even when no row
     * matched, since only a thrown exception changes the result.
     */
    public boolean actualizarDatosVisita(SQLiteDatabase db, int codigo, int respuesta, long fecha, String usuario) {
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigo);
        args[1]=usuario;
        ContentValues registro;

        registro = new ContentValues();
        registro.put("respuesta", respuesta);
        registro.put("fecha_hora", FormatDates.GetStringDate(fecha));

        try {
            db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito=false;
        }

        return exito;
    }

    /**
     * Writes the visit result fields, the signature and the certificate on the row whose
     * codigo_interno equals codigo; returns false only when update throws.
     */
    public boolean actualizarDatosVisita(SQLiteDatabase db, int codigo,
                                         String motivo,
                                         String observaciones,
                                         String trabaja,
                                         String volver,
                                         String citado,
                                         String enCondiciones,
                                         String cie,
                                         String firmaDigital,
                                         String usuario,
                                         String certificado) {
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigo);
        args[1]=usuario;
        ContentValues registro;

        registro = new ContentValues();
        registro.put("motivo", motivo);
        registro.put("observaciones", observaciones);
        registro.put("trabaja", trabaja);
        registro.put("volver", volver);
        registro.put("citado", citado);
        registro.put("encondiciones", enCondiciones);
        registro.put("cod_cie", cie);
        registro.put("firma_digital", firmaDigital);
        registro.put("certificado", certificado);

        try {
            db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito=false;
        }

        return exito;
    }

    /**
     * Writes the absent-person data, the signature and coordenadas on the row whose codigo_interno
     * equals codigo; returns false only when update throws.
     */
    public boolean actualizarDatosVisita(SQLiteDatabase db, int codigo,
                                         String nombre,
                                         String parentezco,
                                         String documento,
                                         boolean seNiega,
                                         String breveDesc,
                                         String foto,
                                         String firmaDigital,
                                         String usuario,
                                         String coordenadas)
    {
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigo);
        args[1]=usuario;
        ContentValues registro;

        registro = new ContentValues();
        registro.put("nombre_ausente", nombre);
        registro.put("parentezco_ausente", parentezco);
        registro.put("doc_ausente", documento);
        // seNiega is stored as 1 or 0, the form obtenerVisita reads back as a boolean.
        if (seNiega) {
            registro.put("niega_ausente", 1);
        } else {
            registro.put("niega_ausente", 0);
        }
        registro.put("desc_ausente", breveDesc);
        registro.put("img_ausente", foto);
        registro.put("firma_digital", firmaDigital);
        registro.put("coordenadas", coordenadas);

        try {
            db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito=false;
        }

        return exito;
    }

    /**
     * Writes an observation and an image to one of two column pairs chosen by modo, plus
     * coordenadas; returns false only when update throws.
     */
    public boolean actualizarDatosVisita(SQLiteDatabase db, int codigo, String observaciones, String img, int modo, String coordenadas, String usuario)
    {
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigo);
        args[1]=usuario;
        ContentValues registro;

        registro = new ContentValues();
        // modo 1 writes the noresponde columns; every other value, for example 2, writes the
        // norealizable columns.
        if (modo==1) {
            registro.put("obs_noresponde", observaciones);
            registro.put("foto_noresponde", img);
        } else {
            registro.put("obs_norealizable", observaciones);
            registro.put("foto_norealizable", img);
        }
        registro.put("coordenadas", coordenadas);

        try {
            db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito=false;
        }

        return exito;
    }

    /**
     * Sets estado on one row matched by codigo_interno and usuario; returns true even when no row
     * matched.
     */
    public boolean actualizarEstadoVisita(SQLiteDatabase db, int codigo, int estado, String usuario) {
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigo);
        args[1] = usuario;
        ContentValues registro;

        registro = new ContentValues();
        registro.put("estado", estado);
        try {
            db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito=false;
        }

        return exito;
    }

    /**
     * Clears a visit's recorded outcome so it can be filled in again, keeping codigo, prestador,
     * paciente, address, indicaciones, cod_cie, codigo_interno and header; returns false when no
     * row matched.
     */
    public boolean borrarDatosVisitas(SQLiteDatabase db, int codigo, String usuario) {
        boolean exito=true;
        String[] args = new String[2];
        args[0] = String.valueOf(codigo);
        args[1]=usuario;
        ContentValues registro;
        int updated=0;

        registro = new ContentValues();

        // Cleared text columns get empty strings rather than null, and respuesta and niega_ausente
        // get 0, so obtenerVisita can still parse them with Integer.parseInt.
        registro.put("respuesta", 0);
        registro.put("motivo", "");
        registro.put("observaciones", "");
        registro.put("trabaja", "");
        registro.put("volver", "");
        registro.put("citado", "");
        registro.put("encondiciones", "");

        registro.put("nombre_ausente", "");
        registro.put("parentezco_ausente", "");
        registro.put("doc_ausente", "");
        registro.put("desc_ausente", "");
        registro.put("niega_ausente", 0);
        registro.put("img_ausente", "");
        registro.put("obs_norealizable", "");
        registro.put("foto_norealizable", "");
        registro.put("obs_noresponde", "");
        registro.put("foto_noresponde", "");

        // estado goes back to 1, the same value insertarVisitas gives new rows.
        registro.put("estado", 1);
        registro.put("fecha_hora", "");
        registro.put("firma_digital", "");
        registro.put("coordenadas", "");
        registro.put("certificado", "");

        try {
            updated = db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        } catch (Exception ex) {
            exito=false;
        }

        if (updated == 0)  exito = false;

        return exito;
    }

    /**
     * Sets the same estado on each listed codigo_interno with one update per code; an empty list
     * changes nothing.
     */
    public void actualizarEstadoVisitas(SQLiteDatabase db, List<Integer> codigos, int estado, String usuario){
        String[] args;
        ContentValues registro;

        for (Integer i : codigos) {
            args = new String[2];
            args[0] = String.valueOf(i);
            args[1]=usuario;

            registro = new ContentValues();
            registro.put("estado", estado);
            // Exceptions from update are not caught here, unlike the other update methods, so one
            // failing code stops the loop and reaches the caller.
            db.update(TBL_VISITAS, registro, "codigo_interno=? and usuario=?", args);
        }
    }


}
