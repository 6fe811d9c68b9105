/*
 * Holds static state shared between screens: the image list that the image viewer shows, and a
 * registration flag.
 */
package velsalio.icrea.com;

import java.util.ArrayList;
import java.util.List;

import velsalio.icrea.com.model.ImageViewerModel;

public class Constant {
    /** The images ImageViewerActivity shows. */
    public static List<ImageViewerModel> imagesList = new ArrayList<ImageViewerModel>();
    public static boolean Registrationdone = false;
}
