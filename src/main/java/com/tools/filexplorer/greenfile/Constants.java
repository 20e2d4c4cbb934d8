package com.tools.filexplorer.greenfile;

public final class Constants {

    /**
     * The user server. It is this machine, where the stand-in user server listens.
     */
    public static String USER_INFO_URL = "http://localhost:8090/user/info";

    /**
     * The port FileService listens on for files sent from another phone.
     */
    public static final int FILE_PORT = 8988;
}
