/*
 * One archive entry: id, title, date text, path and visit count.
 */
package e.a.a.model;

public class ArchiveItem {
    public int archiveId;
    public String title;
    public String date;
    public String path;
    public int visitCount = 0;
}
