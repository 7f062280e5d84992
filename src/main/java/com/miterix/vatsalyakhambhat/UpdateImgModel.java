package com.miterix.vatsalyakhambhat;

import com.google.gson.annotations.SerializedName;

/**
 * The uploaded photo's new path and name, read by Gson from the upload's answer.
 */
public class UpdateImgModel {

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("image_name")
    private String imageName;

    public String getImagePath() {
        return imagePath;
    }

    public String getImageName() {
        return imageName;
    }
}
