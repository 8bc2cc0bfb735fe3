/*
 * Entry with an id, title and url; all entries share one static list, replaced whole by
 * setLeftInfos and null until then.
 */
package com.ixvilia.bean;

import java.util.List;

public class LeftDialogInfo {
    private static List<LeftDialogInfo> leftInfos;
    public int id;
    public String title;
    public String url;

    public static List<LeftDialogInfo> getLeftInfos() {
        return leftInfos;
    }

    public static void setLeftInfos(List<LeftDialogInfo> infos) {
        leftInfos = infos;
    }
}
