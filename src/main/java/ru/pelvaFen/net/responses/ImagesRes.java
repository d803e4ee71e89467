package ru.pelvaFen.net.responses;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * One page of wallpapers.
 */
public class ImagesRes extends BaseResponse {
    private ImgObj[] id;
    public String warning;

    public ImgObj[] getId() {
        return id;
    }
}
