/*
 * Carries one image upload as a Gson-mapped body: a token, the numeric visit it belongs to, and
 * the image as a base64 string.
 */
package com.fg.fglaboralapp.pojo;

import com.google.gson.annotations.SerializedName;

public class FotosRequest {

    @SerializedName("token")
    private String token;
    @SerializedName("visita")
    private int visita;
    @SerializedName("base64")
    private String base64;

    /**
     * There is no no-argument constructor, so all three values must be supplied when an instance
     * is created.
     */
    public FotosRequest(String token, int visita, String base64) {
        setToken(token);
        setVisita(visita);
        setBase64(base64);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVisita() {
        return visita;
    }

    public void setVisita(int visita) {
        this.visita = visita;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}
