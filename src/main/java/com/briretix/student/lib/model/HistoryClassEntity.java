/*
 * Gson model of the records answer: a code, a total and the page of records in rs, each with its
 * file id, short description and the file's location path. The fields are private and read only
 * through getters, so the field names must match the JSON keys.
 */
package com.briretix.student.lib.model;

import java.util.List;

/** The server's answer to the records request, read by Gson. */
public class HistoryClassEntity {

    private int code;
    private int total;
    private List<RsBean> rs;

    public int getCode() {
        return code;
    }

    public int getTotal() {
        return total;
    }

    public List<RsBean> getRs() {
        return rs;
    }

    /**
     * One record; RecordAdapter shows its shortDesc.
     */
    public static class RsBean {
        private String fileId;
        private String shortDesc;
        private FileCommonBean fileCommon;

        public String getFileId() {
            return fileId;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public FileCommonBean getFileCommon() {
            return fileCommon;
        }
    }

    public static class FileCommonBean {
        private String locationPath;

        public String getLocationPath() {
            return locationPath;
        }
    }
}
