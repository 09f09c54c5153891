package com.fg.fglaboralapp.utils;

import java.text.SimpleDateFormat;

public class FormatDates {

    public static String GetStringDate(long date) {
        //Es para tener el formato de hora
        SimpleDateFormat formatoFecha = new SimpleDateFormat("HH:mm:ss");
        String horaStr = formatoFecha.format(date);

        //Aquí tienes el formato de fecha que quieras en String
        formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
        String fechaStr = formatoFecha.format(date);

        return fechaStr + " " + horaStr;
    }
}
