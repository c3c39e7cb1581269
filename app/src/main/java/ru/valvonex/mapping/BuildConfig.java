package ru.valvonex.mapping;

public final class BuildConfig {

    public final static String BUILD_TYPE = "release";
    public final static String APPLICATION_ID = "ru.valvonex.mapping";
    public final static String FLAVOR = "";
    public final static String CLUSTER_NAME = "";
    public final static int VERSION_CODE = -1;
    public final static String VERSION_NAME = "";
    public final static boolean DEBUG = false;
    public final static boolean IS_CHILDREN_VERSION = Boolean.parseBoolean("false");
    public final static boolean IS_ENABLE_DEV_MODE = Boolean.parseBoolean("false");
    public final static boolean IS_FOR_UI_TEST = Boolean.parseBoolean("false");
    public final static boolean IS_INVOKE_FROM_IDE = Boolean.parseBoolean("false");
    public final static boolean IS_SHOW_ASSERT_DIALOGS = Boolean.parseBoolean("false");
}
