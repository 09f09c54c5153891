/*
 * Body for the update call. It uses the same token and usuario keys as the login body, plus the
 * new password, and Gson serializes the public fields under these keys.
 */
package com.fg.fglaboralapp.pojo;

import com.google.gson.annotations.SerializedName;

public class UpdatePasswordRequest {
    @SerializedName("token")
    public String tokenApi;
    @SerializedName("usuario")
    public String usuario;
    @SerializedName("password")
    public String password;

    public UpdatePasswordRequest(String tokenApi, String usuario, String password) {
        this.tokenApi = tokenApi;
        this.usuario = usuario;
        this.password = password;
    }
}
