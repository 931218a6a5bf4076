// Stand-in for ImagePicker's CropImageView (not served here): only its crop Style, which
// ImagePicker.setStyle takes. The stand-in picker does not crop.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
