/*
 * Immutable once constructed; only id and month_year can be read, and validation is stored without
 * a getter.
 */
package com.miterix.vatsalyakhambhat;

/**
 * One month/year entry of the timetable spinner.
 */
public class SpinnerModal {

    private String id, month_year, validation;

    public SpinnerModal(String id, String month_year, String validation) {
        this.id = id;
        this.month_year = month_year;
        this.validation = validation;
    }

    public String getId() {
        return id;
    }

    public String getMonth_year() {
        return month_year;
    }
}
