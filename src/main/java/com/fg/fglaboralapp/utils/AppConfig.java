package com.fg.fglaboralapp.utils;

public class AppConfig {
    //region ------------------------------ Atributos ------------------------------

    public static int DB_VERSION = 3;

    /**
     * Base URL of the REST API. By default the API stand-in of stubs/ on this machine.
     */
    public static String BASE_URL = "http://localhost:8089/";

    //endregion
}
