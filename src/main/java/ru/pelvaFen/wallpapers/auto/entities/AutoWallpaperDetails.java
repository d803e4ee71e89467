package ru.pelvaFen.wallpapers.auto.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The auto change's settings, one row: the interval (seek bar position, count and unit) and the
 * source of the images (0 favourites, 1 downloads, 2 a folder of one's own, sourceDir).
 */
@Table(name = "AutoWallpaperDetails")
public class AutoWallpaperDetails extends Model {
    /** The interval when none is chosen: 5 minutes, at its seek bar position. */
    public static final int DEFAULT_POSITION = 4;

    @Column(name = "position")
    private int position = DEFAULT_POSITION;
    @Column(name = "count")
    private int count = 5;
    @Column(name = "value")
    private int value;
    @Column(name = "source")
    private int source;
    @Column(name = "source_dir")
    private String sourceDir;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }
}
