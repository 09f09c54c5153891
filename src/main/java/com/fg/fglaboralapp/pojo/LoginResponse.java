/*
 * Login answer that Gson parses from the loginUsuario call: a success flag, an error string, and a
 * nested user object under "data". Fields are private with getters only, so the app can only read
 * them. A key missing from the JSON leaves success false and the other fields null.
 */
package com.fg.fglaboralapp.pojo;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error")
    private String error;
    @SerializedName("data")
    private UsuarioResp data;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public UsuarioResp getData() {
        return data;
    }

    /**
     * Filled only from the "data" object, and it has no setters, so its values come solely from
     * Gson. Any of the four may be null when the server omits it.
     */
    public class UsuarioResp {
        @SerializedName("nombre")
        private String nombre;
        @SerializedName("matricula")
        private String matricula;
        @SerializedName("foto")
        private String foto;
        @SerializedName("version_ps")
        private String versionPs;

        public String getNombre() {
            return nombre;
        }

        public String getMatricula() {
            return matricula;
        }

        public String getFoto() {
            return foto;
        }

        public String getVersionPs() {
            return versionPs;
        }
    }
}
