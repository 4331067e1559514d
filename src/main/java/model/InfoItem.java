package model;

/**
 * One row of AboutActivity's list: a title and its value.
 */
public class InfoItem {
    public String title;
    public String value;
}
