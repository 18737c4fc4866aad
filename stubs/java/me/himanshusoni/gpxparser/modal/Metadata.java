// Stand-in for me.himanshusoni.gpxparser.modal.Metadata (gpxparser, not served): GPX <metadata> name and description.
package me.himanshusoni.gpxparser.modal;

public class Metadata {
    private String name;
    private String desc;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDesc() { return desc; }

    public void setDesc(String desc) { this.desc = desc; }
}
