package app.gallery;

import android.content.DialogInterface;

import java.io.File;

/**
 * Removes the confirmed image from storage and from the adapter's list.
 */
public class DeleteImageListener implements DialogInterface.OnClickListener {

    public final int position;
    public final File file;
    public final ImageListAdapter adapter;

    public DeleteImageListener(final ImageListAdapter adapter, final File file,
                               final int position) {
        this.adapter = adapter;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list entry is removed once the file is gone; a file that stays keeps its entry.
        if (file.delete() || !file.exists()) {
            adapter.files.remove(position);
            // Tell the adapter's observers that the data set changed
            adapter.notifyDataSetChanged();
        }
    }


}
