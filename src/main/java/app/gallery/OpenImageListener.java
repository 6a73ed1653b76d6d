/*
 * Opens the file at the stored row in an external image viewer. The file is turned into a content
 * URI through a FileProvider whose authority is the package name plus ".provider", and the read
 * grant flag lets the receiving app open that URI.
 */
package app.gallery;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

public class OpenImageListener implements View.OnClickListener{

    public final int position;
    public final ImageListAdapter adapter;

    public OpenImageListener(final ImageListAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File file = new File(adapter.files.get(position).getAbsolutePath());
        Uri photoURI = FileProvider.getUriForFile(adapter.context, adapter.context.getApplicationContext()
                .getPackageName() + ".provider", file);

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(photoURI, "image/*");
        adapter.context.startActivity(intent);
    }
}
