/*
 * Pairs an int id and a name with a Bitmap; the constructor sets all three public fields.
 */
package velsalio.icrea.com.model;

import android.graphics.Bitmap;

public class ImageViewerModel {
    public int _Id;
    public String _ImageName;
    public Bitmap _Image;

    public ImageViewerModel(int Id, String ImageName, Bitmap Image){
        this._Id = Id;
        this._Image = Image;
        this._ImageName = ImageName;
    }
}
