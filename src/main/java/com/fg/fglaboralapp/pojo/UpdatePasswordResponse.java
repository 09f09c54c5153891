/*
 * Answer to update; only the success key is read, and it reads false when absent.
 */
package com.fg.fglaboralapp.pojo;

import com.google.gson.annotations.SerializedName;

public class UpdatePasswordResponse {
    @SerializedName("success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
