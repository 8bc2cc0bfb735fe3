// Stand-in for the se7en utility library, which no registry serves: hands on to xUtils' MD5.
package com.se7en.endecryption;

public class MD5 {
    public static String md5(String text) {
        return org.xutils.common.util.MD5.md5(text);
    }
}
