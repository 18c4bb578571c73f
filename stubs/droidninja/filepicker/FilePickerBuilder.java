// Stand-in for FilePicker (com.droidninja:filepicker 2.1.x, not served by Maven Central): opens FilePickerActivity,
// which returns the chosen file paths under "SELECTED_PHOTOS".
package droidninja.filepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class FilePickerBuilder {
    private final Intent options = new Intent();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        options.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedPaths) {
        options.putStringArrayListExtra(FilePickerActivity.KEY_SELECTED_MEDIA, selectedPaths);
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        options.putExtra(FilePickerActivity.EXTRA_CAMERA, enable);
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        options.putExtra(FilePickerActivity.EXTRA_VIDEO, enable);
        return this;
    }

    public void pickPhoto(Fragment fragment, int requestCode) {
        Intent intent = new Intent(options).setClass(fragment.requireContext(), FilePickerActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
