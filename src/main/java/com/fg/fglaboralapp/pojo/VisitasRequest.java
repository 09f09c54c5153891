/*
 * Wraps a batch of VisitaReq entries, together with a token, a user and an app version, into one
 * Gson-mapped request body.
 */
package com.fg.fglaboralapp.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VisitasRequest {
    @SerializedName("token")
    public String tokenApi;
    @SerializedName("usuario")
    public String usuario;
    @SerializedName("version")
    public String version;
    @SerializedName("visitas")
    public List<VisitaReq> visitas=new ArrayList<VisitaReq>();

    /**
     * Stores the given list by reference, replacing the initial empty list, so passing null leaves
     * visitas null.
     */
    public VisitasRequest(String tokenApi, String usuario, List<VisitaReq> visitas, String versionApp) {
        this.tokenApi = tokenApi;
        this.usuario = usuario;
        this.visitas = visitas;
        this.version = versionApp;
    }
}
