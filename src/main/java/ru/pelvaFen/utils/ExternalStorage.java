package ru.pelvaFen.utils;

import java.io.File;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.ui.utils.StorageUtil;

/**
 * The removable SD card, when the device has one.
 */
public class ExternalStorage {

    public static boolean isExternalSDCard() {
        return StorageUtil.isThereSDCard(FonApplication.getInstance());
    }

    public static File getExternalSDCard() {
        return new File(StorageUtil.getRemovable());
    }
}
