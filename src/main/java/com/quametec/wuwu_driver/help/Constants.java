/*
 * Groups string constants under a nested Notify class; as compile-time constants, they are inlined
 * into the classes that use them.
 */
package com.quametec.wuwu_driver.help;

public final class Constants {

    public final class Notify {
        public static final String XG_ACCESS_ID = "YOUR_XG_ACCESS_ID";
        public static final String XG_ACCESS_KEY = "YOUR_XG_ACCESS_KEY";
        public static final String XG_SECRET_ID = "YOUR_XG_SECRET_ID";
    }
}
