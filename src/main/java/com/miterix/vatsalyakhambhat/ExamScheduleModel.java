/*
 * Holds one exam row, filled through setters. id and file_type can be set but have no getter, so
 * only the title, dates and file URL are read back.
 */
package com.miterix.vatsalyakhambhat;

/**
 * One row of the exam schedule.
 */
public class ExamScheduleModel {

    /**
     * Dates are kept as strings and never parsed here.
     */
    private String id, exam_title, s_date, e_date, file_type, file_url;

    public void setId(String id) {
        this.id = id;
    }

    public String getExam_title() {
        return exam_title;
    }

    public void setExam_title(String exam_title) {
        this.exam_title = exam_title;
    }

    public String getS_date() {
        return s_date;
    }

    public void setS_date(String s_date) {
        this.s_date = s_date;
    }

    public String getE_date() {
        return e_date;
    }

    public void setE_date(String e_date) {
        this.e_date = e_date;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }
}
