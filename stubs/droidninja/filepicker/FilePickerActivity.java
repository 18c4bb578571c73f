// Stand-in for FilePicker (com.droidninja:filepicker 2.1.x, not served by Maven Central): lists the device's photos
// (and videos when enabled) from MediaStore for multiple choice, up to the maximum count, with the earlier choice
// ticked; "Done" returns the ticked paths under "SELECTED_PHOTOS"; "Camera" (when enabled) takes a new photo.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class FilePickerActivity extends Activity {
    static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_CAMERA = "CAMERA";
    static final String EXTRA_VIDEO = "VIDEO";
    private static final int REQUEST_CAMERA = 1;
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;
    private File photo;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        maxCount = in.getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        ArrayList<String> chosen = in.getStringArrayListExtra(KEY_SELECTED_MEDIA);
        if (chosen != null) paths.addAll(chosen);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (in.getBooleanExtra(EXTRA_VIDEO, false)) addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        if (chosen != null) for (int i = 0; i < chosen.size(); i++) list.setItemChecked(i, true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > maxCount) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "Cannot select more than " + maxCount + " items", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (in.getBooleanExtra(EXTRA_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setText("Camera");
            camera.setOnClickListener(v -> takePhoto());
            root.addView(camera);
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> finishWith(checkedPaths()));
        root.addView(done);
        setContentView(root);
    }

    private void addMedia(Uri uri) {
        try (Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && !paths.contains(path)) paths.add(path);
            }
        } catch (RuntimeException e) {
            // No media provider or no permission to read it: only the earlier choice is listed.
        }
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) if (list.isItemChecked(i)) out.add(paths.get(i));
        return out;
    }

    private void takePhoto() {
        try {
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photo);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
        } catch (RuntimeException e) {
            Toast.makeText(this, "No camera available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photo != null && photo.isFile()) {
            ArrayList<String> out = checkedPaths();
            if (out.size() < maxCount) out.add(photo.getAbsolutePath());
            finishWith(out);
        }
    }

    private void finishWith(ArrayList<String> selected) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_MEDIA, selected));
        finish();
    }
}
