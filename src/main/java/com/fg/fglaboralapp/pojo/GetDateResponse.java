package com.fg.fglaboralapp.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The server clock as text, "dd/MM/yyyy HH:mm:ss".
 */
public class GetDateResponse {
    @SerializedName("fecha_hora")
    private String fechaHora;

    public String getFechaHora() {
        return fechaHora;
    }
}
