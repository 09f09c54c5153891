package com.fg.fglaboralapp.utils;

public class AppConfig {
    //region ------------------------------ Atributos ------------------------------

    public static int DB_VERSION = 3;

    //endregion
}
