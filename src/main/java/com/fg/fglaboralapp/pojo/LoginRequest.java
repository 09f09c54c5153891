/*
 * Login body for loginUsuario. Gson writes each public field under its SerializedName key, so
 * renaming a Java field does not change the JSON.
 */
package com.fg.fglaboralapp.pojo;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("token")
    public String tokenApi;
    @SerializedName("usuario")
    public String usuario;
    @SerializedName("password")
    public String password;
    @SerializedName("version")
    public String version;

    /**
     * Arguments follow the field order, and none is checked; Gson's default settings leave a null
     * field out of the JSON.
     */
    public LoginRequest(String tokenApi, String usuario, String password, String version) {
        this.tokenApi = tokenApi;
        this.usuario = usuario;
        this.password = password;
        this.version = version;
    }
}
