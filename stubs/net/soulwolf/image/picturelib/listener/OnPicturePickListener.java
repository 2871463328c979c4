/* Part of the stand-in for the picturelib picker (see PictureProcess). */
package net.soulwolf.image.picturelib.listener;

import java.util.List;

public interface OnPicturePickListener {
    void onSuccess(List<String> pathList);

    void onError(Exception e);
}
