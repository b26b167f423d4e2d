/*
 * Exposes one custom permission name as a constant for code.
 */
package com.talvirio.xiaoxianshenghuo;

public final class Manifest {
    public static final class permission {
        public static final String xiaoxianshenghuo="getui.permission.GetuiService.com.yiqi.xiaoxianshenghuo";
    }
}
