/* Part of the stand-in for the picturelib picker (see PictureProcess). */
package net.soulwolf.image.picturelib;

public enum PictureFrom {
    CAMERA, GALLERY
}
