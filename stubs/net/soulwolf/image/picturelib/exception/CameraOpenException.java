/* Part of the stand-in for the picturelib picker (see PictureProcess): no camera app answered. */
package net.soulwolf.image.picturelib.exception;

public class CameraOpenException extends Exception {
    public CameraOpenException(String message) {
        super(message);
    }
}
